/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

/**
 * A query: [WITH ...] SELECT ... FROM ... [UNION ...] [ORDER BY ...].
 */
public interface ISelectStatement extends IDMLStatement
{
	ISelectClause getSelectClause();

	IFromClause getFromClause();

	IOrderByClause getOrderByClause();

	IChainedQueriesClause[] getChainedQueriesClauses();
}
