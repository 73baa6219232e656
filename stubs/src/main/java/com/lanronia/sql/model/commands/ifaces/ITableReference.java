/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces;

import com.lanronia.sql.model.commands.ifaces.dml.IColumnNameList;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A table reference (TABLEREFERENCE / NEWTABLEREFERENCE): [server.][catalog.][schema.]table[@link]
 * [AS] [alias], a nested query "(SELECT ...) alias", or a join "a JOIN b ON ..." that wraps a
 * JOINCLAUSE.
 */
public interface ITableReference extends ISQLFragment
{
	ITokenDescriptor getServer();

	ITokenDescriptor getCatalog();

	ITokenDescriptor getTableName();

	ITokenDescriptor getAlias();

	/** The database link after "@", or null. */
	ITokenDescriptor getDbLink();

	/** The column list after the alias of a derived table, or null. */
	IColumnNameList getColumnList();

	boolean isNestedTable();

	/** The query of a nested table, or null. */
	ISQLFragment getNestedTable();

	boolean hasJoinClause();

	IJoinClause getJoinClause();
}
