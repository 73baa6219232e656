/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.IParserObject;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A node of the parsed model: an ordered list of tokens and child fragments. A fragment owns
 * the whitespace and comments after its last token, so the place right after a clause keyword
 * (for example "SELECT |") belongs to that clause.
 */
public class SQLFragment implements ISQLFragment
{
	private EnumFragmentType type;
	private SQLFragment parent;
	private final List<IParserObject> items = new ArrayList<IParserObject>();
	/** Position of a fragment that has no token yet. */
	private int emptyPosition;
	private List<ITokenDescriptor> tokenCache;

	protected ITokenDescriptor objectToken;
	protected ITokenDescriptor schemaToken;

	public SQLFragment(EnumFragmentType type)
	{
		this.type = type;
	}

	// ------------------------------------------------------------------ building

	public void setType(EnumFragmentType type)
	{
		this.type = type;
	}

	public void setEmptyPosition(int pos)
	{
		emptyPosition = pos;
	}

	public void addToken(Token token)
	{
		items.add(token);
		token.setParentFragment(this);
		invalidate();
	}

	public void addFragment(SQLFragment fragment)
	{
		items.add(fragment);
		fragment.parent = this;
		invalidate();
	}

	/** Puts wrapper where child was and makes child the wrapper's first item. */
	public void wrap(SQLFragment child, SQLFragment wrapper)
	{
		int i = items.indexOf(child);
		if (i < 0)
			throw new IllegalArgumentException("not a child");
		items.set(i, wrapper);
		wrapper.parent = this;
		wrapper.items.add(0, child);
		child.parent = wrapper;
		wrapper.invalidate();
	}

	/** Moves the child fragment from this fragment to the end of another one. */
	public void moveTo(SQLFragment child, SQLFragment target)
	{
		items.remove(child);
		invalidate();
		target.addFragment(child);
	}

	/** Puts a fragment first among the items. */
	public void insertFirst(SQLFragment child)
	{
		items.add(0, child);
		child.parent = this;
		invalidate();
	}

	/** Moves all items of another fragment (not in the tree) to the start of this one. */
	public void takeItemsOf(SQLFragment other)
	{
		int i = 0;
		for (IParserObject o : other.items)
		{
			items.add(i++, o);
			if (o instanceof SQLFragment)
				((SQLFragment) o).parent = this;
			else
				((Token) o).setParentFragment(this);
		}
		other.items.clear();
		invalidate();
	}

	/** Moves the positions of token-less fragments below this one by delta. */
	public void shiftEmptyPositions(int delta)
	{
		emptyPosition += delta;
		for (IParserObject o : items)
		{
			if (o instanceof SQLFragment)
				((SQLFragment) o).shiftEmptyPositions(delta);
		}
	}

	/** Removes a child fragment. */
	public void remove(SQLFragment child)
	{
		if (items.remove(child))
		{
			child.parent = null;
			invalidate();
		}
	}

	/** Puts the items of the child fragment in its place and drops the child. */
	public void unwrap(SQLFragment child)
	{
		int i = items.indexOf(child);
		if (i < 0)
			throw new IllegalArgumentException("not a child");
		items.remove(i);
		for (IParserObject o : child.items)
		{
			items.add(i++, o);
			if (o instanceof SQLFragment)
				((SQLFragment) o).parent = this;
			else
				((Token) o).setParentFragment(this);
		}
		child.items.clear();
		child.parent = null;
		invalidate();
	}

	public List<IParserObject> getItems()
	{
		return Collections.unmodifiableList(items);
	}

	public void setObject(ITokenDescriptor token)
	{
		objectToken = token;
	}

	public void setSchema(ITokenDescriptor token)
	{
		schemaToken = token;
	}

	private void invalidate()
	{
		for (SQLFragment f = this; f != null; f = f.parent)
			f.tokenCache = null;
	}

	// ------------------------------------------------------------------ tree

	@Override
	public EnumFragmentType getType()
	{
		return type;
	}

	@Override
	public ISQLFragment getParent()
	{
		return parent;
	}

	@Override
	public EnumParserObject getObjectType()
	{
		return EnumParserObject.FRAGMENT;
	}

	@Override
	public ISQLFragment[] getOwnedFragments()
	{
		List<ISQLFragment> list = new ArrayList<ISQLFragment>();
		for (IParserObject o : items)
		{
			if (o instanceof ISQLFragment)
				list.add((ISQLFragment) o);
		}
		return list.toArray(new ISQLFragment[list.size()]);
	}

	/** The direct children that are instances of the class. */
	protected <T> List<T> childrenOf(Class<T> cls)
	{
		List<T> list = new ArrayList<T>();
		for (IParserObject o : items)
		{
			if (cls.isInstance(o))
				list.add(cls.cast(o));
		}
		return list;
	}

	/** The first direct child of the type, or null. */
	protected SQLFragment child(EnumFragmentType t)
	{
		for (IParserObject o : items)
		{
			if (o instanceof SQLFragment && ((SQLFragment) o).getType() == t)
				return (SQLFragment) o;
		}
		return null;
	}

	@Override
	public ISQLFragment[] getFragments(EnumFragmentType t)
	{
		return getFragments(t, Integer.MAX_VALUE);
	}

	@Override
	public ISQLFragment[] getFragments(EnumFragmentType t, int depth)
	{
		List<ISQLFragment> list = new ArrayList<ISQLFragment>();
		collect(t, depth, list);
		return list.toArray(new ISQLFragment[list.size()]);
	}

	private void collect(EnumFragmentType t, int depth, List<ISQLFragment> list)
	{
		if (depth <= 0)
			return;
		for (IParserObject o : items)
		{
			if (o instanceof SQLFragment)
			{
				SQLFragment f = (SQLFragment) o;
				if (f.getType() == t)
					list.add(f);
				f.collect(t, depth - 1, list);
			}
		}
	}

	/** The first direct child of the type, or null. */
	@Override
	public ISQLFragment getFragment(EnumFragmentType t)
	{
		return child(t);
	}

	@Override
	public ISQLFragment getFragmentAtStreamPos(int pos)
	{
		for (IParserObject o : items)
		{
			if (o instanceof SQLFragment)
			{
				SQLFragment f = (SQLFragment) o;
				if (f.covers(pos))
				{
					ISQLFragment inner = f.getFragmentAtStreamPos(pos);
					return inner != null ? inner : f;
				}
			}
		}
		return null;
	}

	/** True when a token of the fragment (trailing whitespace included) holds the position. */
	public boolean covers(int pos)
	{
		List<ITokenDescriptor> tokens = tokens();
		if (tokens.isEmpty())
			return false;
		return pos >= tokens.get(0).getStreamPosition() && pos < getSpanEnd();
	}

	/** From the start up to the end of the trailing whitespace, both included. */
	@Override
	public boolean containsStreamPosition(int pos)
	{
		return pos >= getStart() && pos <= getSpanEnd();
	}

	// ------------------------------------------------------------------ tokens

	/** A new ArrayList on each call (callers cast it to ArrayList). */
	@Override
	public List<ITokenDescriptor> getTokens()
	{
		return new ArrayList<ITokenDescriptor>(tokens());
	}

	private List<ITokenDescriptor> tokens()
	{
		if (tokenCache == null)
		{
			List<ITokenDescriptor> list = new ArrayList<ITokenDescriptor>();
			flatten(list);
			tokenCache = Collections.unmodifiableList(list);
		}
		return tokenCache;
	}

	private void flatten(List<ITokenDescriptor> list)
	{
		for (IParserObject o : items)
		{
			if (o instanceof ITokenDescriptor)
				list.add((ITokenDescriptor) o);
			else
				((SQLFragment) o).flatten(list);
		}
	}

	/** The tokens owned directly by this fragment, not by a child. */
	public List<Token> getOwnTokens()
	{
		return childrenOf(Token.class);
	}

	@Override
	public ITokenDescriptor getTokenAtIndex(int index)
	{
		List<ITokenDescriptor> tokens = tokens();
		return index >= 0 && index < tokens.size() ? tokens.get(index) : null;
	}

	@Override
	public ITokenDescriptor getTokenAtPos(int pos)
	{
		for (ITokenDescriptor t : tokens())
		{
			if (pos >= t.getStreamPosition() && pos < t.getStreamPosition() + t.getLength())
				return t;
		}
		return null;
	}

	@Override
	public ITokenDescriptor getLastToken()
	{
		List<ITokenDescriptor> tokens = tokens();
		for (int i = tokens.size() - 1; i >= 0; i--)
		{
			if (!isHidden(tokens.get(i)))
				return tokens.get(i);
		}
		return null;
	}

	/** The first token that is neither whitespace nor comment, or null. */
	public ITokenDescriptor getFirstToken()
	{
		for (ITokenDescriptor t : tokens())
		{
			if (!isHidden(t))
				return t;
		}
		return null;
	}

	@Override
	public ITokenDescriptor getTokenByTokenClassAndValue(EnumTokenClass tokenClass, String value)
	{
		for (ITokenDescriptor t : tokens())
		{
			if (t.getTokenClass() == tokenClass && t.getValue() != null && t.getValue().equalsIgnoreCase(value))
				return t;
		}
		return null;
	}

	@Override
	public String getTokenByTypeValue(EnumSQLTypes sqlType)
	{
		for (ITokenDescriptor t : tokens())
		{
			if (t.getTokenType() == sqlType)
				return t.getValue();
		}
		return null;
	}

	@Override
	public ITokenDescriptor getObject()
	{
		return objectToken;
	}

	@Override
	public ITokenDescriptor getSchema()
	{
		return schemaToken;
	}

	static boolean isHidden(ITokenDescriptor t)
	{
		EnumTokenClass c = t.getTokenClass();
		return c == EnumTokenClass.WS || c == EnumTokenClass.SINGLE_LINE_COMMENT || c == EnumTokenClass.MULTI_LINE_COMMENT;
	}

	// ------------------------------------------------------------------ text and positions

	@Override
	public String getSQL()
	{
		StringBuilder sb = new StringBuilder();
		List<ITokenDescriptor> tokens = tokens();
		int first = -1;
		int last = -1;
		for (int i = 0; i < tokens.size(); i++)
		{
			if (!isHidden(tokens.get(i)))
			{
				if (first < 0)
					first = i;
				last = i;
			}
		}
		for (int i = first; first >= 0 && i <= last; i++)
			sb.append(tokens.get(i).getValue());
		return sb.toString();
	}

	@Override
	public int getStart()
	{
		List<ITokenDescriptor> tokens = tokens();
		return tokens.isEmpty() ? emptyPosition : tokens.get(0).getStreamPosition();
	}

	@Override
	public int getSQLStart()
	{
		ITokenDescriptor t = getFirstToken();
		return t == null ? getStart() : t.getStreamPosition();
	}

	@Override
	public int getEnd()
	{
		ITokenDescriptor t = getLastToken();
		return t == null ? getSQLStart() : t.getStreamPosition() + t.getLength();
	}

	@Override
	public int getSQLLength()
	{
		return getEnd() - getSQLStart();
	}

	/** End of the last token, trailing whitespace and comments included. */
	public int getSpanEnd()
	{
		List<ITokenDescriptor> tokens = tokens();
		if (tokens.isEmpty())
			return emptyPosition;
		ITokenDescriptor t = tokens.get(tokens.size() - 1);
		return t.getStreamPosition() + t.getLength();
	}

	@Override
	public String toString()
	{
		return type + "[" + getSQL() + "]";
	}

	/** The tree below this fragment, one fragment a line, for debugging. */
	public String dump()
	{
		StringBuilder sb = new StringBuilder();
		dump(sb, 0);
		return sb.toString();
	}

	private void dump(StringBuilder sb, int depth)
	{
		for (int i = 0; i < depth; i++)
			sb.append("  ");
		sb.append(type).append(" @").append(getSQLStart()).append(": ");
		for (IParserObject o : items)
		{
			if (o instanceof ITokenDescriptor && !isHidden((ITokenDescriptor) o))
			{
				ITokenDescriptor t = (ITokenDescriptor) o;
				sb.append(t.getValue());
				if (t.getTokenType() != null)
					sb.append('<').append(t.getTokenType()).append('>');
				sb.append(' ');
			}
			else if (o instanceof SQLFragment)
				sb.append("{").append(((SQLFragment) o).getType()).append("} ");
		}
		sb.append('\n');
		for (IParserObject o : items)
		{
			if (o instanceof SQLFragment)
				((SQLFragment) o).dump(sb, depth + 1);
		}
	}
}
