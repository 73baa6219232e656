/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parser;

import java.util.List;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.impl.SQLCommand;
import com.lanronia.sql.model.impl.SQLFragment;
import com.lanronia.sql.model.impl.Token;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * Reads a script statement by statement.
 */
class StatementParser extends Parser
{
	StatementParser(List<Token> toks, EnumParserVersion version)
	{
		super(toks, version);
	}

	FragmentManager parseScript(String text)
	{
		FragmentManager fm = new FragmentManager(version, text);
		SQLFragment root = new SQLFragment(EnumFragmentType.UNKNOWN);
		setRoot(root);
		SQLCommand last = null;
		while (pos < toks.size())
		{
			if (atEnd())
			{
				// only whitespace and comments are left
				if (last == null)
					break;
				enter(last);
				attachHidden();
				close();
				break;
			}
			SQLCommand cmd = open(new SQLCommand());
			if (last == null)
			{
				// leading whitespace and comments belong to the first statement
				attachHidden();
			}
			parseStatementIn(cmd);
			close();
			fm.add(cmd);
			last = cmd;
		}
		for (SQLCommand cmd : fm.getStatements())
		{
			root.remove(cmd);
			List<ITokenDescriptor> tokens = cmd.getTokens();
			int base = tokens.isEmpty() ? 0 : tokens.get(0).getStreamPosition();
			cmd.setTextOffset(base);
			for (ITokenDescriptor t : tokens)
				((Token) t).setStreamPosition(t.getStreamPosition() - base);
		}
		return fm;
	}

	/** One statement, its junk up to the end, and the ";" or GO that ends it. */
	private void parseStatementIn(SQLCommand cmd)
	{
		int before = pos;
		ISQLFragment st = parseStatement();
		if (st != null)
		{
			enter((SQLFragment) st);
			skipJunk();
			close();
		}
		if (pos == before && !isType(TokenTypes.SEMICOLON))
		{
			// nothing was read: keep the statement as UNKNOWN up to its end
			open(new SQLFragment(EnumFragmentType.UNKNOWN));
			consume();
			skipJunk();
			close();
		}
		if (isType(TokenTypes.SEMICOLON))
			consume();
		else if (is("GO") && version.isTransactSql())
			keyword();
	}

	/** Consumes tokens up to ";", the end, or the start of another statement. */
	protected void skipJunk()
	{
		int level = 0;
		while (!atEnd())
		{
			if (level == 0 && (isType(TokenTypes.SEMICOLON) || isStatementStart(0)))
				break;
			if (isType(TokenTypes.LPAREN))
				level++;
			else if (isType(TokenTypes.RPAREN) && level > 0)
				level--;
			consume();
		}
	}

	/** The statement that starts at the next token, or null. */
	protected ISQLFragment parseStatement()
	{
		if (is("SELECT") || isSubqueryAhead() || (is("WITH") && isWithQuery()))
			return parseSelect();
		return null;
	}

	/** WITH ... followed by a query (not by INSERT, UPDATE, DELETE or MERGE). */
	private boolean isWithQuery()
	{
		int level = 0;
		for (int k = 1; la(k) != null; k++)
		{
			Token t = la(k);
			if (t.getType() == TokenTypes.LPAREN)
				level++;
			else if (t.getType() == TokenTypes.RPAREN)
				level--;
			else if (level == 0 && isWord(t))
			{
				String w = t.getValue().toUpperCase();
				if (w.equals("SELECT"))
					return true;
				if (w.equals("INSERT") || w.equals("UPDATE") || w.equals("DELETE") || w.equals("MERGE"))
					return false;
			}
			else if (t.getType() == TokenTypes.SEMICOLON)
				break;
		}
		return true;
	}
}
