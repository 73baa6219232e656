/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class SelectColumn extends DMLColumn implements ISelectColumn
{
	public SelectColumn()
	{
		super(EnumFragmentType.SELECTCOLUMN);
	}
}
