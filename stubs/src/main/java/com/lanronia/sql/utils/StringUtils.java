/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.utils;

/**
 * String helpers.
 */
public final class StringUtils
{
	private StringUtils()
	{
	}

	/** True for null or "". */
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/** True for null, "" or whitespace only. */
	public static boolean isBlank(String s)
	{
		return s == null || s.trim().length() == 0;
	}
}
