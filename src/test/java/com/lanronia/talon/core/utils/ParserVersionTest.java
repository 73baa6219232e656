/*
 * Checks how BasicParserVersionSupport maps a server to the parser version used to analyze its
 * SQL. The version is taken either from a live connection or from a server type given with a
 * version. The cases sit on each side of the version boundaries. They also cover a Greenplum
 * version string, a missing version, a generic JDBC type and the default parser of a type.
 */
package com.lanronia.talon.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.talon.core.TestServers;

import org.junit.jupiter.api.Test;

class ParserVersionTest
{
  @Test
  void parserVersionOfServerTypeAndVersion() throws Exception
  {
    // a connected server: type and version come from the live connection
    assertEquals(EnumParserVersion.POSTGRESQL_9, BasicParserVersionSupport.getParserVersion(TestServers.postgres()));
    assertEquals(EnumParserVersion.MYSQL_51, BasicParserVersionSupport.getParserVersion(TestServers.mysql()));

    // the version boundaries of the vendors whose parser depends on it
    assertEquals(EnumParserVersion.SYBASE_12, BasicParserVersionSupport.getParserVersion(EnumServerType.SYBASE, ServerVersion.V(12, 4)));
    // 12.4 and 12.5 fall on either side of one Sybase boundary, and 14.0, above both, gets
    // SYBASE_16.
    assertEquals(EnumParserVersion.SYBASE_125, BasicParserVersionSupport.getParserVersion(EnumServerType.SYBASE, ServerVersion.V(12, 5)));
    assertEquals(EnumParserVersion.SYBASE_16, BasicParserVersionSupport.getParserVersion(EnumServerType.SYBASE, ServerVersion.V(14, 0)));
    // Both the minor and the major number count here: 10.50 maps to the 2008 parser.
    assertEquals(EnumParserVersion.SQLSERVER_2008, BasicParserVersionSupport.getParserVersion(EnumServerType.SQLSERVER, ServerVersion.V(10, 50)));
    assertEquals(EnumParserVersion.ORACLE_92, BasicParserVersionSupport.getParserVersion(EnumServerType.ORACLE, ServerVersion.V(9, 2)));
    assertEquals(EnumParserVersion.OS390_8, BasicParserVersionSupport.getParserVersion(EnumServerType.OS390, ServerVersion.V(8, 1)));
    // The type is POSTGRESQL, but a version string that names Greenplum selects the Greenplum
    // parser. The version is parsed from the whole text the server reports.
    assertEquals(EnumParserVersion.GREENPLUM_4, BasicParserVersionSupport.getParserVersion(EnumServerType.POSTGRESQL,
        ServerVersion.V("8.2.15 (Greenplum Database 4.3.8.1 build 1)")));
    // unknown versions get the newest parser, unknown types the default one
    assertEquals(EnumParserVersion.DB2_9, BasicParserVersionSupport.getParserVersion(EnumServerType.DB2, null));
    // JDBC is not tied to one vendor, so version 1.0 has no effect and the type falls back to
    // ORACLE_816.
    assertEquals(EnumParserVersion.ORACLE_816, BasicParserVersionSupport.getParserVersion(EnumServerType.JDBC, ServerVersion.V(1, 0)));
    // getDefaultParser gives REDSHIFT ORACLE_12, which differs from the fallback getParserVersion
    // gave the JDBC type above.
    assertEquals(EnumParserVersion.ORACLE_12, BasicParserVersionSupport.getDefaultParser(EnumServerType.REDSHIFT));
  }
}
