/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.ifaces;

/**
 * A SQLCOMMAND fragment: holds one statement.
 */
public interface IStatementContainer extends ISQLFragment
{
	ISQLFragment getStatement();
}
