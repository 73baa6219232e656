/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parser;

import com.lanronia.sql.model.commands.ifaces.dml.IDMLStatement;
import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.ifaces.IStatementContainer;
import com.lanronia.sql.model.impl.SQLCommand;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * Entry point of the parser stand-in.
 * <p>
 * {@link #parse(String, EnumParserVersion)} turns SQL text into an {@link IFragmentManager}: one
 * SQLCOMMAND container ({@link IStatementContainer}) a statement, whose getStatement() is the
 * statement fragment. Stream positions of tokens and fragments count from the start of their
 * statement; {@link #getStatementOffset(IStatementContainer)} gives that start in the text.
 * <p>
 * For a caret at a text offset: the statement is {@link #getStatementAt(IFragmentManager, int)},
 * the offset in the statement is the text offset minus the statement offset, the token at the
 * caret is {@link #getTokenAtCaret(ISQLFragment, int)} (the token that ends at or holds the
 * character before the caret) and the fragment at the caret is
 * {@link #getFragmentAtCaret(ISQLFragment, int)} (the innermost fragment that owns that token).
 */
public final class SQLParser
{
	private SQLParser()
	{
	}

	public static IFragmentManager parse(String sql, EnumParserVersion version)
	{
		String text = sql == null ? "" : sql;
		EnumParserVersion v = version == null ? EnumParserVersion.ORACLE_816 : version;
		StatementParser parser = new StatementParser(new Lexer(text, v).tokenize(), v);
		return parser.parseScript(text);
	}

	/** The statement container holding the text offset, or null when the text has none. */
	public static IStatementContainer getStatementAt(IFragmentManager manager, int offset)
	{
		return ((FragmentManager) manager).getStatementAtOffset(offset);
	}

	/** Where the statement's stream position 0 lies in the parsed text. */
	public static int getStatementOffset(IStatementContainer container)
	{
		return ((SQLCommand) container).getTextOffset();
	}

	/**
	 * The token at the caret: the one holding the character before the caret; at the start of
	 * the statement the one holding the caret. Null when the statement has no token there.
	 */
	public static ITokenDescriptor getTokenAtCaret(ISQLFragment statement, int offsetInStatement)
	{
		ISQLFragment root = statement.getParent() != null ? statement.getParent() : statement;
		ITokenDescriptor t = offsetInStatement > 0 ? root.getTokenAtPos(offsetInStatement - 1) : null;
		if (t == null)
			t = root.getTokenAtPos(offsetInStatement);
		if (t == null && !root.getTokens().isEmpty() && offsetInStatement > 0)
		{
			// a caret past the end of the statement's text: its last token
			t = root.getTokens().get(root.getTokens().size() - 1);
		}
		return t;
	}

	/**
	 * The statement a fragment belongs to for analysis: its nearest enclosing query or DML
	 * statement (a subquery for a caret inside one), else the top statement of its container.
	 */
	public static ISQLFragment getEnclosingStatement(ISQLFragment fragment)
	{
		ISQLFragment top = null;
		for (ISQLFragment f = fragment; f != null; f = f.getParent())
		{
			if (f instanceof IDMLStatement)
				return f;
			if (f.getParent() instanceof IStatementContainer)
				top = f;
		}
		return top != null ? top : fragment;
	}

	/** The innermost fragment owning the token at the caret, or the statement. */
	public static ISQLFragment getFragmentAtCaret(ISQLFragment statement, int offsetInStatement)
	{
		ITokenDescriptor t = getTokenAtCaret(statement, offsetInStatement);
		if (t == null || t.getParentFragment() == null || t.getParentFragment() instanceof IStatementContainer)
			return statement;
		return t.getParentFragment();
	}
}
