/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IMergeStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class MergeStatement extends SQLFragment implements IMergeStatement
{
	public MergeStatement()
	{
		super(EnumFragmentType.MERGE);
	}

	@Override
	public ISQLFragment getMergeIntoClause()
	{
		return child(EnumFragmentType.MERGEINTOCLAUSE);
	}
}
