/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.infrastructure;

/**
 * Lexical class of a token: a keyword, any other token, whitespace or a comment.
 */
public enum EnumTokenClass
{
	KEYWORD,
	TOKEN,
	WS,
	SINGLE_LINE_COMMENT,
	MULTI_LINE_COMMENT
}
