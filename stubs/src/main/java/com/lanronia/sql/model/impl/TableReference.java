/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.IJoinClause;
import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnNameList;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

public class TableReference extends SQLFragment implements ITableReference
{
	private ITokenDescriptor server;
	private ITokenDescriptor catalog;
	private ITokenDescriptor tableName;
	private ITokenDescriptor alias;
	private ITokenDescriptor dbLink;

	public TableReference(EnumFragmentType type)
	{
		super(type);
	}

	public void setName(ITokenDescriptor server, ITokenDescriptor catalog, ITokenDescriptor schema,
			ITokenDescriptor table)
	{
		this.server = server;
		this.catalog = catalog;
		this.schemaToken = schema;
		this.tableName = table;
	}

	public void setAlias(ITokenDescriptor alias)
	{
		this.alias = alias;
	}

	public void setDbLink(ITokenDescriptor dbLink)
	{
		this.dbLink = dbLink;
	}

	@Override
	public ITokenDescriptor getServer()
	{
		return server;
	}

	@Override
	public ITokenDescriptor getCatalog()
	{
		return catalog;
	}

	@Override
	public ITokenDescriptor getTableName()
	{
		return tableName;
	}

	@Override
	public ITokenDescriptor getAlias()
	{
		return alias;
	}

	@Override
	public ITokenDescriptor getDbLink()
	{
		return dbLink;
	}

	@Override
	public IColumnNameList getColumnList()
	{
		return (IColumnNameList) child(EnumFragmentType.COLUMNNAMELIST);
	}

	@Override
	public boolean isNestedTable()
	{
		return getNestedTable() != null;
	}

	@Override
	public ISQLFragment getNestedTable()
	{
		return child(EnumFragmentType.SELECTSTATEMENT);
	}

	@Override
	public boolean hasJoinClause()
	{
		return getJoinClause() != null;
	}

	@Override
	public IJoinClause getJoinClause()
	{
		return (IJoinClause) child(EnumFragmentType.JOINCLAUSE);
	}
}
