/*
 * Builds a new SQLCommandAnalyzer on each call and configures it with the lookup engine plus
 * either an assist provider or a parent analyzer. The fragment arguments and offset are never
 * read, so every fragment gets the same kind of analyzer.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.talon.core.sqlassist.analyzers.IStatementPopulator;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

/**
 * Class that creates and configures a command analyzer for the supplied fragment
 */
public class StatementPopulator implements IStatementPopulator
{
	public SQLStatementAnalyzer populate(ISQLFragment fragment,
			ISQLFragment sqlStmt, IETLookupEngine dbEngine,
			ISQLAssistProvider provider, int offset)
	{
		
		SQLStatementAnalyzer analyzer = new SQLCommandAnalyzer();
		analyzer.configure(dbEngine, provider);
		return analyzer;
	}

	/**
	 * Unlike the provider overload, this one passes the parent analyzer to configure.
	 */
	public SQLStatementAnalyzer populate(ISQLFragment fragment,
			ISQLFragment parent, IETLookupEngine dbEngine,
			SQLStatementAnalyzer parentAnalyzer)
	{
		
		SQLStatementAnalyzer analyzer = new SQLCommandAnalyzer();
		analyzer.configure(dbEngine, parentAnalyzer);
		return analyzer;
	}
}
