/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex.selections;

import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * AND or OR of other selections. An AND of nothing matches every record, an OR of nothing none.
 */
public class CompositeSelection extends Selection
{
  private final boolean and;
  private final List<Selection> terms;

  private CompositeSelection(boolean and, Collection<? extends Selection> terms)
  {
    this.and = and;
    this.terms = new ArrayList<Selection>(terms);
  }

  public static Selection and(Collection<? extends Selection> terms)
  {
    return new CompositeSelection(true, terms);
  }

  public static Selection and(Selection... terms)
  {
    return new CompositeSelection(true, Arrays.asList(terms));
  }

  public static Selection or(Collection<? extends Selection> terms)
  {
    return new CompositeSelection(false, terms);
  }

  @Override
  public boolean matches(ObjectIdentifierRecord record)
  {
    for (Selection term : terms)
    {
      if (term.matches(record) != and)
      {
        return !and;
      }
    }
    return and;
  }

  @Override
  public void collectServerSelections(Collection<ServerIdentifierSelection> result)
  {
    for (Selection term : terms)
    {
      term.collectServerSelections(result);
    }
  }

  @Override
  public boolean isGetOnlyNamesForIndexColumns()
  {
    for (Selection term : terms)
    {
      if (term.isGetOnlyNamesForIndexColumns())
      {
        return true;
      }
    }
    return false;
  }
}
