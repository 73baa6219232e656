/*
 * Blocks completions while the cursor is inside the leading OUTPUT keyword, and otherwise returns
 * the inherited completions for after a delimiter.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

public class OutputClausePredictor extends PredictorForColumns {
	/**
	 * Fixed keyword length handed to isOffestInStartingKeyword.
	 */
	private static final int OUTPUT_KEYWORD_LENGTH = 6;

	@Override
	public Collection<IETCompletionElement> getCompletions()
	throws SQLAssistException {
		if (isOffestInStartingKeyword(OUTPUT_KEYWORD_LENGTH))
			throw new NoCompletionsAvailableException();

		return super.getCompletionsAfterDelimiter();
	}
}
