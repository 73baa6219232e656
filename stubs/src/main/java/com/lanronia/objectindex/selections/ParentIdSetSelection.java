/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex.selections;

import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Matches the records that belong to one of the given records (routines of a package, indexes and
 * foreign keys of a table).
 */
public class ParentIdSetSelection extends Selection
{
  private final Set<Long> parentIds = new HashSet<Long>();

  public ParentIdSetSelection(Collection<ObjectIdentifierRecord> parents)
  {
    for (ObjectIdentifierRecord parent : parents)
    {
      parentIds.add(parent.getId());
    }
  }

  @Override
  public boolean matches(ObjectIdentifierRecord record)
  {
    return (null != record.getParent()) && parentIds.contains(record.getParent().getId());
  }
}
