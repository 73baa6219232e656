package com.lanronia.talon.core;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.objectindex.SimpleObjectSelectorRequestCallback;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;
import com.lanronia.talon.core.nativeutils.CPPIETObjectIndexFacade;
import com.lanronia.talon.core.objectindex.ETObjectIndexFacadeContainer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Shared by the tests: the local servers (URLs from the talon.pg.url / talon.mysql.url
 * properties) and the object index container, which may be initialized only once per JVM.
 */
public final class TestServers
{
  private static boolean objectIndexInitialized;

  private TestServers()
  {
  }

  public static String pgUrl()
  {
    return System.getProperty("talon.pg.url", "jdbc:postgresql://localhost:5432/test?user=postgres");
  }

  public static String mysqlUrl()
  {
    return System.getProperty("talon.mysql.url", "jdbc:mariadb://localhost:3306/test?user=root");
  }

  /**
   * A connected identifier of the local PostgreSQL (server type POSTGRESQL).
   */
  public static ServerIdentifier postgres() throws SQLException
  {
    return connect("pg", EnumServerType.POSTGRESQL, pgUrl());
  }

  /**
   * A connected identifier of the local MariaDB (server type MYSQL).
   */
  public static ServerIdentifier mysql() throws SQLException
  {
    return connect("mysql", EnumServerType.MYSQL, mysqlUrl());
  }

  private static ServerIdentifier connect(String alias, EnumServerType type, String url) throws SQLException
  {
    String version;
    try (Connection connection = DriverManager.getConnection(url))
    {
      version = connection.getMetaData().getDatabaseProductVersion();
    }
    ServerIdentifier server = new ServerIdentifier(alias, type, ServerVersion.V(version), url, null, null);
    server.connect();
    return server;
  }

  /**
   * Runs the statements, in order, on a connection of its own.
   */
  public static void execute(ServerIdentifier server, String... statements) throws SQLException
  {
    try (Connection connection = server.getConnection(); Statement statement = connection.createStatement())
    {
      for (String sql : statements)
      {
        statement.execute(sql);
      }
    }
  }

  /**
   * The H2 statement that makes the function an alias of one of the methods below.
   */
  public static String createAlias(String function, String method)
  {
    return "CREATE ALIAS IF NOT EXISTS " + function + " FOR '" + TestServers.class.getName() + "." + method + "'";
  }

  /**
   * Java method of an H2 alias for Oracle's SYS_CONTEXT('USERENV', key): the connection's current
   * schema for CURRENT_SCHEMA, else its user.
   */
  public static String sysContext(Connection connection, String namespace, String key) throws SQLException
  {
    return "CURRENT_SCHEMA".equalsIgnoreCase(key) ? schemaName(connection) : connection.getMetaData().getUserName();
  }

  /**
   * Java method of an H2 alias for SQL Server's SCHEMA_NAME(): the connection's current schema.
   */
  public static String schemaName(Connection connection) throws SQLException
  {
    return connection.getSchema();
  }

  /**
   * Puts the facade of the native object index (ObjectIndex's native instance) into
   * ETObjectIndexFacadeContainer, unless done already in this JVM.
   */
  public static synchronized void initializeObjectIndex()
  {
    if (!objectIndexInitialized)
    {
      ETObjectIndexFacadeContainer.initialize(new CPPIETObjectIndexFacade(ObjectIndex.getInstance().getNativeInstance()));
      objectIndexInitialized = true;
    }
  }

  /**
   * Has the object index read the server's metadata again; call after creating or dropping
   * objects, since the index reads a server only once otherwise.
   */
  public static void reindex(ServerIdentifier server) throws InterruptedException
  {
    ObjectIndex.getInstance().getObjectSelector()
        .select(new ServerIdentifierSelection(server, true), false, new SimpleObjectSelectorRequestCallback())
        .waitForTerminate();
  }
}
