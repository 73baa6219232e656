/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;

/**
 * A parenthesised list of column names.
 */
public interface IColumnNameList extends ISQLFragment
{
	IColumnName[] getColumns();
}
