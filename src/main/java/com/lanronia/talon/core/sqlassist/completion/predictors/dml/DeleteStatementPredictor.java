package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.Collection;

/**
 * Predictor for a delete statement
 *
 */
public class DeleteStatementPredictor extends BaseDMLPredictor {
	/**
	 * Length of the leading keyword, 6, used to tell whether the cursor is still inside it.
	 */
	private static final int STARTING_KEYWORD_LENGTH = "delete".length(); //$NON-NLS-1$

	@Override
	public Collection<IETCompletionElement> getCompletions()
			throws SQLAssistException {
		// If the offset is within preceeding whitespace, don't return completions
		if(ETModelUtil.isInPreceedingWS(fFragment, fOffsetInStmt)) {
			throw new NoCompletionsAvailableException();
		}
		// If the offset is in the keyword, stop processing
		if(isOffestInStartingKeyword(STARTING_KEYWORD_LENGTH)) {
			throw new NoCompletionsAvailableException();
		}
		// If the cursor is after a DB object such as cat.tab.col don't return completions
		if(isCursorAfterDBObject()) {
			throw new NoCompletionsAvailableException();
		}
		
		if(null == fAnalyzer) {
			analyze();
		}
		
		Collection<IETCompletionElement> completions = null;
		if(shouldGetCompletions()) {
			setCompetionsBounds(new CompletionOffsets(fOffset,
					  								  fOffset));
			// Schemas, catalogs and common table expressions are offered as delete targets,
			// inserted at the cursor.
			completions = getSchemas(null, null);
			completions.addAll(getCatalogs(null));
			completions.addAll(getCommonTableExpressionTables());
		}
		if(completions != null && !completions.isEmpty()) {
			return completions;
		}
		throw new NoCompletionsAvailableException();
	}
	
	/**
	 * Return true if the statement is in the situation
	 * where completions should be provided
	 */
	private boolean shouldGetCompletions() {
		// Completions are given only directly under the DELETE statement with no TOP clause. The
		// FROM clause must be either absent where FROM is optional, or present without its FROM
		// keyword.
		return(fFragment.getType() == EnumFragmentType.DELETESTATEMENT &&
			   fFragment.getFragment(EnumFragmentType.TOPCLAUSE) == null &&
			   ((fFragment.getFragment(EnumFragmentType.FROMCLAUSE) == null && fUtil.isFromOptional()) ||
			   isFromDeclaredInFromClause())
			   );
	}
	
	/**
	 * Return true if a FROM clause is present without the FROM keyword
	 * and FROM is optional.
	 */
	private boolean isFromDeclaredInFromClause() {
		ISQLFragment from = fFragment.getFragment(EnumFragmentType.FROMCLAUSE);
		// True only when FROM is optional and the clause was written without the FROM keyword.
		return (from != null && fUtil.isFromOptional() &&
			    from.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, "from") == null); //$NON-NLS-1$
	}
}
