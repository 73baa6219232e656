/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import java.util.List;

import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnNameList;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class ColumnNameList extends SQLFragment implements IColumnNameList
{
	public ColumnNameList()
	{
		super(EnumFragmentType.COLUMNNAMELIST);
	}

	@Override
	public IColumnName[] getColumns()
	{
		List<IColumnName> list = childrenOf(IColumnName.class);
		return list.toArray(new IColumnName[list.size()]);
	}
}
