/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A derived table with a column list: (query) [AS] name (columns).
 */
public interface IDerivedTable extends ISQLFragment
{
	ITokenDescriptor getTableName();

	IColumnNameList getColumnList();
}
