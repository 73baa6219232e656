/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;

/**
 * The words between SELECT and the column list: ALL, DISTINCT, UNIQUE, TOP n...
 */
public interface ISelectPreamble extends ISQLFragment
{
	boolean isDistinctPresent();
}
