/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex.selections;

import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.util.Collection;

/**
 * A condition on the records of the object index, evaluated by the object selector.
 */
public abstract class Selection
{
  /**
   * Whether the record satisfies this condition.
   */
  public abstract boolean matches(ObjectIdentifierRecord record);

  /**
   * Adds the server terms of this condition, so the selector knows which servers to read.
   */
  public void collectServerSelections(Collection<ServerIdentifierSelection> result)
  {
  }

  /**
   * Whether some term asks for only the names of the columns of index records.
   */
  public boolean isGetOnlyNamesForIndexColumns()
  {
    return false;
  }
}
