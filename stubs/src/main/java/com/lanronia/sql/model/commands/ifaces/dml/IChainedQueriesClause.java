/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;

/**
 * UNION / INTERSECT / EXCEPT / MINUS [ALL] and the query that follows.
 */
public interface IChainedQueriesClause extends ISQLFragment
{
	ISQLFragment getSelectStatement();
}
