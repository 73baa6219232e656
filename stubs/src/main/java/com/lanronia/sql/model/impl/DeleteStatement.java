/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IDeleteStatement;
import com.lanronia.sql.model.commands.ifaces.dml.IDeleteUsingClause;
import com.lanronia.sql.model.commands.ifaces.dml.IFromClause;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class DeleteStatement extends SQLFragment implements IDeleteStatement
{
	public DeleteStatement()
	{
		super(EnumFragmentType.DELETESTATEMENT);
	}

	@Override
	public IFromClause getFromClause()
	{
		return (IFromClause) child(EnumFragmentType.FROMCLAUSE);
	}

	@Override
	public IDeleteUsingClause getUsingClause()
	{
		return (IDeleteUsingClause) child(EnumFragmentType.DELETEUSINGCLAUSE);
	}

	@Override
	public IFromClause getWhereFromClause()
	{
		return (IFromClause) child(EnumFragmentType.WHEREFROMCLAUSE);
	}
}
