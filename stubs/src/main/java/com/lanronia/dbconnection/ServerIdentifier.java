/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Identifies a database server the IDE works with: server type and version, JDBC URL, user and
 * password, and an optional alias (the connection's name). connect() opens the session
 * connection that makes the identifier "connected"; getConnection() opens further connections
 * for statements. Clones share the session.
 */
public class ServerIdentifier implements Cloneable
{
  private static final Pattern HOST_PORT = Pattern.compile("^jdbc:[^:]+:(?:[^/]*:)?//\\[?([^/:;?\\]]*)\\]?(?::(\\d+))?");
  private static final EnumSet<EnumServerType> CATALOGS = EnumSet.of(EnumServerType.SQLSERVER, EnumServerType.SYBASE,
      EnumServerType.MYSQL);
  private static final Pattern NO_HOST = Pattern.compile("^jdbc:[^:]+:([^;?]*)");

  private final String alias;
  private final EnumServerType serverType;
  private final ServerVersion serverVersion;
  private final String url;
  private final String user;
  private final String password;
  private final Session session = new Session();

  /** What clones share: the session connection and what was read through it. */
  private static final class Session
  {
    Connection connection;
    String catalog;
    String userName;
    Boolean caseSensitive;
  }

  /**
   * @param alias the connection's name, or null
   * @param serverType the server type
   * @param serverVersion the server version
   * @param url the JDBC URL (H2 stands in for a server with e.g. "jdbc:h2:mem:db2;MODE=DB2")
   * @param user the user, or null when the URL carries it
   * @param password the password, or null
   */
  public ServerIdentifier(String alias, EnumServerType serverType, ServerVersion serverVersion, String url, String user,
      String password)
  {
    this.alias = alias;
    this.serverType = serverType;
    this.serverVersion = serverVersion;
    this.url = url;
    this.user = user;
    this.password = password;
  }

  /** Opens the session connection (if not open) and reads its catalog and user name. */
  public synchronized void connect() throws SQLException
  {
    if (isConnected())
    {
      return;
    }
    Connection connection = DriverManager.getConnection(url, user, password);
    session.connection = connection;
    session.catalog = hasCatalogs() ? connection.getCatalog() : null;
    session.userName = user != null ? user : connection.getMetaData().getUserName();
  }

  /** Closes the session connection. */
  public synchronized void disconnect()
  {
    if (session.connection != null)
    {
      try
      {
        session.connection.close();
      }
      catch (SQLException e)
      {
        // already broken: nothing left to close
      }
      session.connection = null;
    }
  }

  /**
   * True for the server types whose objects the IDE names with a catalog: SQL Server, Sybase and
   * MySQL. For the others a connection's database (and H2's, standing in for them) is no catalog,
   * and the stand-ins leave it out.
   */
  public boolean hasCatalogs()
  {
    return CATALOGS.contains(serverType);
  }

  /** True while the session connection is open. */
  public boolean isConnected()
  {
    try
    {
      return session.connection != null && !session.connection.isClosed();
    }
    catch (SQLException e)
    {
      return false;
    }
  }

  /** True when a connection to the server can be asked for: connected, or a JDBC URL is known. */
  public boolean isConnectionPossible()
  {
    return isConnected() || url != null;
  }

  /**
   * Whether names differing only in case are different objects on this server, as its driver
   * reports (DatabaseMetaData.supportsMixedCaseIdentifiers). The driver reports it for the
   * whole server, so the catalog does not change the answer. False when the server can't be
   * reached.
   */
  public boolean isCaseSensitive(String catalog)
  {
    if (session.caseSensitive == null)
    {
      try
      {
        if (isConnected())
        {
          session.caseSensitive = readCaseSensitive(session.connection.getMetaData());
        }
        else
        {
          try (Connection connection = DriverManager.getConnection(url, user, password))
          {
            session.caseSensitive = readCaseSensitive(connection.getMetaData());
          }
        }
      }
      catch (SQLException e)
      {
        return false;
      }
    }
    return session.caseSensitive;
  }

  private static Boolean readCaseSensitive(DatabaseMetaData metaData) throws SQLException
  {
    return Boolean.valueOf(metaData.supportsMixedCaseIdentifiers());
  }

  public ConnectionDef getConnectionDef()
  {
    return new ConnectionDef(serverType, serverVersion, url, user, password,
        session.userName != null ? session.userName : user, alias, session.catalog);
  }

  /**
   * Opens a new connection to the server.
   *
   * @throws IllegalStateException (with the SQLException as cause) when the server can't be reached
   */
  public ConnectionWrapper getConnection()
  {
    return getConnectionDef().getConnection();
  }

  public String getAlias()
  {
    return alias;
  }

  public EnumServerType getServerType()
  {
    return serverType;
  }

  public ServerVersion getServerVersion()
  {
    return serverVersion;
  }

  /**
   * The host of the URL ("localhost" of jdbc:postgresql://localhost:5432/test); for a URL
   * without a host, such as H2's jdbc:h2:mem:db2, the database part ("mem:db2").
   */
  public String getHostName()
  {
    if (url == null)
    {
      return null;
    }
    Matcher m = HOST_PORT.matcher(url);
    if (m.find())
    {
      return m.group(1);
    }
    m = NO_HOST.matcher(url);
    return m.find() ? m.group(1) : url;
  }

  /** The port of the URL, or 0 when it names none. */
  public int getPort()
  {
    Matcher m = url == null ? null : HOST_PORT.matcher(url);
    return m != null && m.find() && m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
  }

  /**
   * Identifiers of the same server type, URL and user name the same server (clones among them),
   * so the object index keeps one set of records for them.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ServerIdentifier))
    {
      return false;
    }
    ServerIdentifier other = (ServerIdentifier) obj;
    return serverType == other.serverType && java.util.Objects.equals(url, other.url)
        && java.util.Objects.equals(user, other.user);
  }

  @Override
  public int hashCode()
  {
    return java.util.Objects.hash(serverType, url, user);
  }

  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e);
    }
  }
}
