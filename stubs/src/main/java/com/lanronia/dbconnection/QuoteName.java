/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection;

import java.util.regex.Pattern;

/**
 * A server's identifier quoting. quote(name) delimits a name when the server would not read it
 * back unchanged without delimiters: when it is not a plain word (letter or underscore, then
 * letters, digits, underscores), or when its case differs from the case the server folds plain
 * names to. A server that folds to no case quotes only non-plain words; one that always quotes
 * delimits every name. An end quote inside the name is doubled.
 */
public class QuoteName
{
  /** How the server folds names written without delimiters. */
  enum Folding
  {
    NONE, UPPER, LOWER, ALWAYS_QUOTE
  }

  private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  private final String startQuote;
  private final String endQuote;
  private final Folding folding;

  QuoteName(String startQuote, String endQuote, Folding folding)
  {
    this.startQuote = startQuote;
    this.endQuote = endQuote;
    this.folding = folding;
  }

  public String getStartQuote()
  {
    return startQuote;
  }

  public String getEndQuote()
  {
    return endQuote;
  }

  /**
   * @return the name, delimited if the server needs it; null and "" are returned as they are
   */
  public String quote(String name)
  {
    if (name == null || name.isEmpty() || !needsQuotes(name))
    {
      return name;
    }
    return startQuote + name.replace(endQuote, endQuote + endQuote) + endQuote;
  }

  private boolean needsQuotes(String name)
  {
    switch (folding)
    {
    case ALWAYS_QUOTE:
      return true;
    case UPPER:
      return !PLAIN.matcher(name).matches() || !name.equals(name.toUpperCase());
    case LOWER:
      return !PLAIN.matcher(name).matches() || !name.equals(name.toLowerCase());
    default:
      return !PLAIN.matcher(name).matches();
    }
  }
}
