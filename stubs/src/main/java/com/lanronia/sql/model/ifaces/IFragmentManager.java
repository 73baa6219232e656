/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.ifaces;

import com.lanronia.sql.model.infrastructure.EnumParserVersion;

/**
 * The result of a parse: the statements of the text, in order.
 */
public interface IFragmentManager
{
	EnumParserVersion getParserType();

	IStatementContainer getStatement(int index);

	int getStatementCount();
}
