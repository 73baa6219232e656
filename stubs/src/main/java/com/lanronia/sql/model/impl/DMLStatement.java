/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IDMLStatement;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * INSERT (and any other DML statement without its own interface).
 */
public class DMLStatement extends SQLFragment implements IDMLStatement
{
	public DMLStatement(EnumFragmentType type)
	{
		super(type);
	}
}
