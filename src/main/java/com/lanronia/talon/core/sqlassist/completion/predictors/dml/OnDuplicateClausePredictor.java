/*
 * Blocks column completions while the cursor is still inside the ON DUPLICATE KEY UPDATE keyword
 * run, and otherwise leaves the work to the inherited column prediction. getStartingKeywordLength
 * scans the tokens after the ON keyword through a small state machine and adds up the text of the
 * keywords it accepts. getCompletions passes that length to isOffestInStartingKeyword.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.List;

/**
 * Predict completions for the column parts of the ON DUPLICATE KEY UPDATE clause
 * <br>For example: INSERT INTO Customers (PersonID, Company) Values (?,?) ON DUPLICATE|
 *
 */
public class OnDuplicateClausePredictor extends PredictorForColumns {

	/**
	 * Fallback value returned when no ON keyword text was collected, including when the fragment
	 * has no tokens.
	 */
	private static final int STARTING_KEYWORD_LENGTH = 23;

	/**
	 * Each state records the last keyword accepted; a keyword is accepted only when the one before
	 * it matched, so the order must be ON, DUPLICATE, KEY, UPDATE.
	 */
	private enum STATE {
		ON,
		DUPLICATE,
		KEY
	}
	private int getStartingKeywordLength(){
		List<ITokenDescriptor> tokens = fFragment.getTokens();

		StringBuilder keywordText = new StringBuilder();
		boolean isUpdateFound = false;
		if (tokens != null && !tokens.isEmpty()){
			// Without an ON keyword token the builder stays empty and the fallback constant is
			// returned.
			ITokenDescriptor dtokOn = fFragment.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, "on");
			if (dtokOn != null){
				STATE state = STATE.ON;
				keywordText.append(dtokOn.getValue());
				// The scan starts at the token right after ON.
				int start = tokens.indexOf(dtokOn) + 1;
				tokenLoop:
				for (int index = start; index < tokens.size(); index++){
					ITokenDescriptor currentToken = tokens.get(index);
					switch (currentToken.getTokenClass()){
					case KEYWORD:
						if ("duplicate".equalsIgnoreCase(currentToken.getValue())){
							if (state == STATE.ON){
								state = STATE.DUPLICATE;
								keywordText.append(currentToken.getValue());
							}
							else {
								break tokenLoop;
							}
						}
						else if ("key".equalsIgnoreCase(currentToken.getValue())){
							if (state == STATE.DUPLICATE){
								state = STATE.KEY;
								keywordText.append(currentToken.getValue());
							}
							else {
								break tokenLoop;
							}
						}
						else if ("update".equalsIgnoreCase(currentToken.getValue())){
							if (state == STATE.KEY){
								keywordText.append(currentToken.getValue());
								isUpdateFound = true;
							}
							break tokenLoop;
						}
						else {
							break tokenLoop;
						}
						break;
					// A token of class TOKEN ends the run early, leaving the result at
					// Integer.MAX_VALUE.
					case TOKEN:
						break tokenLoop;
					default:
						// Tokens of any other class add their text and the scan goes on, so their
						// length is counted too.
						keywordText.append(currentToken.getValue());
						break;
					}
				}

			}
		}
		// For example, ON, DUPLICATE, KEY, UPDATE with nothing between them gives 2+9+3+6 = 20. ON
		// DUPLICATE followed by a TOKEN gives Integer.MAX_VALUE, because UPDATE was never reached.
		return (keywordText.length() > 0) ? ((isUpdateFound) ? keywordText.length() : Integer.MAX_VALUE) : STARTING_KEYWORD_LENGTH;
	}

	@Override
	public Collection<IETCompletionElement> getCompletions()
	throws SQLAssistException {
		// The keyword length must be computed from the current fragment before delegating.
		if (isOffestInStartingKeyword(getStartingKeywordLength()))
			throw new NoCompletionsAvailableException();

		return super.getCompletions();
	}
}
