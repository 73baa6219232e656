/*
 * Predicts what can follow SELECT before anything is qualified. A chain of guards throws
 * NoCompletionsAvailableException when the cursor is in leading whitespace, inside the keyword,
 * after a dot or database object, or on a preamble token. Otherwise it runs the analyzer once and
 * anchors the bounds at the cursor. It then collects tables and columns from the FROM clause, or
 * every table when there is none. Schemas, catalogs and functions are added last.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.ArrayList;
import java.util.Collection;

public class SelectClausePredictor extends BaseDMLPredictor
{
	private static final int STARTING_KEYWORD_LENGTH = 6; // Length of 'SELECT'
	
	public SelectClausePredictor()
	{
		super();
	}
	/**
	 * @return Collection of completions
	 * @throws SQLAssistException
	 *             when there are no completions
	 */
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{
		if (ETModelUtil.isInPreceedingWS(fFragment, fOffsetInStmt))
			throw new NoCompletionsAvailableException();
		
		if (isOffestInStartingKeyword(STARTING_KEYWORD_LENGTH))
			throw new NoCompletionsAvailableException();
		
		if (isFragmentEndingWithDot() || isCursorAfterDBObject())
			throw new NoCompletionsAvailableException();

		if (fToken.getParentFragment() != null && 
			fToken.getParentFragment().getType() == EnumFragmentType.SELECTPREAMBLE)
										throw new NoCompletionsAvailableException();
		// Analysis runs only on the first call; later calls reuse the stored analyzer.
		if (fAnalyzer == null)
		{
			analyze();
		}
		// Both bounds equal fOffset, so the completion range starts and ends at the cursor.
		setCompetionsBounds(new CompletionOffsets(fOffset, fOffset));
		// No dot therefore get list of tables with a matching name against the prefix

		ObjectIdentifier dbObj = GenericFactory.eINSTANCE.createObjectIdentifier();
		dbObj.setType_(EnumObjectType.TABLE);
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		if (hasReferencedTables())// if the select statement has from clause
		{
			completions.addAll(getTablesUsingFromClause(dbObj));
			//Predict both tables and columns
			completions.addAll(getColumnsUsingFromClause(dbObj, null)); 
		}
		else
			completions.addAll(getTables(dbObj));
		
		 // Schemas are left out for MySQL, InterBase and Firebird; catalogs and functions are
		 // added for every parser.
		 if (!isMySQL() && !isInterBase() && !isFirebird())
				completions.addAll(getSchemasFromIdentifier(null, null));
		 completions.addAll(getCatalogsFromIdentifier(null));
		 completions.addAll(getAllFunctionsForNoTokens());
		// An empty result is signalled by exception, so callers never get an empty collection
		// back.
		if (completions.isEmpty())
		{
			throw new NoCompletionsAvailableException();
		}
		return completions;
	}
}
