/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection;

/**
 * Server types. getType() and getValue() both give the numeric code that the project's switches
 * use.
 */
public enum EnumServerType
{
  DB2(1),
  ORACLE(2),
  OS390(3),
  SQLSERVER(4),
  SYBASE(5),
  MYSQL(6),
  JDBC(8),
  INTERBASE(11),
  FIREBIRD(13),
  POSTGRESQL(16),
  GREENPLUM(19),
  REDSHIFT(20);

  private final int value;

  private EnumServerType(int value)
  {
    this.value = value;
  }

  public int getType()
  {
    return value;
  }

  public int getValue()
  {
    return value;
  }
}
