/*
 * Predicts completions in a RETURNING clause. Nothing is offered while the cursor is still inside
 * the keyword; otherwise it uses the inherited prediction for a cursor sitting on a delimiter.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

public class ReturningClausePredictor extends PredictorForColumns {
	
	private static final int STARTING_KEYWORD_LENGTH = 9; // Length of 'RETURNING'
	
	public ReturningClausePredictor(){
			super();
	}
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{	
		if (isOffestInStartingKeyword(STARTING_KEYWORD_LENGTH))
			throw new NoCompletionsAvailableException();
		// A failed analysis or a non-delimiter token gives an empty list, which is returned as is
		// without throwing.
		return super.getCompletionsAfterDelimiter();
	}
}
