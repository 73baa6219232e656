/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex.selections;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.util.regex.Pattern;

/**
 * Matches the records whose name, schema and catalog match those of the given identifier; a null
 * part of the identifier matches anything. With patterns, a '*' in a part matches any run of
 * characters ("EMP*" matches EMPLOYEES). Without case sensitivity, parts compare ignoring case.
 */
public class ObjectIdentifierSelection extends Selection
{
  private final ObjectIdentifier objectIdentifier;
  private final boolean usePatterns;
  private final boolean caseSensitive;
  private String parentTableName;
  private boolean getOnlyNamesForIndexColumns;

  public ObjectIdentifierSelection(ObjectIdentifier objectIdentifier, boolean usePatterns, boolean caseSensitive)
  {
    this.objectIdentifier = objectIdentifier;
    this.usePatterns = usePatterns;
    this.caseSensitive = caseSensitive;
  }

  /**
   * Also requires the record to belong to a table of this name (null: any).
   */
  public void setParentTableName(String parentTableName)
  {
    this.parentTableName = parentTableName;
  }

  /**
   * Asks that index records come with only the names of their columns.
   */
  public void setGetOnlyNamesForIndexColumns(boolean getOnlyNamesForIndexColumns)
  {
    this.getOnlyNamesForIndexColumns = getOnlyNamesForIndexColumns;
  }

  @Override
  public boolean isGetOnlyNamesForIndexColumns()
  {
    return getOnlyNamesForIndexColumns;
  }

  @Override
  public boolean matches(ObjectIdentifierRecord record)
  {
    ObjectIdentifier id = record.getObjectIdentifier();
    if (!partMatches(objectIdentifier.getName(), id.getName())
        || !partMatches(objectIdentifier.getSchema(), id.getSchema())
        || !partMatches(objectIdentifier.getCatalog(), id.getCatalog()))
    {
      return false;
    }
    if (null != parentTableName)
    {
      ObjectIdentifierRecord parent = record.getParent();
      return (null != parent) && partMatches(parentTableName, parent.getObjectIdentifier().getName());
    }
    return true;
  }

  private boolean partMatches(String wanted, String actual)
  {
    if (null == wanted)
    {
      return true;
    }
    if (null == actual)
    {
      return false;
    }
    if (usePatterns && (wanted.indexOf('*') >= 0))
    {
      String[] pieces = wanted.split("\\*", -1);
      StringBuilder regex = new StringBuilder(Pattern.quote(pieces[0]));
      for (int i = 1; i < pieces.length; i++)
      {
        regex.append(".*").append(Pattern.quote(pieces[i]));
      }
      int flags = caseSensitive ? 0 : (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      return Pattern.compile(regex.toString(), flags | Pattern.DOTALL).matcher(actual).matches();
    }
    return caseSensitive ? wanted.equals(actual) : wanted.equalsIgnoreCase(actual);
  }
}
