/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A live JDBC connection. It is a java.sql.Connection (every call goes to the driver's
 * connection), and disconnect() closes it.
 */
public interface ConnectionWrapper extends Connection
{
  /** Closes the connection; a failure to close is ignored. */
  void disconnect();

  /** Wraps an open JDBC connection. */
  static ConnectionWrapper wrap(final Connection connection)
  {
    InvocationHandler handler = (proxy, method, args) ->
    {
      if (method.getName().equals("disconnect") && method.getParameterCount() == 0)
      {
        try
        {
          connection.close();
        }
        catch (SQLException e)
        {
          // already broken: nothing left to close
        }
        return null;
      }
      try
      {
        return method.invoke(connection, args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getCause();
      }
    };
    return (ConnectionWrapper) Proxy.newProxyInstance(ConnectionWrapper.class.getClassLoader(),
        new Class<?>[] { ConnectionWrapper.class }, handler);
  }
}
