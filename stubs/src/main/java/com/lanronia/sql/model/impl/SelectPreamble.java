/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.ISelectPreamble;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class SelectPreamble extends SQLFragment implements ISelectPreamble
{
	public SelectPreamble()
	{
		super(EnumFragmentType.SELECTPREAMBLE);
	}

	@Override
	public boolean isDistinctPresent()
	{
		for (Token t : getOwnTokens())
		{
			if ("DISTINCT".equalsIgnoreCase(t.getValue()) || "UNIQUE".equalsIgnoreCase(t.getValue()))
				return true;
		}
		return false;
	}
}
