/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.IDMLColumn;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parser.TokenTypes;
import com.lanronia.sql.parsingframework.ifaces.IParserObject;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A select, group by or order by column: an expression and an optional alias. When the
 * expression is a lone column name, the name parts are that column name's; for "*" and "t.*" the
 * column holds the tokens itself.
 */
public class DMLColumn extends SQLFragment implements IDMLColumn
{
	private ITokenDescriptor alias;
	private ITokenDescriptor starCatalog;
	private ITokenDescriptor starSchema;
	private ITokenDescriptor starTable;
	private ITokenDescriptor star;

	public DMLColumn(EnumFragmentType type)
	{
		super(type);
	}

	public void setAlias(ITokenDescriptor alias)
	{
		this.alias = alias;
	}

	/** For "*" and "[[catalog.]schema.]table.*". */
	public void setStar(ITokenDescriptor catalog, ITokenDescriptor schema, ITokenDescriptor table,
			ITokenDescriptor star)
	{
		this.starCatalog = catalog;
		this.schemaToken = schema;
		this.starSchema = schema;
		this.starTable = table;
		this.star = star;
	}

	/** The column name when the expression is only that, else null. */
	private IColumnName columnName()
	{
		ISQLFragment[] owned = getOwnedFragments();
		if (owned.length == 1 && owned[0] instanceof IColumnName && onlyExpressionTokens(owned[0]))
			return (IColumnName) owned[0];
		return null;
	}

	/** True when every token of the column outside the expression belongs to the alias part. */
	private boolean onlyExpressionTokens(ISQLFragment expression)
	{
		for (IParserObject o : getItems())
		{
			if (o instanceof Token)
			{
				Token t = (Token) o;
				if (t.isHidden() || t == alias || "AS".equalsIgnoreCase(t.getValue()))
					continue;
				return false;
			}
		}
		return true;
	}

	@Override
	public ITokenDescriptor getCatalog()
	{
		IColumnName cn = columnName();
		return cn != null ? cn.getCatalog() : starCatalog;
	}

	@Override
	public ITokenDescriptor getSchema()
	{
		IColumnName cn = columnName();
		return cn != null ? cn.getSchema() : starSchema;
	}

	@Override
	public ITokenDescriptor getTable()
	{
		IColumnName cn = columnName();
		return cn != null ? cn.getTable() : starTable;
	}

	@Override
	public ITokenDescriptor getName()
	{
		IColumnName cn = columnName();
		return cn != null ? cn.getName() : null;
	}

	@Override
	public ITokenDescriptor getAlias()
	{
		return alias;
	}

	@Override
	public ISQLFragment getExpression()
	{
		ISQLFragment[] owned = getOwnedFragments();
		return owned.length == 0 ? null : owned[0];
	}

	@Override
	public boolean hasCatalog()
	{
		return getCatalog() != null;
	}

	@Override
	public boolean hasSchema()
	{
		return getSchema() != null;
	}

	@Override
	public boolean hasTable()
	{
		return getTable() != null;
	}

	@Override
	public boolean hasName()
	{
		return getName() != null;
	}

	@Override
	public boolean hasAlias()
	{
		return alias != null;
	}

	@Override
	public boolean isStar()
	{
		return star != null;
	}

	@Override
	public boolean isNumber()
	{
		ITokenDescriptor first = getFirstToken();
		return getOwnedFragments().length == 0 && first != null && alias == null
				&& (first.getType() == TokenTypes.INTEGER_LITERAL || first.getType() == TokenTypes.DECIMAL_LITERAL)
				&& first == getLastToken();
	}

	@Override
	public boolean isTableColumn()
	{
		return columnName() != null && getName() != null;
	}
}
