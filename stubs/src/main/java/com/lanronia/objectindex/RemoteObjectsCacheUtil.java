/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex;

/**
 * The object index keeps the objects reached through a database link under a schema of their own,
 * named after the link: "@" followed by the link's name (e.g. link SALES.EXAMPLE.COM gives schema
 * "@SALES.EXAMPLE.COM").
 */
public final class RemoteObjectsCacheUtil
{
  private static final String DB_LINK_SCHEMA_PREFIX = "@"; //$NON-NLS-1$

  private RemoteObjectsCacheUtil()
  {
  }

  /**
   * The schema under which the objects of the given database link are kept.
   */
  public static String getSchemaNameForDBLink(String dbLink)
  {
    return DB_LINK_SCHEMA_PREFIX + dbLink;
  }

  /**
   * Whether the schema name is one that getSchemaNameForDBLink gives; false for null.
   */
  public static boolean isDBLinkSchema(String schema)
  {
    return (null != schema) && schema.startsWith(DB_LINK_SCHEMA_PREFIX) && (schema.length() > DB_LINK_SCHEMA_PREFIX.length());
  }
}
