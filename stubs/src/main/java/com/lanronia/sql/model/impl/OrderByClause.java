/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import java.util.List;

import com.lanronia.sql.model.commands.ifaces.dml.IDMLColumn;
import com.lanronia.sql.model.commands.ifaces.dml.IOrderByClause;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class OrderByClause extends SQLFragment implements IOrderByClause
{
	public OrderByClause()
	{
		super(EnumFragmentType.ORDERBYCLAUSE);
	}

	@Override
	public IDMLColumn[] getColumns()
	{
		List<IDMLColumn> list = childrenOf(IDMLColumn.class);
		return list.toArray(new IDMLColumn[list.size()]);
	}
}
