/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parsingframework.ifaces;

/**
 * Anything the parser produces: a token or a fragment.
 */
public interface IParserObject
{
	enum EnumParserObject
	{
		TOKEN,
		FRAGMENT
	}

	EnumParserObject getObjectType();
}
