/*
 * Completes table references in a FROM clause, and gives none while the cursor is still inside the
 * FROM keyword. After a dot whose parent fragment is a table reference, it lists the objects
 * qualified by that reference. Otherwise it lists the inherited unfiltered completions.
 * Completions are withheld when the cursor follows a database object. They are also withheld in a
 * DELETE statement's FROM clause whose last token has the type code tested below, unless isMySQL()
 * holds. A null or empty result becomes NoCompletionsAvailableException.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.Collections;

public class FromClausePredictor extends TableReferencePredictor {
	private static final int STARTING_KEYWORD_LENGTH = 4;// "FROM".length();

	public FromClausePredictor() {
	}
	
	@Override
	public Collection<IETCompletionElement> getCompletions()
			throws SQLAssistException {

		if (isOffestInStartingKeyword(STARTING_KEYWORD_LENGTH)) {
			throw new NoCompletionsAvailableException();
		}

		Collection result = Collections.emptyList(); 
        int lastTokenNotWSIndex = getLastTokenNotWS();
        ITokenDescriptor lastTokenNotWS = fFragment.getTokenAtIndex(lastTokenNotWSIndex);
		// All three conditions must hold; the index test requires that a last non-whitespace token
		// was found before its type is compared.
		boolean isInFromClauseOfDeleteStmt = isInDeleteFromClause() 
		                && (-1 != lastTokenNotWSIndex) 
		                && (38 == lastTokenNotWS.getType()); 

		if ((isInFromClauseOfDeleteStmt == false || isMySQL())
				&& !isCursorAfterDBObject()) {
			// The analyzer is built lazily, only on the path that needs it.
			if (null == fAnalyzer) {
				analyze();
			}

			ISQLFragment parent = lastTokenNotWS.getParentFragment();
			if(isDot(lastTokenNotWS) && parent instanceof ITableReference){
				result = super.getObjectsFromIdentifier((ITableReference)parent);				
			}
			else
			{
				result = super.getUnfilteredCompletions();
			}
		}
		
		if ((null == result) || (result.isEmpty())) {
			throw new NoCompletionsAvailableException();
		}
		
		return result;
	}

	/**
	 * True only when this fragment is a FROM clause whose direct parent is a DELETE statement.
	 */
	private boolean isInDeleteFromClause() {
		return (fFragment.getType() == EnumFragmentType.FROMCLAUSE)
				&& (fFragment.getParent().getType() == EnumFragmentType.DELETESTATEMENT);
	}

}
