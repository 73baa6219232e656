/*
 * Completes inside a HAVING clause. No completions are given while the cursor is still within the
 * six-character keyword. Otherwise it returns the column completions the parent class computes
 * after a delimiter. A null or empty result becomes NoCompletionsAvailableException.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

public class HavingClausePredictor extends PredictorForColumns {
    private static final int STARTING_KEYWORD_LENGTH = 6;// "HAVING".length();

    public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
        if (isOffestInStartingKeyword(STARTING_KEYWORD_LENGTH)) {
            throw new NoCompletionsAvailableException();
        }
        else {
            Collection result = super.getCompletionsAfterDelimiter();
            if (result != null && !result.isEmpty()) {
                return result;
            }
        }
        throw new NoCompletionsAvailableException();
    }

}
