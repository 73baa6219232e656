/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection.sqlexecution;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Receives what a statement run by StatementExecution gives back. Each method returns true when
 * the handler wants no further results of that statement.
 */
public interface ResultsHandler
{
  boolean handleResultSet(ResultSet rs, String sqlExecuted) throws SQLException;

  boolean handleUpdateCount(int n, String sqlExecuted) throws SQLException;

  boolean handleStatementWarnings(SQLWarning warnings, String sqlExecuted) throws SQLException;
}
