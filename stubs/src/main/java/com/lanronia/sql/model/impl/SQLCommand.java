/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.ifaces.IStatementContainer;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * A SQLCOMMAND container: holds one statement. A top-level container also knows where its
 * statement starts in the parsed text: stream positions inside it count from there.
 */
public class SQLCommand extends SQLFragment implements IStatementContainer
{
	private int textOffset;

	public SQLCommand()
	{
		super(EnumFragmentType.SQLCOMMAND);
	}

	@Override
	public ISQLFragment getStatement()
	{
		ISQLFragment[] owned = getOwnedFragments();
		return owned.length == 0 ? null : owned[0];
	}

	/** Offset in the parsed text of stream position 0 of this statement. */
	public int getTextOffset()
	{
		return textOffset;
	}

	public void setTextOffset(int textOffset)
	{
		this.textOffset = textOffset;
	}
}
