/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parser;

/**
 * The lexical type codes of ITokenDescriptor.getType(). The numbers are the ones this project's
 * callers test: 35 comma, 36 closing parenthesis, 38 opening parenthesis, 39 dot, 51 "=",
 * 21/23 string literals, 11 identifier, above 131 word-like tokens that may name objects.
 */
public final class TokenTypes
{
	private TokenTypes()
	{
	}

	public static final int WS = 4;
	public static final int SINGLE_LINE_COMMENT = 5;
	public static final int MULTI_LINE_COMMENT = 6;
	/** + - / % || < > <= >= <> != ! ~ & | ^ :: */
	public static final int OPERATOR = 7;
	public static final int STAR = 8;
	public static final int SEMICOLON = 10;
	public static final int IDENTIFIER = 11;
	/** @name, @@name, :name, ? */
	public static final int VARIABLE = 13;
	public static final int STRING_LITERAL = 21;
	/** N'...' */
	public static final int NATIONAL_STRING_LITERAL = 23;
	public static final int INTEGER_LITERAL = 30;
	public static final int DECIMAL_LITERAL = 31;
	public static final int COMMA = 35;
	public static final int RPAREN = 36;
	public static final int LPAREN = 38;
	public static final int DOT = 39;
	/** The "@" of a database link. */
	public static final int AT = 40;
	public static final int EQ = 51;
	public static final int RESERVED_KEYWORD = 100;
	/** A word the parser read as a keyword though it may also name an object. */
	public static final int NONRESERVED_KEYWORD = 132;
	/** "name", [name] or `name`. */
	public static final int QUOTED_IDENTIFIER = 133;
	/** Any other character. */
	public static final int OTHER = 200;
}
