/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import java.util.List;

import com.lanronia.sql.model.commands.ifaces.dml.ISelectClause;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class SelectClause extends SQLFragment implements ISelectClause
{
	public SelectClause()
	{
		super(EnumFragmentType.SELECTCLAUSE);
	}

	@Override
	public ISelectColumn[] getColumns()
	{
		List<ISelectColumn> list = childrenOf(ISelectColumn.class);
		return list.toArray(new ISelectColumn[list.size()]);
	}

	@Override
	public boolean isStar()
	{
		ISelectColumn[] cols = getColumns();
		return cols.length == 1 && cols[0].isStar() && !cols[0].hasTable();
	}
}
