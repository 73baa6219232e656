/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.utils;

import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parser.TokenTypes;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * Questions about single tokens. Every method answers false for null.
 */
public final class TokenUtils
{
	private TokenUtils()
	{
	}

	public static boolean isWS(ITokenDescriptor token)
	{
		return token != null && token.getTokenClass() == EnumTokenClass.WS;
	}

	public static boolean isComment(ITokenDescriptor token)
	{
		return token != null && (token.getTokenClass() == EnumTokenClass.SINGLE_LINE_COMMENT
				|| token.getTokenClass() == EnumTokenClass.MULTI_LINE_COMMENT);
	}

	/**
	 * Operators: arithmetic, comparison, concatenation and "=".
	 */
	public static boolean isOperator(ITokenDescriptor token)
	{
		return token != null && (token.getType() == TokenTypes.OPERATOR
				|| token.getType() == TokenTypes.EQ || token.getType() == TokenTypes.STAR);
	}

	/**
	 * True for a token that separates words and so is no part of a name being typed: whitespace,
	 * comma, parentheses, semicolon and operators. A dot is not a delimiter: it joins the parts of
	 * a qualified name.
	 */
	public static boolean isDelimiter(ITokenDescriptor token)
	{
		if (token == null)
			return false;
		switch (token.getType())
		{
			case TokenTypes.WS:
			case TokenTypes.COMMA:
			case TokenTypes.LPAREN:
			case TokenTypes.RPAREN:
			case TokenTypes.SEMICOLON:
				return true;
			default:
				return isOperator(token);
		}
	}

	/**
	 * True for a delimited name whose closing delimiter has not been typed yet: "Emp, [Emp or `Emp.
	 */
	public static boolean isDelimitedAndUnterminated(ITokenDescriptor token)
	{
		if (token == null || token.getType() != TokenTypes.QUOTED_IDENTIFIER)
			return false;
		String v = token.getValue();
		if (v == null || v.isEmpty())
			return false;
		char open = v.charAt(0);
		char close = open == '[' ? ']' : open;
		if (v.length() == 1)
			return true;
		// a doubled closing delimiter inside the name is an escaped one
		int i = 1;
		while (i < v.length())
		{
			if (v.charAt(i) == close)
			{
				if (i + 1 < v.length() && v.charAt(i + 1) == close)
				{
					i += 2;
					continue;
				}
				return i != v.length() - 1;
			}
			i++;
		}
		return true;
	}
}
