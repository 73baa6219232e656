/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IUpdateStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class UpdateStatement extends SQLFragment implements IUpdateStatement
{
	public UpdateStatement()
	{
		super(EnumFragmentType.UPDATESTATEMENT);
	}

	@Override
	public ISQLFragment getTopClause()
	{
		return child(EnumFragmentType.TOPCLAUSE);
	}
}
