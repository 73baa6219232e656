/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * Walks over fragment trees.
 */
public final class FragmentUtils
{
	private FragmentUtils()
	{
	}

	/**
	 * The nearest fragment of the type on the way up from fragment. With strict false the walk
	 * starts at fragment itself, with strict true at its parent. Null when there is none.
	 */
	public static ISQLFragment getAncestorFragment(ISQLFragment fragment, EnumFragmentType type,
			boolean strict)
	{
		ISQLFragment f = fragment == null ? null : (strict ? fragment.getParent() : fragment);
		while (f != null)
		{
			if (f.getType() == type)
				return f;
			f = f.getParent();
		}
		return null;
	}

	/**
	 * As above, for the nearest fragment that is an instance of the class.
	 */
	public static ISQLFragment getAncestorFragment(ISQLFragment fragment, Class<?> type,
			boolean strict)
	{
		ISQLFragment f = fragment == null ? null : (strict ? fragment.getParent() : fragment);
		while (f != null)
		{
			if (type.isInstance(f))
				return f;
			f = f.getParent();
		}
		return null;
	}

	/**
	 * The fragments that are instances of the class, in an array of that class.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] getTypeFragment(Class<T> type, ISQLFragment[] fragments)
	{
		List<T> list = new ArrayList<T>();
		if (fragments != null)
		{
			for (ISQLFragment f : fragments)
			{
				if (type.isInstance(f))
					list.add((T) f);
			}
		}
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}
}
