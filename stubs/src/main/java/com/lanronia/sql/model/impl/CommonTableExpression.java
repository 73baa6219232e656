/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IColumnNameList;
import com.lanronia.sql.model.commands.ifaces.dml.ICommonTableExpression;
import com.lanronia.sql.model.commands.ifaces.dml.IDerivedTable;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A named query with an optional column list: a common table expression of WITH, or a derived
 * table "(query) name (columns)".
 */
public class CommonTableExpression extends SQLFragment implements ICommonTableExpression, IDerivedTable
{
	private ITokenDescriptor tableName;

	public CommonTableExpression(EnumFragmentType type)
	{
		super(type);
	}

	public void setTableName(ITokenDescriptor tableName)
	{
		this.tableName = tableName;
	}

	@Override
	public ITokenDescriptor getTableName()
	{
		return tableName;
	}

	@Override
	public IColumnNameList getColumnList()
	{
		return (IColumnNameList) child(EnumFragmentType.COLUMNNAMELIST);
	}

	@Override
	public ISQLFragment getSelectStatement()
	{
		return child(EnumFragmentType.SELECTSTATEMENT);
	}
}
