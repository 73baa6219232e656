/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.model.ifaces.IStatementContainer;
import com.lanronia.sql.model.impl.SQLCommand;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;

/**
 * The statements of a parsed text, in text order, and the dialect they were parsed with.
 */
public class FragmentManager implements IFragmentManager
{
	private final EnumParserVersion version;
	private final String text;
	private final List<SQLCommand> statements = new ArrayList<SQLCommand>();

	FragmentManager(EnumParserVersion version, String text)
	{
		this.version = version;
		this.text = text;
	}

	void add(SQLCommand command)
	{
		statements.add(command);
	}

	@Override
	public EnumParserVersion getParserType()
	{
		return version;
	}

	@Override
	public IStatementContainer getStatement(int index)
	{
		return index >= 0 && index < statements.size() ? statements.get(index) : null;
	}

	@Override
	public int getStatementCount()
	{
		return statements.size();
	}

	public List<SQLCommand> getStatements()
	{
		return Collections.unmodifiableList(statements);
	}

	/** The parsed text. */
	public String getText()
	{
		return text;
	}

	/**
	 * The statement at an offset of the parsed text: the last one starting at or before it (so a
	 * caret in the whitespace after a statement belongs to that statement), or null when there
	 * are no statements.
	 */
	public SQLCommand getStatementAtOffset(int offset)
	{
		SQLCommand found = statements.isEmpty() ? null : statements.get(0);
		for (SQLCommand c : statements)
		{
			if (c.getTextOffset() <= offset)
				found = c;
		}
		return found;
	}
}
