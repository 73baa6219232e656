/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces;

import com.lanronia.sql.model.ifaces.ISQLFragment;

/**
 * A join: its left table reference and the references joined to it (each followed by its ON
 * clause).
 */
public interface IJoinClause extends ISQLFragment
{
	ITableReference getLeftTableReference();

	ITableReference[] getRightTableReferences();
}
