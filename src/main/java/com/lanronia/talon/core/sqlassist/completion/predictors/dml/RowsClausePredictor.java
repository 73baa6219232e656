package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

/**
 * Completes a ROWS clause. Nothing is offered while the cursor is inside the four-letter keyword.
 */
public class RowsClausePredictor extends PredictorForColumns {
	
	private static final int STARTING_KEYWORD_LENGTH = 4; // Length of 'ROWS'
	
	private int getStartingKeywordLength()
	{
		return STARTING_KEYWORD_LENGTH;
	}
	
	public RowsClausePredictor(){
			super();
	}
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{	
		if (isOffestInStartingKeyword(getStartingKeywordLength()))
			throw new NoCompletionsAvailableException();
		
		// getCompletionsAfterDelimiter gives an empty list on an analysis failure or a non-delimiter token.
		// That empty result becomes NoCompletionsAvailableException here.
		Collection<IETCompletionElement> completions = super.getCompletionsAfterDelimiter();
		
		// Return the completions only if there are any, otherwise throw NoCompletionsAvailableException
		if(completions != null && !completions.isEmpty())
			return completions;
		else
			throw new NoCompletionsAvailableException();
	}
}
