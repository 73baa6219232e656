/*
 * Guards completion in START WITH and CONNECT BY fragments, then hands off to the parent's
 * after-delimiter column completions. The guard measures how much leading keyword text lies before
 * the cursor and gives no completions while the cursor is still inside it.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.List;

/**
 * Class is used when cursorOffset in START WITH or CONNECT BY fragment
 */
public class HierarchicalQueryClausePredictor extends PredictorForColumns {
	private static final int STARTING_KEYWORD_LENGTH = 10;

	/**
	 * Scans backwards from the last non-whitespace token, stopping before index 0, and gathers
	 * keyword and whitespace text. Any other token class or unrelated keyword ends the scan, and
	 * so does a second START or CONNECT. Take CONNECT, a space and BY with the cursor after BY:
	 * the scan gathers BY, the space and CONNECT, so the length is 10. A START or CONNECT with no
	 * BY, WITH or NOCYCLE after it returns Integer.MAX_VALUE, so the cursor still counts as inside
	 * the keyword. Nothing gathered returns 10.
	 */
	private int getStartingKeywordLength() {
		List<ITokenDescriptor> tokens = fFragment.getTokens(); 
		int result;
		
		StringBuilder startKwdToCursor = new StringBuilder();
		StringBuilder betweenStartAndCursor = new StringBuilder();
		
		boolean addedByOrWith = false;
		boolean connectOrStart = false;
		boolean errorWithToken = false;
		
		int startIndex = getLastTokenNotWS();
		
		// Collect the starting keyword backwards from the current offset,
		// stopping at any other keyword or token

		if (startIndex != -1 && tokens != null && !tokens.isEmpty()) {
			ITokenDescriptor token = fFragment.getTokenAtIndex(startIndex);
			if (token != null) {
				for (int i = startIndex; i > 0 && !errorWithToken; --i) {
					token = tokens.get(i);
					switch (token.getTokenClass()) {
					case KEYWORD:
						if ("start".equalsIgnoreCase(token.getValue()) || "connect".equalsIgnoreCase(token.getValue())) {
							if (connectOrStart) {
								betweenStartAndCursor.append(token.getValue());
								startKwdToCursor.append(betweenStartAndCursor.toString());
								// A second START or CONNECT ends the scan, after the text since
								// the first one is folded into the collected length.
								errorWithToken = true;
							} else {
								connectOrStart = true;
								startKwdToCursor.append(token.getValue());
							}
						}
						else if ("by".equalsIgnoreCase(token.getValue()) || "with".equalsIgnoreCase(token.getValue()) || "nocycle".equalsIgnoreCase(token.getValue())) {
							if (connectOrStart) {
								betweenStartAndCursor.append(token.getValue());
							} else {
								addedByOrWith = true;
								startKwdToCursor.append(token.getValue());
							}
						} else {
							errorWithToken = true;
						}
						break;
					case WS:
						if (connectOrStart) {
							betweenStartAndCursor.append(token.getValue());
						} else {
							startKwdToCursor.append(token.getValue());
						}
						break;
					default:
						// No need to accept anything else 
						errorWithToken = true;
						break;
					}
				}
			}
		}

		if (startKwdToCursor.length() > 0) {
			if (!addedByOrWith) {
				result = Integer.MAX_VALUE; // inside START WITH or CONNECT BY
			} else {
				result = startKwdToCursor.length();
			}
		}
		else {
			result = STARTING_KEYWORD_LENGTH;
		}
		return result;
	}

	
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {

		if (isOffestInStartingKeyword(getStartingKeywordLength())) {
			throw new NoCompletionsAvailableException();
		}

		return super.getCompletionsAfterDelimiter();
	}	

}
