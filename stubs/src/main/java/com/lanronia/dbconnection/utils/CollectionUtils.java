/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection.utils;

import java.util.Collection;

public final class CollectionUtils
{
  private CollectionUtils()
  {
  }

  /** True for null or an empty collection. */
  public static boolean isEmpty(Collection<?> collection)
  {
    return collection == null || collection.isEmpty();
  }
}
