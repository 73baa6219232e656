/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection;

/**
 * Server types.
 */
public enum EnumServerType
{
  DB2,
  ORACLE,
  OS390,
  SQLSERVER,
  SYBASE,
  MYSQL,
  JDBC,
  INTERBASE,
  FIREBIRD,
  POSTGRESQL,
  GREENPLUM,
  REDSHIFT;
}
