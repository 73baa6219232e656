/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A column position of a DML statement (select list, group by, order by): an expression with an
 * optional alias. The name parts are set when the expression is a plain column name.
 */
public interface IDMLColumn extends ISQLFragment
{
	ITokenDescriptor getCatalog();

	ITokenDescriptor getTable();

	ITokenDescriptor getName();

	ITokenDescriptor getAlias();

	/** The expression of the column, or null when it is a plain name. */
	ISQLFragment getExpression();

	boolean hasCatalog();

	boolean hasSchema();

	boolean hasTable();

	boolean hasName();

	boolean hasAlias();

	/** "*" or "t.*". */
	boolean isStar();

	/** A numeric literal (order by 1). */
	boolean isNumber();

	/** A plain [[catalog.]schema.]table.]column name. */
	boolean isTableColumn();
}
