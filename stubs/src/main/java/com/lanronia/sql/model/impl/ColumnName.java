/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * [[[catalog.]schema.]table.]name; while being typed the name may still be missing ("e.").
 */
public class ColumnName extends SQLFragment implements IColumnName
{
	private ITokenDescriptor catalog;
	private ITokenDescriptor table;
	private ITokenDescriptor name;

	public ColumnName()
	{
		super(EnumFragmentType.COLUMNNAME);
	}

	public void setParts(ITokenDescriptor catalog, ITokenDescriptor schema, ITokenDescriptor table,
			ITokenDescriptor name)
	{
		this.catalog = catalog;
		this.schemaToken = schema;
		this.table = table;
		this.name = name;
	}

	@Override
	public ITokenDescriptor getCatalog()
	{
		return catalog;
	}

	@Override
	public ITokenDescriptor getTable()
	{
		return table;
	}

	@Override
	public ITokenDescriptor getName()
	{
		return name;
	}

	@Override
	public boolean hasCatalog()
	{
		return catalog != null;
	}

	@Override
	public boolean hasSchema()
	{
		return schemaToken != null;
	}

	@Override
	public boolean hasTable()
	{
		return table != null;
	}
}
