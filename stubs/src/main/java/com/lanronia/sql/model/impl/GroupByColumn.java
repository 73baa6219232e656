/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IGroupByColumn;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class GroupByColumn extends DMLColumn implements IGroupByColumn
{
	public GroupByColumn()
	{
		super(EnumFragmentType.GROUPBYCOLUMN);
	}
}
