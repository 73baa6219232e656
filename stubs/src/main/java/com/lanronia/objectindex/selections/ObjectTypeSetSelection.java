/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex.selections;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Matches the records whose object type is one of the added types.
 */
public class ObjectTypeSetSelection extends Selection
{
  private final Set<EnumObjectType> types = EnumSet.noneOf(EnumObjectType.class);

  public void add(EnumObjectType type)
  {
    types.add(type);
  }

  public void add(Collection<EnumObjectType> addedTypes)
  {
    types.addAll(addedTypes);
  }

  @Override
  public boolean matches(ObjectIdentifierRecord record)
  {
    return types.contains(record.getObjectIdentifier().getType());
  }
}
