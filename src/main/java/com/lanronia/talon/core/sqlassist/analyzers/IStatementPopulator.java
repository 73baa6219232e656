package com.lanronia.talon.core.sqlassist.analyzers;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

/**
 * Defines an interface for an object that can populate statement analyzers.
 */
public interface IStatementPopulator {
	/**
	 * Passed as endCursorOffset when the analysis is not cut off at a cursor position.
	 */
	public static final int NO_OFFSET = -1;

	/**
	 * Analyzes and builds a model of the statement model, limited to the end cursor offset.
	 * @param statement The statement to analyze.
	 * @param complexAnalysisDataHolder The parse root for which additional analysis
	 * might be required.
	 * @param engine - The lookup engine used for statement analysis.
	 * @param provider - The SQLAssistProvider.
	 * @param endCursorOffset - The cursor offset.
	 * @return The statement model represented as an {@code SQLStatementAnalyzer} object.
	 * @throws PopulationFailedException - Thrown when populating the statement analyzer fails.
	 */
	public SQLStatementAnalyzer populate(ISQLFragment statement,
			ISQLFragment complexAnalysisDataHolder, IETLookupEngine engine,
			ISQLAssistProvider provider, int endCursorOffset) 
	throws PopulationFailedException;

	/**
	 * Analyzes and builds a model of the statement model, using the given analyzer as context.
	 * @param statement The statement to analyze.
	 * @param complexAnalysisDataHolder The parse root for which additional analysis
	 * might be required.
	 * @param engine - The lookup engine used for statement analysis.
	 * @param context - The analyzer used as context for the analysis.
	 * @return The statement model represented as an {@code SQLStatementAnalyzer} object.
	 * @throws PopulationFailedException - Thrown when populating the statement analyzer fails.
	 */
	public SQLStatementAnalyzer populate(ISQLFragment statement,
			ISQLFragment complexAnalysisDataHolder, IETLookupEngine engine,
			SQLStatementAnalyzer context) throws PopulationFailedException;
}
