/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import java.util.ArrayList;
import java.util.List;

import com.lanronia.sql.model.commands.ifaces.dml.IChainedQueriesClause;
import com.lanronia.sql.model.commands.ifaces.dml.IFromClause;
import com.lanronia.sql.model.commands.ifaces.dml.IOrderByClause;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectClause;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectStatement;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class SelectStatement extends SQLFragment implements ISelectStatement
{
	public SelectStatement()
	{
		super(EnumFragmentType.SELECTSTATEMENT);
	}

	@Override
	public ISelectClause getSelectClause()
	{
		return (ISelectClause) child(EnumFragmentType.SELECTCLAUSE);
	}

	@Override
	public IFromClause getFromClause()
	{
		return (IFromClause) child(EnumFragmentType.FROMCLAUSE);
	}

	@Override
	public IOrderByClause getOrderByClause()
	{
		return (IOrderByClause) child(EnumFragmentType.ORDERBYCLAUSE);
	}

	@Override
	public IChainedQueriesClause[] getChainedQueriesClauses()
	{
		List<IChainedQueriesClause> list = new ArrayList<IChainedQueriesClause>(childrenOf(IChainedQueriesClause.class));
		return list.toArray(new IChainedQueriesClause[list.size()]);
	}
}
