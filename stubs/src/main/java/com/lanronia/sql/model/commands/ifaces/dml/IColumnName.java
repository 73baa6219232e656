/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A column name: [[[catalog.]schema.]table.]name. The parts are null when absent.
 */
public interface IColumnName extends ISQLFragment
{
	ITokenDescriptor getCatalog();

	ITokenDescriptor getTable();

	ITokenDescriptor getName();

	boolean hasCatalog();

	boolean hasSchema();

	boolean hasTable();
}
