/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import java.util.List;

import com.lanronia.sql.model.commands.ifaces.dml.IGroupByClause;
import com.lanronia.sql.model.commands.ifaces.dml.IGroupByColumn;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class GroupByClause extends SQLFragment implements IGroupByClause
{
	public GroupByClause()
	{
		super(EnumFragmentType.GROUPBYCLAUSE);
	}

	@Override
	public IGroupByColumn[] getColumns()
	{
		List<IGroupByColumn> list = childrenOf(IGroupByColumn.class);
		return list.toArray(new IGroupByColumn[list.size()]);
	}
}
