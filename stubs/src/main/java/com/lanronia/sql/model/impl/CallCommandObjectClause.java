/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.ICallCommandObjectClause;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * The routine named by CALL / EXECUTE: [catalog.][schema.][package.]routine.
 */
public class CallCommandObjectClause extends SQLFragment implements ICallCommandObjectClause
{
	private ITokenDescriptor catalog;
	private ITokenDescriptor pkg;

	public CallCommandObjectClause()
	{
		super(EnumFragmentType.CALLCOMMANDOBJECTCLAUSE);
	}

	public void setParts(ITokenDescriptor catalog, ITokenDescriptor schema, ITokenDescriptor pkg,
			ITokenDescriptor routine)
	{
		this.catalog = catalog;
		this.schemaToken = schema;
		this.pkg = pkg;
		this.objectToken = routine;
	}

	@Override
	public ITokenDescriptor getCatalog()
	{
		return catalog;
	}

	@Override
	public ITokenDescriptor getPackage()
	{
		return pkg;
	}
}
