/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects the records a request finds, in the order the selector hands them over.
 */
public class SimpleObjectSelectorRequestCallback
{
  private final List<ObjectIdentifierRecord> records = new ArrayList<ObjectIdentifierRecord>();

  synchronized void recordFound(ObjectIdentifierRecord record)
  {
    records.add(record);
  }

  /**
   * The records found so far; all of them once the request has terminated.
   */
  public synchronized Collection<ObjectIdentifierRecord> getSearchRecords()
  {
    return new ArrayList<ObjectIdentifierRecord>(records);
  }
}
