/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.lanronia.sql.model.impl.Token;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;

/**
 * Splits SQL text into tokens, whitespace and comments included. Nothing is ever rejected: an
 * unterminated string, quoted name or comment runs to the end of the text, and an unknown
 * character becomes a token of its own.
 */
public class Lexer
{
	/**
	 * Words that never name an object. Every other word is an identifier until the parser reads
	 * it as a keyword where the grammar expects one.
	 */
	static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
			"SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "BY", "UNION", "INTERSECT",
			"EXCEPT", "MINUS", "ALL", "DISTINCT", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT",
			"FULL", "OUTER", "CROSS", "NATURAL", "USING", "INSERT", "INTO", "VALUES", "UPDATE",
			"SET", "DELETE", "MERGE", "WHEN", "THEN", "ELSE", "END", "CASE", "AND", "OR", "NOT",
			"NULL", "IS", "IN", "BETWEEN", "LIKE", "EXISTS", "WITH", "CREATE", "ALTER", "DROP",
			"TABLE", "CALL", "EXEC", "EXECUTE", "BEGIN", "DECLARE", "IF", "WHILE", "LOOP", "FOR",
			"RETURN", "UNIQUE", "ANY", "SOME", "ESCAPE", "PROCEDURE", "FUNCTION", "TRIGGER",
			"VIEW", "OF", "DEFAULT", "TRUE", "FALSE", "ELSIF", "ELSEIF", "FOREIGN", "PRIMARY",
			"REFERENCES", "CONSTRAINT", "OVER", "PARTITION"));

	private final String text;
	private final EnumParserVersion version;
	private int p;

	public Lexer(String text, EnumParserVersion version)
	{
		this.text = text == null ? "" : text;
		this.version = version;
	}

	public static boolean isReserved(String word)
	{
		return RESERVED.contains(word.toUpperCase());
	}

	/** All tokens of the text, with positions counted from the start of the text. */
	public List<Token> tokenize()
	{
		List<Token> list = new ArrayList<Token>();
		p = 0;
		int n = text.length();
		while (p < n)
		{
			int start = p;
			char c = text.charAt(p);
			char c1 = p + 1 < n ? text.charAt(p + 1) : '\0';
			if (Character.isWhitespace(c))
			{
				while (p < n && Character.isWhitespace(text.charAt(p)))
					p++;
				list.add(token(TokenTypes.WS, EnumTokenClass.WS, start));
			}
			else if ((c == '-' && c1 == '-') || (c == '#' && version.isMySql()))
			{
				while (p < n && text.charAt(p) != '\n' && text.charAt(p) != '\r')
					p++;
				list.add(token(TokenTypes.SINGLE_LINE_COMMENT, EnumTokenClass.SINGLE_LINE_COMMENT, start));
			}
			else if (c == '/' && c1 == '*')
			{
				int end = text.indexOf("*/", p + 2);
				p = end < 0 ? n : end + 2;
				list.add(token(TokenTypes.MULTI_LINE_COMMENT, EnumTokenClass.MULTI_LINE_COMMENT, start));
			}
			else if ((c == 'N' || c == 'n') && c1 == '\'')
			{
				p++;
				quoted('\'');
				list.add(token(TokenTypes.NATIONAL_STRING_LITERAL, EnumTokenClass.TOKEN, start));
			}
			else if ((c == 'E' || c == 'e' || c == 'X' || c == 'x' || c == 'B' || c == 'b') && c1 == '\'')
			{
				p++;
				quoted('\'');
				list.add(token(TokenTypes.STRING_LITERAL, EnumTokenClass.TOKEN, start));
			}
			else if (c == '\'')
			{
				quoted('\'');
				list.add(token(TokenTypes.STRING_LITERAL, EnumTokenClass.TOKEN, start));
			}
			else if (c == '"')
			{
				quoted('"');
				// MySQL reads "..." as a string
				list.add(token(version.isMySql() ? TokenTypes.STRING_LITERAL : TokenTypes.QUOTED_IDENTIFIER,
						EnumTokenClass.TOKEN, start));
			}
			else if (c == '`' && version.isMySql())
			{
				quoted('`');
				list.add(token(TokenTypes.QUOTED_IDENTIFIER, EnumTokenClass.TOKEN, start));
			}
			else if (c == '[' && version.isTransactSql())
			{
				quoted(']');
				list.add(token(TokenTypes.QUOTED_IDENTIFIER, EnumTokenClass.TOKEN, start));
			}
			else if (Character.isDigit(c) || (c == '.' && Character.isDigit(c1)))
			{
				boolean decimal = number();
				list.add(token(decimal ? TokenTypes.DECIMAL_LITERAL : TokenTypes.INTEGER_LITERAL, EnumTokenClass.TOKEN, start));
			}
			else if (isWordStart(c))
			{
				p++;
				while (p < n && isWordPart(text.charAt(p)))
					p++;
				String word = text.substring(start, p);
				if (isReserved(word))
					list.add(token(TokenTypes.RESERVED_KEYWORD, EnumTokenClass.KEYWORD, start));
				else
					list.add(token(TokenTypes.IDENTIFIER, EnumTokenClass.TOKEN, start));
			}
			else if (c == '@' && (version.isTransactSql() || version.isMySql()))
			{
				p++;
				while (p < n && (isWordPart(text.charAt(p)) || text.charAt(p) == '@'))
					p++;
				list.add(token(TokenTypes.VARIABLE, EnumTokenClass.TOKEN, start));
			}
			else if (c == ':' && isWordStart(c1) && !(start > 0 && text.charAt(start - 1) == ':'))
			{
				p++;
				while (p < n && isWordPart(text.charAt(p)))
					p++;
				list.add(token(TokenTypes.VARIABLE, EnumTokenClass.TOKEN, start));
			}
			else if (c == '$' && (c1 == '$' || Character.isLetter(c1)) && dollarQuote())
			{
				list.add(token(TokenTypes.STRING_LITERAL, EnumTokenClass.TOKEN, start));
			}
			else if (c == '?' || (c == '$' && Character.isDigit(c1)))
			{
				p++;
				while (p < n && Character.isDigit(text.charAt(p)))
					p++;
				list.add(token(TokenTypes.VARIABLE, EnumTokenClass.TOKEN, start));
			}
			else
			{
				list.add(punctuation(start, c, c1));
			}
		}
		return list;
	}

	private Token punctuation(int start, char c, char c1)
	{
		String two = "" + c + c1;
		switch (two)
		{
			case "<=":
			case ">=":
			case "<>":
			case "!=":
			case "||":
			case "::":
			case ":=":
			case "=>":
			case "**":
			case "^=":
				p += 2;
				return token(TokenTypes.OPERATOR, EnumTokenClass.TOKEN, start);
			default:
				break;
		}
		p++;
		switch (c)
		{
			case ',':
				return token(TokenTypes.COMMA, EnumTokenClass.TOKEN, start);
			case '(':
				return token(TokenTypes.LPAREN, EnumTokenClass.TOKEN, start);
			case ')':
				return token(TokenTypes.RPAREN, EnumTokenClass.TOKEN, start);
			case ';':
				return token(TokenTypes.SEMICOLON, EnumTokenClass.TOKEN, start);
			case '.':
				return token(TokenTypes.DOT, EnumTokenClass.TOKEN, start);
			case '@':
				return token(TokenTypes.AT, EnumTokenClass.TOKEN, start);
			case '=':
				return token(TokenTypes.EQ, EnumTokenClass.TOKEN, start);
			case '*':
				return token(TokenTypes.STAR, EnumTokenClass.TOKEN, start);
			case '<':
			case '>':
			case '+':
			case '-':
			case '/':
			case '%':
			case '!':
			case '~':
			case '&':
			case '|':
			case '^':
				return token(TokenTypes.OPERATOR, EnumTokenClass.TOKEN, start);
			default:
				return token(TokenTypes.OTHER, EnumTokenClass.TOKEN, start);
		}
	}

	private Token token(int type, EnumTokenClass cls, int start)
	{
		return new Token(type, cls, text.substring(start, p), start);
	}

	/** From the opening quote at p through the closing one; a doubled closing quote is escaped. */
	private void quoted(char close)
	{
		int n = text.length();
		p++;
		while (p < n)
		{
			char c = text.charAt(p);
			if (c == close)
			{
				if (p + 1 < n && text.charAt(p + 1) == close)
				{
					p += 2;
					continue;
				}
				p++;
				return;
			}
			if (c == '\\' && close == '\'' && version.isMySql() && p + 1 < n)
				p++;
			p++;
		}
	}

	/** A PostgreSQL dollar-quoted string $tag$...$tag$ starting at p; false when it is none. */
	private boolean dollarQuote()
	{
		int n = text.length();
		int q = p + 1;
		while (q < n && (Character.isLetterOrDigit(text.charAt(q)) || text.charAt(q) == '_'))
			q++;
		if (q >= n || text.charAt(q) != '$' || !version.isPostgreSql())
			return false;
		String tag = text.substring(p, q + 1);
		int end = text.indexOf(tag, q + 1);
		p = end < 0 ? n : end + tag.length();
		return true;
	}

	private boolean number()
	{
		int n = text.length();
		boolean decimal = false;
		while (p < n && Character.isDigit(text.charAt(p)))
			p++;
		if (p < n && text.charAt(p) == '.' && (p + 1 >= n || text.charAt(p + 1) != '.'))
		{
			decimal = true;
			p++;
			while (p < n && Character.isDigit(text.charAt(p)))
				p++;
		}
		if (p < n && (text.charAt(p) == 'e' || text.charAt(p) == 'E'))
		{
			int q = p + 1;
			if (q < n && (text.charAt(q) == '+' || text.charAt(q) == '-'))
				q++;
			if (q < n && Character.isDigit(text.charAt(q)))
			{
				decimal = true;
				p = q;
				while (p < n && Character.isDigit(text.charAt(p)))
					p++;
			}
		}
		return decimal;
	}

	private boolean isWordStart(char c)
	{
		return Character.isLetter(c) || c == '_' || (c == '#' && version.isTransactSql());
	}

	private static boolean isWordPart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
