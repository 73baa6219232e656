/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection;

/**
 * Gives each server type its identifier quoting: MySQL back-quotes, SQL Server and Sybase square
 * brackets, all others double quotes. Oracle, DB2, OS/390, InterBase and Firebird fold plain names
 * to upper case, PostgreSQL and Greenplum to lower case, Redshift names are always delimited, and
 * the rest fold to no case.
 */
public final class QuoteNameFactory
{
  private QuoteNameFactory()
  {
  }

  /**
   * @param type the server type (null: generic JDBC)
   * @param version the server version; the quoting of these servers does not depend on it
   */
  public static QuoteName create(EnumServerType type, ServerVersion version)
  {
    if (type == null)
    {
      return new QuoteName("\"", "\"", QuoteName.Folding.NONE);
    }
    switch (type)
    {
    case MYSQL:
      return new QuoteName("`", "`", QuoteName.Folding.NONE);
    case SQLSERVER:
    case SYBASE:
      return new QuoteName("[", "]", QuoteName.Folding.NONE);
    case ORACLE:
    case DB2:
    case OS390:
    case INTERBASE:
    case FIREBIRD:
      return new QuoteName("\"", "\"", QuoteName.Folding.UPPER);
    case POSTGRESQL:
    case GREENPLUM:
      return new QuoteName("\"", "\"", QuoteName.Folding.LOWER);
    case REDSHIFT:
      return new QuoteName("\"", "\"", QuoteName.Folding.ALWAYS_QUOTE);
    default:
      return new QuoteName("\"", "\"", QuoteName.Folding.NONE);
    }
  }
}
