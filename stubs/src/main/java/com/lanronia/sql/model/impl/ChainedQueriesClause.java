/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IChainedQueriesClause;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * UNION / INTERSECT / EXCEPT / MINUS [ALL] query.
 */
public class ChainedQueriesClause extends SQLFragment implements IChainedQueriesClause
{
	public ChainedQueriesClause()
	{
		super(EnumFragmentType.CHAINEDQUERIESCLAUSE);
	}

	@Override
	public ISQLFragment getSelectStatement()
	{
		return child(EnumFragmentType.SELECTSTATEMENT);
	}
}
