/* Stand-in for the maker's dbconnection library (not its real code): written from this project's callers. */
package com.lanronia.dbconnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A server version: major, minor and further numbers, and whether the server is a Greenplum
 * (which reports itself as PostgreSQL). Instances are shared: V(...) gives the same object for the
 * same version, so versions may be compared with ==, as the project does with V15_0.
 */
public final class ServerVersion
{
  private static final Map<String, ServerVersion> VERSIONS = new ConcurrentHashMap<String, ServerVersion>();

  public static final ServerVersion V15_0 = V(15, 0);
  public static final ServerVersion V15_0_1 = V(15, 0, 1);

  private final int[] parts;
  private final boolean greenPlum;

  private ServerVersion(int[] parts, boolean greenPlum)
  {
    this.parts = parts;
    this.greenPlum = greenPlum;
  }

  /**
   * The version of the given numbers, e.g. V(15, 0, 1) is 15.0.1; V() is the unknown version 0.
   */
  public static ServerVersion V(int... parts)
  {
    return get(parts, false);
  }

  /**
   * The version read from a product version text such as "9.6.24", "10.11.2-MariaDB" or
   * "8.2.15 (Greenplum Database 4.3.8.1 build 1)": its leading numbers, and Greenplum when the
   * text names it.
   */
  public static ServerVersion V(String text)
  {
    List<Integer> numbers = new ArrayList<Integer>();
    if (text != null)
    {
      Matcher m = Pattern.compile("^\\D*(\\d+(?:\\.\\d+)*)").matcher(text);
      if (m.find())
      {
        for (String s : m.group(1).split("\\."))
        {
          numbers.add(Integer.valueOf(s));
        }
      }
    }
    int[] parts = new int[numbers.size()];
    for (int i = 0; i < parts.length; i++)
    {
      parts[i] = numbers.get(i);
    }
    return get(parts, text != null && text.toLowerCase().contains("greenplum"));
  }

  private static ServerVersion get(int[] parts, boolean greenPlum)
  {
    int[] copy = Arrays.copyOf(parts, Math.max(parts.length, 1));
    ServerVersion version = new ServerVersion(copy, greenPlum);
    ServerVersion known = VERSIONS.putIfAbsent(version.key(), version);
    return known == null ? version : known;
  }

  private String key()
  {
    return toString() + (greenPlum ? "/greenplum" : "");
  }

  public int getMajor()
  {
    return parts[0];
  }

  public int getMinor()
  {
    return parts.length > 1 ? parts[1] : 0;
  }

  public boolean isGreenPlum()
  {
    return greenPlum;
  }

  /** "major.minor[.more]", e.g. "15.0.1". */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder().append(getMajor()).append('.').append(getMinor());
    for (int i = 2; i < parts.length; i++)
    {
      sb.append('.').append(parts[i]);
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof ServerVersion && ((ServerVersion) obj).key().equals(key());
  }

  @Override
  public int hashCode()
  {
    return key().hashCode();
  }
}
