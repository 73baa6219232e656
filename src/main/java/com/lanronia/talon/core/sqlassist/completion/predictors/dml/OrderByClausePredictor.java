/*
 * Gives ORDER BY completions only once the cursor has moved past the ORDER BY keywords. It
 * measures them by scanning the tokens after the ORDER keyword, adding up their text until BY or
 * another keyword ends the scan.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.List;

public class OrderByClausePredictor extends OrderByColumnPredictor {

	/**
	 * Fallback value used when no ORDER keyword text was collected.
	 */
	private static final int STARTING_KEYWORD_LENGTH = 8;

	/**
	 * Returns the length of the key word based on the current token.
	 * @return int
	 */
	private int getStartingKeywordLength(){
		List<ITokenDescriptor> tokens = fFragment.getTokens();
		StringBuilder keywordText = new StringBuilder();
		boolean isByFound = false;
		if (tokens != null && !tokens.isEmpty()){
			// Without an ORDER keyword token the fallback constant is returned.
			ITokenDescriptor dtokOrder = fFragment.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, "order");
			if (dtokOrder != null){
				keywordText.append(dtokOrder.getValue());
				tokenLoop:
				for (int index = tokens.indexOf(dtokOrder) + 1; index < tokens.size(); index++){
					ITokenDescriptor currentToken = tokens.get(index);
					switch (currentToken.getTokenClass()){
					case KEYWORD: {
						if ("by".equalsIgnoreCase(currentToken.getValue())){
							isByFound = true;
							keywordText.append(currentToken.getValue());
						}
						// Any keyword stops the scan, but only BY marks the pair as complete.
						break tokenLoop;
					}
					case TOKEN:
						break tokenLoop;
					default:
						keywordText.append(currentToken.getValue());
						break;
					}
				}

			}
		}
		// The result is the collected text length once BY is found. If ORDER was found without BY
		// it is Integer.MAX_VALUE, and with no ORDER at all it is the fallback.
		return (keywordText.length() > 0) ? ((isByFound) ? keywordText.length() : Integer.MAX_VALUE) : STARTING_KEYWORD_LENGTH;
	}

	@Override
	public Collection<IETCompletionElement> getCompletions()
	throws SQLAssistException {
		if (isOffestInStartingKeyword(getStartingKeywordLength()))
			throw new NoCompletionsAvailableException();
		// The analyzer is built lazily because doGetCompletions reads fAnalyzer.
		if (fAnalyzer == null)
			analyze();
		// Skips OrderByColumnPredictor.getCompletions, so neither its check for a cursor after a
		// database object nor its empty-result exception applies here.
		return super.doGetCompletions();
	}

}
