/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;

/**
 * SELECT, INSERT, UPDATE, DELETE or MERGE.
 */
public interface IDMLStatement extends ISQLFragment
{
}
