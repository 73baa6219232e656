/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import com.lanronia.sql.model.impl.SQLFragment;
import com.lanronia.sql.model.impl.Token;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;

/**
 * Token cursor and fragment stack of the parser. Consumed tokens go to the current fragment,
 * together with the whitespace and comments that follow them.
 */
abstract class ParserBase
{
	protected final EnumParserVersion version;
	protected final List<Token> toks;
	/** Index of the next token not yet attached to a fragment. */
	protected int pos;
	protected SQLFragment cur;
	private final Deque<SQLFragment> stack = new ArrayDeque<SQLFragment>();

	ParserBase(List<Token> toks, EnumParserVersion version)
	{
		this.toks = toks;
		this.version = version;
	}

	// ------------------------------------------------------------------ look-ahead

	/** The k-th (from 0) token ahead that is neither whitespace nor comment, or null. */
	protected Token la(int k)
	{
		int i = pos;
		while (i < toks.size())
		{
			Token t = toks.get(i);
			if (!t.isHidden())
			{
				if (k == 0)
					return t;
				k--;
			}
			i++;
		}
		return null;
	}

	protected boolean atEnd()
	{
		return la(0) == null;
	}

	protected static boolean isWord(Token t)
	{
		return t != null && (t.getType() == TokenTypes.IDENTIFIER || t.getType() == TokenTypes.RESERVED_KEYWORD
				|| t.getType() == TokenTypes.NONRESERVED_KEYWORD);
	}

	/** True when the k-th token ahead is the word, ignoring case. */
	protected boolean is(int k, String word)
	{
		Token t = la(k);
		return isWord(t) && t.getValue().equalsIgnoreCase(word);
	}

	protected boolean is(String word)
	{
		return is(0, word);
	}

	protected boolean isAny(String... words)
	{
		for (String w : words)
		{
			if (is(0, w))
				return true;
		}
		return false;
	}

	protected boolean isType(int k, int type)
	{
		Token t = la(k);
		return t != null && t.getType() == type;
	}

	protected boolean isType(int type)
	{
		return isType(0, type);
	}

	/** A token that can name an object: an identifier or a quoted name, not a reserved word. */
	protected static boolean isName(Token t)
	{
		return t != null && (t.getType() == TokenTypes.IDENTIFIER || t.getType() == TokenTypes.QUOTED_IDENTIFIER
				|| t.getType() == TokenTypes.NONRESERVED_KEYWORD);
	}

	protected boolean isName(int k)
	{
		return isName(la(k));
	}

	// ------------------------------------------------------------------ consuming

	/** Attaches the next token and the hidden tokens after it to the current fragment. */
	protected Token consume()
	{
		while (pos < toks.size() && toks.get(pos).isHidden())
			cur.addToken(toks.get(pos++));
		if (pos >= toks.size())
			return null;
		Token t = toks.get(pos++);
		cur.addToken(t);
		attachHidden();
		return t;
	}

	/** Attaches the hidden tokens that come next to the current fragment. */
	protected void attachHidden()
	{
		while (pos < toks.size() && toks.get(pos).isHidden())
			cur.addToken(toks.get(pos++));
	}

	/** Consumes the next token as a keyword. */
	protected Token keyword()
	{
		Token t = consume();
		if (t != null && t.getType() != TokenTypes.RESERVED_KEYWORD)
		{
			t.setType(TokenTypes.NONRESERVED_KEYWORD);
			t.setTokenClass(EnumTokenClass.KEYWORD);
		}
		return t;
	}

	/** Consumes the word as a keyword when it comes next. */
	protected boolean accept(String word)
	{
		if (is(word))
		{
			keyword();
			return true;
		}
		return false;
	}

	/** Consumes a token of the type when it comes next. */
	protected Token acceptType(int type)
	{
		return isType(type) ? consume() : null;
	}

	/** Consumes a name and gives it a role. */
	protected Token name(EnumSQLTypes role)
	{
		Token t = consume();
		if (t != null)
		{
			if (t.getType() == TokenTypes.NONRESERVED_KEYWORD)
			{
				t.setType(TokenTypes.IDENTIFIER);
				t.setTokenClass(EnumTokenClass.TOKEN);
			}
			t.setTokenType(role);
		}
		return t;
	}

	// ------------------------------------------------------------------ fragments

	protected int nextPosition()
	{
		Token t = la(0);
		if (t != null)
			return t.getStreamPosition();
		return toks.isEmpty() ? 0 : toks.get(toks.size() - 1).getEndPosition();
	}

	protected <T extends SQLFragment> T open(T f)
	{
		f.setEmptyPosition(nextPosition());
		cur.addFragment(f);
		stack.push(cur);
		cur = f;
		return f;
	}

	/** Makes a fragment that is already in the tree the current one; close() leaves it. */
	protected void enter(SQLFragment f)
	{
		stack.push(cur);
		cur = f;
	}

	protected void close()
	{
		cur = stack.pop();
	}

	/** Closes the current fragment and drops it when it got no token. */
	protected void closeOrDrop()
	{
		SQLFragment f = cur;
		close();
		if (f.getTokens().isEmpty())
			cur.remove(f);
	}

	protected void setRoot(SQLFragment root)
	{
		stack.clear();
		cur = root;
	}

	protected int depth()
	{
		return stack.size();
	}
}
