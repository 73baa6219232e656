/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import java.util.List;

import com.lanronia.sql.model.commands.ifaces.IJoinClause;
import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * left JOIN right ON ... [JOIN right ON ...]: the first table reference is the left one.
 */
public class JoinClause extends SQLFragment implements IJoinClause
{
	public JoinClause()
	{
		super(EnumFragmentType.JOINCLAUSE);
	}

	@Override
	public ITableReference getLeftTableReference()
	{
		List<ITableReference> refs = childrenOf(ITableReference.class);
		return refs.isEmpty() ? null : refs.get(0);
	}

	@Override
	public ITableReference[] getRightTableReferences()
	{
		List<ITableReference> refs = childrenOf(ITableReference.class);
		if (refs.size() <= 1)
			return new ITableReference[0];
		return refs.subList(1, refs.size()).toArray(new ITableReference[refs.size() - 1]);
	}
}
