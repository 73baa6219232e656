package com.lanronia.talon.core.sqlassist.completion.predictors;

import com.lanronia.talon.core.sqlassist.ISQLAssist;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

/**
 * Classes that implement this interface provide completions for a particular fragment/offset
 * combination. this process "predicts" what the user is going to type next and provides
 * helpful allowed values and text completion.
 */
public interface ICompletionPredictor extends ISQLAssist
{
	/**
	 * This is the main method that runs predictor's
	 * to return the list of expected values
	 *
	 * @return
	 * @throws SQLAssistException
	 */
	Collection<IETCompletionElement> getCompletions() throws SQLAssistException;
}
