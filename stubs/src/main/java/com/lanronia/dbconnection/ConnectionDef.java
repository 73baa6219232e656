/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * How to reach one server: JDBC URL, user and password, server type and version, the server
 * alias, the login user name and the connection's catalog (current database) as the server
 * reported them. getConnection() opens a new JDBC connection each time.
 */
public class ConnectionDef
{
  private final EnumServerType serverType;
  private final ServerVersion serverVersion;
  private final String url;
  private final String user;
  private final String password;
  private final String userName;
  private final String serverAlias;
  private final String catalog;

  ConnectionDef(EnumServerType serverType, ServerVersion serverVersion, String url, String user, String password,
      String userName, String serverAlias, String catalog)
  {
    this.serverType = serverType;
    this.serverVersion = serverVersion;
    this.url = url;
    this.user = user;
    this.password = password;
    this.userName = userName;
    this.serverAlias = serverAlias;
    this.catalog = catalog;
  }

  public EnumServerType getServerType()
  {
    return serverType;
  }

  public ServerVersion getServerVersion()
  {
    return serverVersion;
  }

  public String getUserName()
  {
    return userName;
  }

  public String getServerAlias()
  {
    return serverAlias;
  }

  public String getCatalog()
  {
    return catalog;
  }

  /**
   * Opens a new connection to the server.
   *
   * @throws IllegalStateException (with the SQLException as cause) when the server can't be reached
   */
  public ConnectionWrapper getConnection()
  {
    try
    {
      return ConnectionWrapper.wrap(DriverManager.getConnection(url, user, password));
    }
    catch (SQLException e)
    {
      throw new IllegalStateException("Cannot connect to " + url + ": " + e.getMessage(), e);
    }
  }
}
