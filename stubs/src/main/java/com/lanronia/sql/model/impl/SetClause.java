/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.ISetClause;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class SetClause extends SQLFragment implements ISetClause
{
	public SetClause()
	{
		super(EnumFragmentType.SETCLAUSE);
	}
}
