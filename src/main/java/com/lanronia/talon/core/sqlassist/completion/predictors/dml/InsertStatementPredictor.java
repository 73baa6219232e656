/*
 * Offers INSERT targets only in dialects where INTO is optional, reusing the INTO-clause logic
 * with a six-character starting keyword. No completions are given in whitespace before the
 * statement, when an insert preamble fragment exists, or when the cursor token belongs to an INTO
 * clause.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.Collection;

public class InsertStatementPredictor extends GenericIntoClausePredictor {

    private static final int STARTING_KEYWORD_LENGTH = 6;// "INSERT".length();

    public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
        if (ETModelUtil.isInPreceedingWS(fFragment, fOffsetInStmt)) {

            /*
             * No completions in the whitespace preceding the statement.
             */

            throw new NoCompletionsAvailableException();
        }
        // All three conditions must hold; if any fails, NoCompletionsAvailableException is thrown.
        if (fUtil.isIntoOptional() && fFragment.getFragment(EnumFragmentType.INSERTPREAMBLE) == null
                && fToken.getParentFragment().getType() != EnumFragmentType.INSERTINTOCLAUSE) {
            return super.getCompletions();
        }
        else {
            throw new NoCompletionsAvailableException();
        }

    }

	/**
	 * Overrides the inherited hook so the keyword-offset check measures INSERT rather than INTO.
	 */
	protected int getStartingKeywordLength(){
		return STARTING_KEYWORD_LENGTH;
	}
}
