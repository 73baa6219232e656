/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection.sqlexecution;

import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.ConnectionWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Runs one SQL statement over a JDBC connection. The connection stays open.
 */
public class StatementExecution
{
  /**
   * Runs the statement and drops what it returns.
   *
   * @param definition the definition the connection was opened from
   */
  public void execute(ConnectionWrapper connection, ConnectionDef definition, String sql) throws SQLException
  {
    try (Statement statement = connection.createStatement())
    {
      statement.execute(sql);
    }
  }

  /**
   * Runs the statement and hands its warnings, then each result set and update count in order, to
   * the handler, until the results end or a handler method returns true.
   *
   * @param definition the definition the connection was opened from
   */
  public void executeQuery(ConnectionWrapper connection, ConnectionDef definition, String sql, ResultsHandler handler)
      throws SQLException
  {
    try (Statement statement = connection.createStatement())
    {
      boolean isResultSet = statement.execute(sql);
      while (true)
      {
        SQLWarning warnings = statement.getWarnings();
        if (warnings != null)
        {
          statement.clearWarnings();
          if (handler.handleStatementWarnings(warnings, sql))
          {
            return;
          }
        }
        boolean done;
        if (isResultSet)
        {
          try (ResultSet rs = statement.getResultSet())
          {
            done = handler.handleResultSet(rs, sql);
          }
        }
        else
        {
          int count = statement.getUpdateCount();
          if (count == -1)
          {
            return;
          }
          done = handler.handleUpdateCount(count, sql);
        }
        if (done)
        {
          return;
        }
        isResultSet = statement.getMoreResults();
      }
    }
  }
}
