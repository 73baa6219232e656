/*
 * Builds an SQLStatementAnalyzer by picking a populator from the fragment's type and handing the
 * work to it. Both analyze overloads that choose use one rule: INSERT or UPDATE statements, or a
 * holder nested under a common table expression, get the selective DML populator; other
 * IDMLStatement instances get the DML populator; everything else gets the plain populator. The
 * whole-statement overload passes NO_OFFSET so analysis is not cut off at a cursor.
 */
package com.lanronia.talon.core.sqlassist.analyzers;

import com.lanronia.sql.model.commands.ifaces.dml.IDMLStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.analyzers.framework.DMLStatementPopulator;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SelectiveDMLStatementPopulator;
import com.lanronia.talon.core.sqlassist.analyzers.framework.StatementPopulator;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

/**
 * Builder that populates a desired statement analyzer from a given SQL fragment model.  
 *
 */
public final class StatementAnalyzerBuilder {
	
	/**
	 * Only static methods are used, so instances are not allowed.
	 */
	private StatementAnalyzerBuilder(){}
	
	/**
	 * Analyzes the whole statement.
	 */
	public static SQLStatementAnalyzer analyze(
			ISQLFragment statement,
			ISQLFragment complexAnalysisDataHolder, IETLookupEngine engine,
			ISQLAssistProvider provider)
	throws PopulationFailedException
	{
		return analyze(statement, complexAnalysisDataHolder, engine, provider, IStatementPopulator.NO_OFFSET);
	}
	
	/**
	 * The statement must be non-null, since its type is read before any populator runs.
	 */
	public static SQLStatementAnalyzer analyze(
			ISQLFragment statement,
			ISQLFragment complexAnalysisDataHolder, IETLookupEngine engine,
			ISQLAssistProvider provider, int offset) 
	throws PopulationFailedException
	{
		IStatementPopulator populator = null;
		// The INSERT, UPDATE and CTE tests come first, so those cases take the selective populator
		// whatever else the statement implements.
		if(statement.getType() == EnumFragmentType.INSERTSTATEMENT ||
				statement.getType() == EnumFragmentType.UPDATESTATEMENT ||
				hasParentOfType(complexAnalysisDataHolder, EnumFragmentType.COMMONTABLEEXPRESSION)) {
			populator = new SelectiveDMLStatementPopulator();
		}else if(statement instanceof IDMLStatement) {
			populator = new DMLStatementPopulator();
		}else {
			populator = new StatementPopulator();
		}
		
		return populator.populate(statement, complexAnalysisDataHolder, 
				engine, provider, offset);
	}
	
	/**
	 * Same selection as above, but populates against an existing analyzer as context instead of a
	 * provider and cursor offset.
	 */
	public static SQLStatementAnalyzer analyze(
			ISQLFragment statement,
			ISQLFragment complexAnalysisDataHolder, IETLookupEngine engine,
			SQLStatementAnalyzer context)
	throws PopulationFailedException
	{
		IStatementPopulator populator = null;
		if(statement.getType() == EnumFragmentType.INSERTSTATEMENT ||
				statement.getType() == EnumFragmentType.UPDATESTATEMENT ||
				hasParentOfType(complexAnalysisDataHolder, EnumFragmentType.COMMONTABLEEXPRESSION)) {
			populator = new SelectiveDMLStatementPopulator();
		}else if(statement instanceof IDMLStatement) {
			populator = new DMLStatementPopulator();
		}else {
			populator = new StatementPopulator();
		}
		
		return populator.populate(statement, complexAnalysisDataHolder, 
				engine, context);
	}
	
	public static SQLStatementAnalyzer analyzeCommand(
			IETLookupEngine engine,
			ISQLAssistProvider provider) 
	throws PopulationFailedException
	{
		StatementPopulator populator = new StatementPopulator();		
		// No statement or parse root is passed, so the populator runs without a fragment to
		// analyze.
		return populator.populate(null, null, engine, provider, IStatementPopulator.NO_OFFSET);
	}
	
	private static boolean hasParentOfType(ISQLFragment complexAnalysisDataHolder, EnumFragmentType type) {
		// A null holder returns false without looping.
		while (complexAnalysisDataHolder != null) {
			// The holder itself is skipped: checking starts at its parent, so a holder that is
			// itself a CTE does not count. For a chain holder, SELECT, CTE, the loop reaches CTE
			// on the second step and returns true.
			complexAnalysisDataHolder = complexAnalysisDataHolder.getParent();
			if (complexAnalysisDataHolder != null && complexAnalysisDataHolder.getType() == type) {
				return true;
			}
		}

		return false;
	}
	
}
