/*
 * Predicts table names for a plan clause. It returns nothing when the cursor is in leading
 * whitespace, after a dot or after a complete object. It builds a TABLE identifier from the
 * current token and looks it up among the statement's referenced tables, or among all tables if
 * none are referenced.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.ArrayList;
import java.util.Collection;

public class PlanClausePredictor extends BaseDMLPredictor{
	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
		
		// This whitespace check runs before analyze, so no analysis is done for a cursor in
		// leading whitespace.
		if (ETModelUtil.isInPreceedingWS(fFragment, fOffsetInStmt))
			throw new NoCompletionsAvailableException();

		if (fAnalyzer == null)
			analyze();
		if (isFragmentEndingWithDot() || isCursorAfterDBObject()){
			throw new NoCompletionsAvailableException();
		}
		// Default bounds are empty at the cursor, which fits when nothing has been typed.
		setCompetionsBounds(new CompletionOffsets(fOffset,fOffset));
		ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
		id.setType_(EnumObjectType.TABLE);
		// When a non-delimiter token is at the cursor, its value becomes the name filter. The
		// bounds then take the replacement range of the last token that is not whitespace.
		if (fToken != null && !TokenUtils.isDelimiter(fToken)){
			id.setName((fToken.getValue()));
			int prevTokenPos = getLastTokenNotWS();
			int tokenBounds[] = getReplacementBounds(fFragment.getTokenAtIndex(prevTokenPos));
			CompletionOffsets bounds = new CompletionOffsets(getFragmentsSqlStart(), fOffset, tokenBounds[0], tokenBounds[1]);
			setCompetionsBounds(bounds);
		}
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		// Referenced tables narrow the candidates; without any, every table that matches the
		// identifier is offered.
		if (hasReferencedTables()){
			completions.addAll(getTablesUsingFromClause(id));
		}
		else{
			completions.addAll(getTables(id));
		}
		return completions;
	}

}
