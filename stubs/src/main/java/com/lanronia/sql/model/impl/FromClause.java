/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import java.util.List;

import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.commands.ifaces.dml.IDeleteUsingClause;
import com.lanronia.sql.model.commands.ifaces.dml.IFromClause;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * FROM, the second FROM of a DELETE (WHEREFROMCLAUSE) and USING of a DELETE: a list of table
 * references.
 */
public class FromClause extends SQLFragment implements IFromClause, IDeleteUsingClause
{
	public FromClause(EnumFragmentType type)
	{
		super(type);
	}

	@Override
	public ITableReference[] getTablesReferences()
	{
		List<ITableReference> list = childrenOf(ITableReference.class);
		return list.toArray(new ITableReference[list.size()]);
	}
}
