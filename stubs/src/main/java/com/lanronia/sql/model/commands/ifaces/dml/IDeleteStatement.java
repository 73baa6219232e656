/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

public interface IDeleteStatement extends IDMLStatement
{
	/** DELETE [FROM] table. */
	IFromClause getFromClause();

	/** USING tables (PostgreSQL, MySQL), or null. */
	IDeleteUsingClause getUsingClause();

	/** The second FROM (Transact-SQL: DELETE t FROM t JOIN ...), or null. */
	IFromClause getWhereFromClause();
}
