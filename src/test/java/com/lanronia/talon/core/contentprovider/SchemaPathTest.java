package com.lanronia.talon.core.contentprovider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.TestServers;
import com.lanronia.talon.core.sqlassist.models.SQLAssistProvider;

import org.junit.jupiter.api.Test;

/**
 * Schema path of a connection per server type: the local PostgreSQL and MariaDB, and H2 in a
 * vendor mode for the providers whose SQL H2 answers as written, or with aliases of the functions
 * that it lacks.
 */
class SchemaPathTest
{
  /** Asserts the schema path without and with a schema name on a connected identifier. */
  private static void assertPath(ServerIdentifier si, String... expected) throws Exception
  {
    si.connect();
    try
    {
      SQLAssistProvider provider = new SQLAssistProvider(si);
      assertArrayEquals(expected, provider.getSchemaPath(null));
      assertArrayEquals(expected, provider.getSchemaPath("SALES"));
    }
    finally
    {
      si.disconnect();
    }
  }

  private static ServerIdentifier h2(String alias, EnumServerType type, ServerVersion version, String mode)
  {
    return new ServerIdentifier(alias, type, version, "jdbc:h2:mem:" + type + version + ";MODE=" + mode, "sa", "");
  }

  @Test
  void schemaPathPerServerType() throws Exception
  {
    // MySQL's provider loads an empty path; PostgreSQL has no provider. Both give no path.
    ServerIdentifier mysql = new ServerIdentifier("my", EnumServerType.MYSQL, ServerVersion.V(10, 11), TestServers.mysqlUrl(), null, null);
    ServerIdentifier pg = new ServerIdentifier("pg", EnumServerType.POSTGRESQL, ServerVersion.V(16), TestServers.pgUrl(), null, null);
    assertArrayEquals(new String[0], new SQLAssistProvider(mysql).getSchemaPath(null)); // not connected
    mysql.connect();
    pg.connect();
    assertNotNull(ETSchemaPathProviders.getSchemaPathProvider(mysql));
    assertNull(ETSchemaPathProviders.getSchemaPathProvider(pg));
    mysql.disconnect();
    pg.disconnect();
    assertPath(mysql);
    assertPath(pg);

    // OS/390 reads CURRENT_SCHEMA; version 9 with an alias takes the login user instead.
    assertPath(h2("os390", EnumServerType.OS390, ServerVersion.V(8), "DB2"), "PUBLIC");
    assertPath(h2("os390", EnumServerType.OS390, ServerVersion.V(9), "DB2"), "sa");
    assertPath(h2(null, EnumServerType.OS390, ServerVersion.V(9), "DB2"), "PUBLIC");
    // SQL Server 2000 and Sybase (H2 has no Sybase mode) read the user and append dbo.
    assertPath(h2("mss", EnumServerType.SQLSERVER, ServerVersion.V(8), "MSSQLServer"), "SA", "dbo");
    assertPath(h2("syb", EnumServerType.SYBASE, ServerVersion.V(15, 7), "MSSQLServer"), "SA", "dbo");
    // Oracle's SYS_CONTEXT and SQL Server 2005+'s SCHEMA_NAME() are H2 aliases (INIT, on each
    // connection) answering H2's current schema and user; Oracle's schema equal to the user
    // collapses to one entry.
    String sysContext = TestServers.createAlias("SYS_CONTEXT", "sysContext");
    assertPath(h2("ora", EnumServerType.ORACLE, ServerVersion.V(11, 2), "Oracle;INIT=" + sysContext), "PUBLIC", "SA");
    assertPath(h2("ora", EnumServerType.ORACLE, ServerVersion.V(12, 1),
        "Oracle;INIT=CREATE SCHEMA IF NOT EXISTS SA\\;SET SCHEMA SA\\;" + sysContext), "SA");
    assertPath(h2("mss", EnumServerType.SQLSERVER, ServerVersion.V(9), "MSSQLServer;INIT=" + TestServers.createAlias("SCHEMA_NAME", "schemaName")),
        "PUBLIC", "dbo");
  }
}
