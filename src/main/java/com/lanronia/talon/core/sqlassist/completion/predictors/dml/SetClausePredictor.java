/*
 * Predicts completions in a SET clause. Nothing is offered while the cursor is within the SET
 * keyword; otherwise it uses the inherited delimiter-position prediction.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

public class SetClausePredictor extends PredictorForColumns
{	

	private static final int SET_KEYWORD_LENGTH = 3; // Length of 'SET'
	public SetClausePredictor() {
		super();
	}

	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException 
	{
		if (isOffestInStartingKeyword(SET_KEYWORD_LENGTH))
			throw new NoCompletionsAvailableException();
		// A non-delimiter token or failed analysis returns an empty list rather than an exception.
		return super.getCompletionsAfterDelimiter();
	}     
}
