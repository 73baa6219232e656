/* Stand-in for the maker's dbobject library (not its real code): written from this project's callers. */
package com.lanronia.dbobject.generic;

/**
 * Kinds of database objects. get(String) finds a kind by its name (case-insensitive) and gives
 * null for an unknown or null name.
 */
public enum EnumObjectType
{
  UNKNOWN,
  DATABASE,
  SCHEMA,
  USER,
  TABLE,
  VIEW,
  COLUMN,
  SYNONYM,
  ALIAS,
  INDEX,
  PRIMARYKEYINDEX,
  UNIQUEKEYINDEX,
  FOREIGNKEY,
  PROCEDURE,
  FUNCTION,
  PARAMETER,
  PACKAGE,
  PACKAGEBODY,
  PACKAGEFUNCTION,
  PACKAGEPROCEDURE;

  public static EnumObjectType get(String name)
  {
    if (name == null)
    {
      return null;
    }
    for (EnumObjectType type : values())
    {
      if (type.name().equalsIgnoreCase(name))
      {
        return type;
      }
    }
    return null;
  }

  public String getName()
  {
    return name();
  }
}
