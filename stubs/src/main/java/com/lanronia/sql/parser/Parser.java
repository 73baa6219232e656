/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.lanronia.sql.model.impl.ChainedQueriesClause;
import com.lanronia.sql.model.impl.ColumnName;
import com.lanronia.sql.model.impl.ColumnNameList;
import com.lanronia.sql.model.impl.CommonTableExpression;
import com.lanronia.sql.model.impl.DMLColumn;
import com.lanronia.sql.model.impl.FromClause;
import com.lanronia.sql.model.impl.GroupByClause;
import com.lanronia.sql.model.impl.GroupByColumn;
import com.lanronia.sql.model.impl.JoinClause;
import com.lanronia.sql.model.impl.OrderByClause;
import com.lanronia.sql.model.impl.SQLCommand;
import com.lanronia.sql.model.impl.SQLFragment;
import com.lanronia.sql.model.impl.SelectClause;
import com.lanronia.sql.model.impl.SelectColumn;
import com.lanronia.sql.model.impl.SelectPreamble;
import com.lanronia.sql.model.impl.SelectStatement;
import com.lanronia.sql.model.impl.TableReference;
import com.lanronia.sql.model.impl.Token;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;

/**
 * A tolerant recursive-descent parser: it reads what it recognises and keeps every other token
 * in the fragment where it stands, so that text still being typed gives the fragments expected
 * at the caret. This part reads queries and expressions; StatementParser adds the other
 * statements.
 */
class Parser extends ParserBase
{
	/** Non-reserved words that start a clause, so they are never read as an alias. */
	static final Set<String> CLAUSE_WORDS = new HashSet<String>(Arrays.asList(
			"CONNECT", "START", "PLAN", "ROWS", "LIMIT", "OFFSET", "FETCH", "WINDOW", "OUTPUT",
			"RETURNING", "COMPUTE", "OPTION", "LATERAL", "APPLY", "STRAIGHT_JOIN", "TOP", "PIVOT",
			"UNPIVOT", "TABLESAMPLE", "LOCK", "NOCYCLE", "GO", "PRINT", "TRUNCATE", "USE",
			"RAISERROR", "COLLECT", "BULK", "KEY", "DUPLICATE", "MATCHED", "THEN", "OPEN", "CLOSE",
			"COMMIT", "ROLLBACK", "GRANT", "REVOKE", "IGNORE", "LOW_PRIORITY", "DELAYED",
			"HIGH_PRIORITY", "QUICK", "NOWAIT", "SKIP", "READ", "ONLY", "NULLS", "ASC", "DESC",
			"SETS", "ROLLUP", "CUBE", "TIES", "PERCENT", "SIBLINGS", "REJECT"));

	/** Functions read as BUILTINFUNCTION when called without a qualifier. */
	static final Set<String> BUILTINS = new HashSet<String>(Arrays.asList(
			"COUNT", "COUNT_BIG", "SUM", "AVG", "MIN", "MAX", "STDDEV", "VARIANCE", "UPPER", "LOWER",
			"SUBSTR", "SUBSTRING", "TRIM", "LTRIM", "RTRIM", "LENGTH", "LEN", "CHAR_LENGTH",
			"COALESCE", "NVL", "NVL2", "NULLIF", "ISNULL", "IFNULL", "CAST", "CONVERT", "DECODE",
			"TO_CHAR", "TO_DATE", "TO_NUMBER", "TO_TIMESTAMP", "ROUND", "TRUNC", "ABS", "MOD",
			"CONCAT", "REPLACE", "NOW", "GETDATE", "SYSDATE", "DATEADD", "DATEDIFF", "DATEPART",
			"EXTRACT", "ROW_NUMBER", "RANK", "DENSE_RANK", "NTILE", "LEAD", "LAG", "FIRST_VALUE",
			"LAST_VALUE", "LISTAGG", "STRING_AGG", "GROUP_CONCAT", "ARRAY_AGG", "POSITION", "INSTR",
			"LPAD", "RPAD", "SIGN", "FLOOR", "CEIL", "CEILING", "POWER", "SQRT", "EXP", "LN", "LOG",
			"GREATEST", "LEAST", "LEFT", "RIGHT", "IIF", "CHAR", "ASCII", "CHR", "YEAR", "MONTH",
			"DAY", "DATE_FORMAT", "DATE_TRUNC", "STR", "CHARINDEX", "REPLICATE", "REVERSE",
			"SPACE", "STUFF", "PATINDEX", "NEWID", "RAND", "RANDOM", "ADD_MONTHS", "LAST_DAY",
			"MONTHS_BETWEEN", "NEXT_DAY", "INITCAP", "TRANSLATE", "REGEXP_LIKE", "REGEXP_REPLACE",
			"REGEXP_SUBSTR", "TO_NUMBER", "OBJECT_ID", "DB_NAME", "USER_NAME", "SCOPE_IDENTITY",
			"GROUPING", "MEDIAN", "CORR", "COVAR_POP", "VAR_POP", "STDEV", "VAR", "CHECKSUM",
			"IF"));

	/** Words that stand for a value without being a column. */
	static final Set<String> VALUE_WORDS = new HashSet<String>(Arrays.asList(
			"NULL", "TRUE", "FALSE", "DEFAULT", "SYSDATE", "SYSTIMESTAMP", "CURRENT_DATE",
			"CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER", "SESSION_USER", "SYSTEM_USER",
			"LOCALTIME", "LOCALTIMESTAMP", "ROWNUM", "ROWID", "LEVEL", "USER", "UNKNOWN"));

	Parser(List<Token> toks, EnumParserVersion version)
	{
		super(toks, version);
	}

	// ================================================================== helpers

	protected boolean isClauseWord(Token t)
	{
		return t != null && isWord(t) && CLAUSE_WORDS.contains(t.getValue().toUpperCase());
	}

	/** A token that may be an alias: a name that does not start a clause. */
	protected boolean isAliasStart(int k)
	{
		Token t = la(k);
		return (isName(t) && !isClauseWord(t)) || (t != null && t.getType() == TokenTypes.STRING_LITERAL
				&& (version.isTransactSql() || version.isMySql()));
	}

	/** Words that start a statement; a query stops in front of them. */
	protected boolean isStatementStart(int k)
	{
		Token t = la(k);
		if (!isWord(t))
			return false;
		switch (t.getValue().toUpperCase())
		{
			case "SELECT":
			case "INSERT":
			case "UPDATE":
			case "DELETE":
			case "MERGE":
			case "CREATE":
			case "ALTER":
			case "DROP":
			case "CALL":
			case "EXEC":
			case "EXECUTE":
			case "DECLARE":
			case "BEGIN":
			case "IF":
			case "WHILE":
			case "RETURN":
			case "GO":
			case "PRINT":
			case "TRUNCATE":
			case "USE":
			case "GRANT":
			case "REVOKE":
			case "COMMIT":
			case "ROLLBACK":
			case "END":
			case "ELSE":
				return true;
			default:
				return false;
		}
	}

	/**
	 * Consumes a dotted name: name(.name)*. A part left out ("a..b", a trailing "a.") is null in
	 * the list. A dot followed by "*" is left for the caller.
	 */
	protected List<Token> nameChain()
	{
		List<Token> parts = new ArrayList<Token>();
		if (isName(0))
			parts.add(name(null));
		else if (isType(TokenTypes.DOT) && !isType(1, TokenTypes.STAR))
			parts.add(null);
		else
			return parts;
		while (isType(TokenTypes.DOT) && !isType(1, TokenTypes.STAR))
		{
			consume();
			if (isName(0))
				parts.add(name(null));
			else
				parts.add(null);
		}
		return parts;
	}

	/** The part at the index counted from the end (0: last), or null. */
	protected static Token part(List<Token> parts, int fromEnd)
	{
		int i = parts.size() - 1 - fromEnd;
		return i >= 0 ? parts.get(i) : null;
	}

	protected static void role(Token t, EnumSQLTypes role)
	{
		if (t != null)
			t.setTokenType(role);
	}

	/** Consumes everything up to the matching ")" (included) into the current fragment. */
	protected void skipBalanced()
	{
		if (!isType(TokenTypes.LPAREN))
			return;
		consume();
		int level = 1;
		while (!atEnd() && level > 0)
		{
			if (isType(TokenTypes.LPAREN))
				level++;
			else if (isType(TokenTypes.RPAREN))
				level--;
			consume();
		}
	}

	/** "(" query ")" ahead? */
	protected boolean isSubqueryAhead()
	{
		if (!isType(TokenTypes.LPAREN))
			return false;
		int k = 1;
		while (isType(k, TokenTypes.LPAREN))
			k++;
		return is(k, "SELECT") || is(k, "WITH");
	}

	// ================================================================== queries

	/** A query: [WITH ...] query block { UNION ... } [ORDER BY ...] [trailing clauses]. */
	protected SelectStatement parseSelect()
	{
		SelectStatement st = open(new SelectStatement());
		if (is("WITH"))
			parseWithClause();
		parseQueryPrimary(st);
		parseChainedQueriesAndTail();
		return st;
	}

	/** SELECT ... or "(" query ")". */
	private void parseQueryPrimary(SelectStatement st)
	{
		if (isType(TokenTypes.LPAREN) && isSubqueryAhead())
		{
			consume();
			if (is("SELECT"))
				parseQueryBlock();
			else
				parseSelect();
			acceptType(TokenTypes.RPAREN);
			return;
		}
		parseQueryBlock();
	}

	/** WITH [RECURSIVE] name [(columns)] AS (query) {, ...}. */
	protected void parseWithClause()
	{
		open(new SQLFragment(EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE));
		keyword();
		accept("RECURSIVE");
		while (isName(0))
		{
			CommonTableExpression cte = open(new CommonTableExpression(EnumFragmentType.COMMONTABLEEXPRESSION));
			cte.setTableName(name(EnumSQLTypes.TABLE));
			if (isType(TokenTypes.LPAREN))
				parseColumnNameList();
			accept("AS");
			if (isType(TokenTypes.LPAREN))
			{
				consume();
				if (is("SELECT") || is("WITH") || isType(TokenTypes.LPAREN))
					parseSelect();
				acceptType(TokenTypes.RPAREN);
			}
			close();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
		close();
	}

	/** SELECT clause, INTO, FROM, WHERE, hierarchical, GROUP BY and HAVING, in any order. */
	private void parseQueryBlock()
	{
		if (!is("SELECT"))
			return;
		parseSelectClause();
		while (true)
		{
			if (is("INTO") && !(cur.getParent() != null && cur.getParent().getType() == EnumFragmentType.INSERTSTATEMENT))
				parseSelectInto();
			else if (is("FROM"))
				parseFromClause(EnumFragmentType.FROMCLAUSE);
			else if (is("WHERE"))
				parseWhereClause();
			else if ((is("START") && is(1, "WITH")) || (is("CONNECT") && is(1, "BY")))
				parseHierarchicalClause();
			else if (is("GROUP") && is(1, "BY"))
				parseGroupBy();
			else if (is("HAVING"))
			{
				open(new SQLFragment(EnumFragmentType.HAVINGCLAUSE));
				keyword();
				parseCondition();
				close();
			}
			else if (is("WINDOW") && isName(1))
			{
				keyword();
				while (!atEnd() && !isType(TokenTypes.SEMICOLON) && !is("ORDER"))
				{
					if (isType(TokenTypes.LPAREN))
						skipBalanced();
					else
						consume();
				}
			}
			else
				break;
		}
	}

	private void parseSelectClause()
	{
		open(new SelectClause());
		keyword();
		SelectPreamble preamble = null;
		while (true)
		{
			if (isAny("ALL", "DISTINCT", "UNIQUE", "DISTINCTROW", "SQL_CALC_FOUND_ROWS", "SQL_NO_CACHE",
					"SQL_CACHE", "HIGH_PRIORITY", "STRAIGHT_JOIN", "SQL_SMALL_RESULT", "SQL_BIG_RESULT"))
			{
				List<com.lanronia.sql.parsingframework.ifaces.IParserObject> items = cur.getItems();
				if (preamble != null && items.get(items.size() - 1) == preamble)
					enter(preamble);
				else
					preamble = open(new SelectPreamble());
				keyword();
				if (is("ON") && isType(1, TokenTypes.LPAREN))
				{
					keyword();
					parseExpressionList();
				}
				close();
			}
			else if (is("TOP") || (is("FIRST") && version.isInterBase()) || (is("SKIP") && version.isInterBase()))
			{
				parseTopClause();
			}
			else
				break;
		}
		if (!isSelectListEnd())
		{
			parseSelectColumn();
			while (isType(TokenTypes.COMMA))
			{
				consume();
				if (isSelectListEnd())
					break;
				parseSelectColumn();
			}
		}
		close();
	}

	private boolean isSelectListEnd()
	{
		Token t = la(0);
		if (t == null || t.getType() == TokenTypes.SEMICOLON || t.getType() == TokenTypes.RPAREN)
			return true;
		if (isAny("FROM", "INTO", "WHERE", "GROUP", "HAVING", "ORDER", "UNION", "INTERSECT", "EXCEPT", "MINUS"))
			return true;
		return isStatementStart(0) && !is("SELECT");
	}

	/** TOP n [PERCENT] [WITH TIES] / FIRST n / SKIP n. */
	protected void parseTopClause()
	{
		open(new SQLFragment(EnumFragmentType.TOPCLAUSE));
		keyword();
		if (isType(TokenTypes.LPAREN))
			parseParenthesizedExpression();
		else if (!atEnd() && !isName(0))
			consume();
		else if (isName(0) && version.isInterBase())
			consume();
		accept("PERCENT");
		if (is("WITH") && is(1, "TIES"))
		{
			keyword();
			keyword();
		}
		close();
		if (is("SKIP") && version.isInterBase())
			parseTopClause();
	}

	private void parseSelectColumn()
	{
		SelectColumn col = open(new SelectColumn());
		parseDMLColumnBody(col);
		if (accept("AS"))
		{
			if (isName(0) || isType(TokenTypes.STRING_LITERAL))
				col.setAlias(name(null));
		}
		else if (isAliasStart(0))
			col.setAlias(name(null));
		close();
	}

	/** "*", "t.*" or an expression. */
	private void parseDMLColumnBody(DMLColumn col)
	{
		if (isType(TokenTypes.STAR))
		{
			col.setStar(null, null, null, consume());
			return;
		}
		if (isStarNameAhead())
		{
			List<Token> parts = new ArrayList<Token>();
			parts.add(name(null));
			while (isType(TokenTypes.DOT) && !isType(1, TokenTypes.STAR))
			{
				consume();
				parts.add(name(null));
			}
			consume(); // .
			Token star = consume();
			Token table = part(parts, 0);
			Token schema = part(parts, 1);
			Token catalog = part(parts, 2);
			role(table, EnumSQLTypes.TABLE);
			role(schema, EnumSQLTypes.SCHEMA);
			role(catalog, EnumSQLTypes.CATALOG);
			col.setStar(catalog, schema, table, star);
			return;
		}
		parseWrappedExpression();
	}

	/** name(.name)*.* ahead? */
	private boolean isStarNameAhead()
	{
		int k = 0;
		if (!isName(k))
			return false;
		k++;
		while (isType(k, TokenTypes.DOT) && isName(k + 1))
			k += 2;
		return isType(k, TokenTypes.DOT) && isType(k + 1, TokenTypes.STAR);
	}

	/**
	 * An expression in an EXPRESSION fragment; when it is only one fragment (a column name, a
	 * function call) that fragment takes the place of the EXPRESSION.
	 */
	protected void parseWrappedExpression()
	{
		SQLFragment expr = open(new SQLFragment(EnumFragmentType.EXPRESSION));
		parseExpression();
		close();
		if (expr.getTokens().isEmpty())
		{
			cur.remove(expr);
			return;
		}
		long ownWords = expr.getOwnTokens().stream().filter(t -> !t.isHidden()).count();
		int owned = expr.getOwnedFragments().length;
		if ((owned == 1 && ownWords == 0 && expr.getOwnedFragments()[0].getType() != EnumFragmentType.SELECTSTATEMENT)
				|| (owned == 0 && ownWords == 1))
			cur.unwrap(expr);
	}

	/** INTO target {, target}: a table (Transact-SQL) or variables (PL/SQL, MySQL). */
	private void parseSelectInto()
	{
		open(new SQLFragment(EnumFragmentType.SELECTINTOCLAUSE));
		keyword();
		if (version.isTransactSql())
		{
			parseTablePrimary(EnumFragmentType.NEWTABLEREFERENCE);
		}
		else
		{
			while (!atEnd())
			{
				if (isType(TokenTypes.VARIABLE) || isName(0))
					parseVariableOrName();
				else
					break;
				if (acceptType(TokenTypes.COMMA) == null)
					break;
			}
		}
		close();
	}

	/** A variable or a (possibly qualified) name used as an assignment target. */
	protected void parseVariableOrName()
	{
		if (isType(TokenTypes.VARIABLE))
		{
			open(new SQLFragment(EnumFragmentType.VARIABLEEXPRESSION));
			name(EnumSQLTypes.VARIABLE);
			close();
		}
		else
		{
			open(new SQLFragment(EnumFragmentType.VARIABLEEXPRESSION));
			List<Token> parts = nameChain();
			role(part(parts, 0), EnumSQLTypes.VARIABLE);
			close();
		}
	}

	// ------------------------------------------------------------------ FROM

	protected void parseFromClause(EnumFragmentType type)
	{
		open(new FromClause(type));
		keyword();
		parseTableReferenceList(EnumFragmentType.TABLEREFERENCE);
		close();
	}

	/** ref {, ref}. */
	protected void parseTableReferenceList(EnumFragmentType refType)
	{
		parseJoinedTableReference(refType);
		while (isType(TokenTypes.COMMA))
		{
			consume();
			if (!parseJoinedTableReference(refType))
				break;
		}
	}

	private boolean isJoinAhead()
	{
		int k = 0;
		if (is(k, "NATURAL"))
			k++;
		if (is(k, "INNER") || is(k, "CROSS"))
			k++;
		else if (is(k, "LEFT") || is(k, "RIGHT") || is(k, "FULL"))
		{
			k++;
			if (is(k, "OUTER"))
				k++;
		}
		if (is(k, "JOIN") || is(k, "STRAIGHT_JOIN"))
			return true;
		return (is(0, "CROSS") || is(0, "OUTER")) && is(1, "APPLY");
	}

	/** A table reference with the joins that follow it. */
	protected boolean parseJoinedTableReference(EnumFragmentType refType)
	{
		TableReference left = parseTablePrimary(refType);
		if (left == null)
			return false;
		if (!isJoinAhead())
			return true;
		SQLFragment owner = cur;
		JoinClause join = new JoinClause();
		TableReference wrapper = new TableReference(refType);
		owner.wrap(left, join);
		owner.wrap(join, wrapper);
		enter(join);
		while (isJoinAhead())
		{
			while (!is("JOIN") && !is("STRAIGHT_JOIN") && !is("APPLY"))
				keyword();
			keyword();
			TableReference right = parseTablePrimary(EnumFragmentType.TABLEREFERENCE);
			if (right == null)
				break;
			if (is("ON"))
			{
				open(new SQLFragment(EnumFragmentType.ONCLAUSE));
				keyword();
				parseCondition();
				close();
			}
			else if (is("USING") && isType(1, TokenTypes.LPAREN))
			{
				keyword();
				parseColumnNameList();
			}
		}
		close();
		return true;
	}

	/**
	 * A single table reference: [[[server.]catalog.]schema.]name[@link] [alias], a nested query,
	 * a parenthesised join, or a table function.
	 */
	protected TableReference parseTablePrimary(EnumFragmentType refType)
	{
		return parseTablePrimary(refType, true);
	}

	/** As above; without allowCall a "(" after the name is left for the caller (a column list). */
	protected TableReference parseTablePrimary(EnumFragmentType refType, boolean allowCall)
	{
		if (isType(TokenTypes.LPAREN))
		{
			TableReference tr = open(new TableReference(refType));
			if (isSubqueryAhead())
			{
				consume();
				if (is("SELECT"))
				{
					SelectStatement st = open(new SelectStatement());
					parseQueryBlock();
					close();
					// a union inside the parentheses
					if (isAny("UNION", "INTERSECT", "EXCEPT", "MINUS"))
						continueQuery(st);
				}
				else
					parseSelect();
				acceptType(TokenTypes.RPAREN);
			}
			else if (is(1, "VALUES"))
			{
				CommonTableExpression dt = open(new CommonTableExpression(EnumFragmentType.DERIVEDTABLE));
				consume();
				parseValuesClause(EnumFragmentType.VALUESCLAUSE);
				acceptType(TokenTypes.RPAREN);
				accept("AS");
				if (isName(0))
					dt.setTableName(name(EnumSQLTypes.TABLE));
				if (isType(TokenTypes.LPAREN))
					parseColumnNameList();
				close();
				close();
				return tr;
			}
			else
			{
				consume();
				parseJoinedTableReference(refType);
				acceptType(TokenTypes.RPAREN);
			}
			parseAlias(tr);
			close();
			return tr;
		}
		if (isAny("LATERAL", "TABLE", "UNNEST") && (isType(1, TokenTypes.LPAREN) || is(1, "(")))
		{
			TableReference tr = open(new TableReference(refType));
			keyword();
			parseParenthesizedExpression();
			parseAlias(tr);
			close();
			return tr;
		}
		if (!isName(0) && !(isType(TokenTypes.DOT) && version.isTransactSql()))
			return null;
		TableReference tr = open(new TableReference(refType));
		List<Token> parts = nameChain();
		if (allowCall && isType(TokenTypes.LPAREN))
		{
			// a table function or a selectable procedure
			Token routine = part(parts, 0);
			role(routine, EnumSQLTypes.ROUTINE);
			Token schema = part(parts, 1);
			role(schema, EnumSQLTypes.SCHEMA);
			tr.setName(null, part(parts, 2), schema, null);
			parseArguments();
		}
		else
		{
			Token table = part(parts, 0);
			Token schema = part(parts, 1);
			Token catalog = part(parts, 2);
			Token server = part(parts, 3);
			role(table, EnumSQLTypes.TABLE);
			role(schema, EnumSQLTypes.SCHEMA);
			role(catalog, EnumSQLTypes.CATALOG);
			role(server, EnumSQLTypes.DATABASE);
			tr.setName(server, catalog, schema, table);
		}
		if (isType(TokenTypes.AT))
		{
			consume();
			List<Token> link = nameChain();
			if (!link.isEmpty())
				tr.setDbLink(link.get(0));
		}
		// Transact-SQL table hints
		if (is("WITH") && isType(1, TokenTypes.LPAREN))
		{
			keyword();
			skipBalanced();
		}
		if (refType != EnumFragmentType.NEWTABLEREFERENCE && (allowCall || !isType(TokenTypes.LPAREN)))
			parseAlias(tr);
		if (is("WITH") && isType(1, TokenTypes.LPAREN) && version.isTransactSql())
		{
			keyword();
			skipBalanced();
		}
		close();
		return tr;
	}

	/** Continues a query whose first block is already parsed with UNION and the like. */
	private void continueQuery(SelectStatement st)
	{
		enter(st);
		parseChainedQueriesAndTail();
	}

	/** UNION and the like, the trailing clauses, and the end of the open query. */
	private void parseChainedQueriesAndTail()
	{
		while (isAny("UNION", "INTERSECT", "EXCEPT", "MINUS"))
		{
			open(new ChainedQueriesClause());
			keyword();
			if (!accept("ALL"))
				accept("DISTINCT");
			if (is("SELECT") || isType(TokenTypes.LPAREN))
			{
				SelectStatement inner = open(new SelectStatement());
				parseQueryPrimary(inner);
				close();
			}
			close();
		}
		parseQueryTail();
		close();
	}

	/** [AS] alias [(columns)]. */
	protected void parseAlias(TableReference tr)
	{
		if (is("AS"))
		{
			keyword();
			if (isName(0))
				tr.setAlias(name(null));
		}
		else if (isAliasStart(0) && la(0).getType() != TokenTypes.STRING_LITERAL)
			tr.setAlias(name(null));
		if (tr.getAlias() != null && isType(TokenTypes.LPAREN) && tr.isNestedTable())
			parseColumnNameList();
	}

	/** "(" column {, column} ")" into a COLUMNNAMELIST. */
	protected void parseColumnNameList()
	{
		open(new ColumnNameList());
		consume();
		while (!atEnd() && !isType(TokenTypes.RPAREN))
		{
			if (isName(0) || isType(TokenTypes.DOT))
				parseColumnName();
			else if (isType(TokenTypes.COMMA))
				consume();
			else if (isType(TokenTypes.SEMICOLON) || isStatementStart(0) || is("VALUES") || is("SELECT"))
				break;
			else
				consume();
		}
		acceptType(TokenTypes.RPAREN);
		close();
	}

	// ------------------------------------------------------------------ WHERE and the rest

	protected void parseWhereClause()
	{
		open(new SQLFragment(EnumFragmentType.WHERECLAUSE));
		keyword();
		if (is("CURRENT") && is(1, "OF"))
		{
			keyword();
			keyword();
			if (isName(0))
				consume();
		}
		else
			parseCondition();
		close();
	}

	/** START WITH condition / CONNECT BY [NOCYCLE] condition, in one fragment. */
	private void parseHierarchicalClause()
	{
		open(new SQLFragment(EnumFragmentType.HIERARCHICALQUERYCLAUSE));
		while ((is("START") && is(1, "WITH")) || (is("CONNECT") && is(1, "BY")))
		{
			keyword();
			keyword();
			accept("NOCYCLE");
			parseCondition();
		}
		close();
	}

	private void parseGroupBy()
	{
		open(new GroupByClause());
		keyword();
		keyword();
		accept("ALL");
		parseGroupByItems();
		if (is("WITH") && isAny("ROLLUP", "CUBE") == false && (is(1, "ROLLUP") || is(1, "CUBE")))
		{
			keyword();
			keyword();
		}
		close();
	}

	private void parseGroupByItems()
	{
		while (!atEnd())
		{
			if ((isAny("ROLLUP", "CUBE") && isType(1, TokenTypes.LPAREN))
					|| (is("GROUPING") && is(1, "SETS")))
			{
				keyword();
				accept("SETS");
				consume(); // (
				parseGroupByItems();
				acceptType(TokenTypes.RPAREN);
			}
			else if (isType(TokenTypes.LPAREN) && !isSubqueryAhead())
			{
				consume();
				parseGroupByItems();
				acceptType(TokenTypes.RPAREN);
			}
			else if (isDMLColumnStart())
			{
				DMLColumn col = open(new GroupByColumn());
				parseDMLColumnBody(col);
				close();
			}
			else
				break;
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
	}

	private boolean isDMLColumnStart()
	{
		Token t = la(0);
		if (t == null || t.getType() == TokenTypes.SEMICOLON || t.getType() == TokenTypes.RPAREN
				|| t.getType() == TokenTypes.COMMA)
			return false;
		if (isAny("HAVING", "ORDER", "UNION", "INTERSECT", "EXCEPT", "MINUS", "WITH", "FROM", "WHERE", "LIMIT", "FOR"))
			return false;
		if (isClauseWord(t) && !is("LEFT") && !is("RIGHT"))
			return false;
		return !isStatementStart(0) || is("SELECT");
	}

	/** ORDER BY, COMPUTE, LIMIT, FOR UPDATE, PLAN, ROWS, OPTION... after a query. */
	protected void parseQueryTail()
	{
		while (true)
		{
			if (is("ORDER") && (is(1, "BY") || is(2, "BY")))
				parseOrderBy();
			else if (is("COMPUTE") && version.isTransactSql())
				parseCompute();
			else if (is("PLAN") && version.isInterBase())
				parsePlan();
			else if (is("ROWS") && version.isInterBase())
			{
				open(new SQLFragment(EnumFragmentType.ROWSCLAUSE));
				keyword();
				parseExpression();
				if (accept("TO"))
					parseExpression();
				close();
			}
			else if (isAny("LIMIT", "OFFSET"))
			{
				keyword();
				parseExpression();
				accept("ROWS");
				accept("ROW");
				if (acceptType(TokenTypes.COMMA) != null)
					parseExpression();
			}
			else if (is("FETCH") && isAny("FETCH") && (is(1, "FIRST") || is(1, "NEXT")))
			{
				while (!atEnd() && !isType(TokenTypes.SEMICOLON) && !isType(TokenTypes.RPAREN) && !isStatementStart(0))
				{
					boolean only = is("ONLY") || is("TIES");
					keyword();
					if (only)
						break;
				}
			}
			else if (is("FOR") && is(1, "UPDATE"))
			{
				open(new SQLFragment(EnumFragmentType.UPDATECLAUSE));
				keyword();
				keyword();
				if (accept("OF"))
				{
					while (isName(0) || isType(TokenTypes.DOT))
					{
						parseColumnName();
						if (acceptType(TokenTypes.COMMA) == null)
							break;
					}
				}
				while (isAny("NOWAIT", "SKIP", "LOCKED", "WAIT"))
				{
					keyword();
					if (isType(TokenTypes.INTEGER_LITERAL))
						consume();
				}
				close();
			}
			else if (is("FOR") && (is(1, "READ") || is(1, "FETCH") || is(1, "BROWSE") || is(1, "XML") || is(1, "JSON") || is(1, "SHARE")))
			{
				keyword();
				keyword();
				while (isAny("ONLY", "NOWAIT", "SKIP", "LOCKED", "ROWS", "AUTO", "RAW", "PATH"))
					keyword();
			}
			else if (is("OPTION") && isType(1, TokenTypes.LPAREN))
			{
				keyword();
				skipBalanced();
			}
			else if (is("INTO") && version.isMySql())
				parseSelectInto();
			else if (is("LOCK") && is(1, "IN"))
			{
				while (!atEnd() && !is("MODE"))
					keyword();
				accept("MODE");
			}
			else
				break;
		}
	}

	private void parseOrderBy()
	{
		open(new OrderByClause());
		keyword();
		accept("SIBLINGS");
		keyword();
		while (isDMLColumnStart())
		{
			DMLColumn col = open(new DMLColumn(EnumFragmentType.ORDERBYCOLUMN));
			parseDMLColumnBody(col);
			if (!accept("ASC"))
				accept("DESC");
			if (is("NULLS"))
			{
				keyword();
				keyword();
			}
			close();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
		close();
	}

	/** COMPUTE aggregate(expr) {, ...} [BY expr {, expr}], possibly repeated. */
	private void parseCompute()
	{
		open(new SQLFragment(EnumFragmentType.COMPUTECLAUSE));
		while (is("COMPUTE"))
		{
			keyword();
			while (!atEnd())
			{
				if (isName(0) || isWord(la(0)))
				{
					open(new SQLFragment(EnumFragmentType.COMPUTECLAUSEUNIT));
					Token fn = name(EnumSQLTypes.ROUTINE);
					if (fn != null && isType(TokenTypes.LPAREN))
					{
						consume();
						open(new SQLFragment(EnumFragmentType.COMPUTECLAUSEEXPRESSION));
						parseExpression();
						closeOrDrop();
						acceptType(TokenTypes.RPAREN);
					}
					close();
				}
				if (acceptType(TokenTypes.COMMA) == null)
					break;
			}
			if (is("BY"))
			{
				open(new SQLFragment(EnumFragmentType.COMPUTECLAUSEBYCLAUSE));
				keyword();
				parseExpression();
				while (acceptType(TokenTypes.COMMA) != null)
					parseExpression();
				close();
			}
		}
		close();
	}

	/** PLAN (JOIN|SORT|MERGE (table [NATURAL|INDEX (...)|ORDER ...], ...)). */
	private void parsePlan()
	{
		open(new SQLFragment(EnumFragmentType.PLANCLAUSE));
		keyword();
		parsePlanItem();
		close();
	}

	private void parsePlanItem()
	{
		while (isAny("JOIN", "SORT", "MERGE", "HASH"))
			keyword();
		if (!isType(TokenTypes.LPAREN))
			return;
		consume();
		while (!atEnd() && !isType(TokenTypes.RPAREN) && !isType(TokenTypes.SEMICOLON))
		{
			if (isAny("JOIN", "SORT", "MERGE", "HASH") || isType(TokenTypes.LPAREN))
				parsePlanItem();
			else if (isName(0) && !isAny("NATURAL", "INDEX", "ORDER"))
			{
				TableReference tr = open(new TableReference(EnumFragmentType.TABLEREFERENCE));
				Token t = name(EnumSQLTypes.TABLE);
				tr.setName(null, null, null, t);
				close();
			}
			else if (isAny("NATURAL", "INDEX", "ORDER"))
			{
				keyword();
				if (isType(TokenTypes.LPAREN))
					skipBalanced();
				else if (isName(0))
					consume();
			}
			else
				consume();
		}
		acceptType(TokenTypes.RPAREN);
	}

	// ================================================================== expressions

	/** A condition in a CONDITION fragment. */
	protected void parseCondition()
	{
		open(new SQLFragment(EnumFragmentType.CONDITION));
		parseBooleanExpression();
		closeOrDrop();
	}

	/** [NOT] predicate {AND|OR [NOT] predicate}. */
	protected void parseBooleanExpression()
	{
		while (true)
		{
			while (is("NOT"))
				keyword();
			if (!parsePredicate())
				return;
			if (isAny("AND", "OR"))
				keyword();
			else
				return;
		}
	}

	private boolean parsePredicate()
	{
		if (is("EXISTS"))
		{
			keyword();
			parseParenthesizedExpression();
			return true;
		}
		if (!parseExpression())
			return false;
		while (true)
		{
			if (isType(TokenTypes.EQ) || isComparison(la(0)))
			{
				consume();
				if (isAny("ANY", "ALL", "SOME"))
					keyword();
				parseExpression();
			}
			else if (is("IS"))
			{
				keyword();
				accept("NOT");
				if (!accept("NULL") && !accept("TRUE") && !accept("FALSE") && !accept("UNKNOWN"))
				{
					if (accept("DISTINCT"))
					{
						accept("FROM");
						parseExpression();
					}
				}
			}
			else if (is("NOT") && isAny("NOT") && (is(1, "IN") || is(1, "LIKE") || is(1, "BETWEEN") || is(1, "ILIKE") || is(1, "REGEXP")))
				keyword();
			else if (is("IN"))
			{
				keyword();
				parseParenthesizedExpression();
			}
			else if (isAny("LIKE", "ILIKE", "REGEXP", "RLIKE", "SIMILAR"))
			{
				keyword();
				accept("TO");
				parseExpression();
				if (accept("ESCAPE"))
					parseExpression();
			}
			else if (is("BETWEEN"))
			{
				keyword();
				parseExpression();
				if (accept("AND"))
					parseExpression();
			}
			else
				return true;
		}
	}

	private static boolean isComparison(Token t)
	{
		if (t == null || t.getType() != TokenTypes.OPERATOR)
			return false;
		switch (t.getValue())
		{
			case "<":
			case ">":
			case "<=":
			case ">=":
			case "<>":
			case "!=":
			case "^=":
				return true;
			default:
				return false;
		}
	}

	private static boolean isArithmetic(Token t)
	{
		if (t == null)
			return false;
		if (t.getType() == TokenTypes.STAR)
			return true;
		if (t.getType() != TokenTypes.OPERATOR)
			return false;
		switch (t.getValue())
		{
			case "+":
			case "-":
			case "/":
			case "%":
			case "||":
			case "&":
			case "|":
			case "^":
			case "**":
				return true;
			default:
				return false;
		}
	}

	/** term {operator term}; false when no term was there. */
	protected boolean parseExpression()
	{
		if (!parseTerm())
			return false;
		while (isArithmetic(la(0)) || is("COLLATE") || (isType(TokenTypes.OPERATOR) && "::".equals(la(0).getValue())))
		{
			if (is("COLLATE"))
			{
				keyword();
				if (isName(0))
					consume();
				continue;
			}
			if ("::".equals(la(0).getValue()))
			{
				consume();
				parseTypeName();
				continue;
			}
			consume();
			parseTerm();
		}
		return true;
	}

	/** A data type: name [(n[,m])] [VARYING] ... */
	protected void parseTypeName()
	{
		if (isWord(la(0)) || isName(0))
		{
			keyword();
			while (isName(0) && isAny("VARYING", "PRECISION", "ZONE", "TIME", "WITH", "WITHOUT", "CHAR", "BYTE", "UNSIGNED"))
				keyword();
			if (isType(TokenTypes.DOT))
			{
				consume();
				if (isName(0))
					consume();
			}
			if (isType(TokenTypes.LPAREN))
				skipBalanced();
			if (isType(TokenTypes.OPERATOR) && "%".equals(la(0).getValue()))
			{
				consume();
				if (isName(0))
					keyword();
			}
		}
	}

	private boolean parseTerm()
	{
		Token t = la(0);
		if (t == null)
			return false;
		switch (t.getType())
		{
			case TokenTypes.INTEGER_LITERAL:
			case TokenTypes.DECIMAL_LITERAL:
			case TokenTypes.STRING_LITERAL:
			case TokenTypes.NATIONAL_STRING_LITERAL:
				consume();
				return true;
			case TokenTypes.VARIABLE:
				open(new SQLFragment(EnumFragmentType.VARIABLEEXPRESSION));
				name(EnumSQLTypes.VARIABLE);
				if (isType(TokenTypes.DOT))
				{
					consume();
					if (isName(0))
						consume();
				}
				close();
				return true;
			case TokenTypes.LPAREN:
				parseParenthesizedExpression();
				return true;
			case TokenTypes.STAR:
				consume();
				return true;
			case TokenTypes.OPERATOR:
				if ("-".equals(t.getValue()) || "+".equals(t.getValue()) || "~".equals(t.getValue()) || "!".equals(t.getValue()))
				{
					consume();
					parseTerm();
					return true;
				}
				return false;
			default:
				break;
		}
		if (is("CASE"))
		{
			parseCase();
			return true;
		}
		if (isAny("CAST", "CONVERT", "TRY_CAST", "EXTRACT", "TRIM", "SUBSTRING", "POSITION") && isType(1, TokenTypes.LPAREN))
		{
			open(new SQLFragment(EnumFragmentType.BUILTINFUNCTION));
			name(EnumSQLTypes.ROUTINE);
			parseSpecialArguments();
			close();
			return true;
		}
		if (isAny("LEFT", "RIGHT", "IF", "REPLACE", "INSERT", "VALUES", "DEFAULT", "USER") && isType(1, TokenTypes.LPAREN))
		{
			open(new SQLFragment(EnumFragmentType.BUILTINFUNCTION));
			Token fn = consume();
			fn.setTokenType(EnumSQLTypes.ROUTINE);
			parseArguments();
			close();
			return true;
		}
		if (is("PRIOR") || is("DISTINCT") || is("ALL") || is("INTERVAL") || is("DATE") && isType(1, TokenTypes.STRING_LITERAL)
				|| is("TIMESTAMP") && isType(1, TokenTypes.STRING_LITERAL) || is("NEW") && !isType(1, TokenTypes.DOT))
		{
			keyword();
			parseTerm();
			return true;
		}
		if (isWord(t) && VALUE_WORDS.contains(t.getValue().toUpperCase()) && !isType(1, TokenTypes.DOT)
				&& !isType(1, TokenTypes.LPAREN))
		{
			keyword();
			return true;
		}
		if (is("EXISTS"))
		{
			keyword();
			parseParenthesizedExpression();
			return true;
		}
		if (isName(0) || (isType(TokenTypes.DOT) && isName(1)))
		{
			parseNameTerm();
			return true;
		}
		return false;
	}

	/** A column name, a function call or a sequence reference. */
	private void parseNameTerm()
	{
		// look ahead to see whether a "(" follows the dotted name
		int k = 0;
		if (isType(k, TokenTypes.DOT))
			k++;
		k++;
		while (isType(k, TokenTypes.DOT) && isName(k + 1))
			k += 2;
		boolean call = isType(k, TokenTypes.LPAREN);
		if (call)
		{
			parseFunctionCall(null);
			return;
		}
		parseColumnName();
	}

	/** COLUMNNAME from a dotted name: [[[catalog.]schema.]table.]name. */
	protected ColumnName parseColumnName()
	{
		ColumnName cn = open(new ColumnName());
		List<Token> parts = nameChain();
		Token name = part(parts, 0);
		Token table = part(parts, 1);
		Token schema = part(parts, 2);
		Token catalog = part(parts, 3);
		role(name, EnumSQLTypes.COLUMN);
		role(table, EnumSQLTypes.TABLE);
		role(schema, EnumSQLTypes.SCHEMA);
		role(catalog, EnumSQLTypes.CATALOG);
		cn.setParts(catalog, schema, table, name);
		// Oracle outer join marker and database link
		if (isType(TokenTypes.LPAREN) && isType(1, TokenTypes.OPERATOR) && "+".equals(la(1).getValue()) && isType(2, TokenTypes.RPAREN))
		{
			consume();
			consume();
			consume();
		}
		close();
		return cn;
	}

	/** name(.name)*(args): BUILTINFUNCTION or USERDEFINEDFUNCTION (or the given type). */
	protected SQLFragment parseFunctionCall(EnumFragmentType type)
	{
		SQLFragment fn = open(new SQLFragment(EnumFragmentType.USERDEFINEDFUNCTION));
		List<Token> parts = nameChain();
		assignRoutineRoles(parts);
		if (type != null)
			fn.setType(type);
		else if (parts.size() == 1 && parts.get(0) != null && BUILTINS.contains(parts.get(0).getValue().toUpperCase()))
			fn.setType(EnumFragmentType.BUILTINFUNCTION);
		if (isType(TokenTypes.AT))
		{
			consume();
			nameChain();
		}
		parseArguments();
		// aggregate and analytic extensions
		if (is("WITHIN") && is(1, "GROUP"))
		{
			keyword();
			keyword();
			parseOverSpecification();
		}
		if (is("FILTER") && isType(1, TokenTypes.LPAREN))
		{
			keyword();
			parseParenthesizedExpression();
		}
		if (is("OVER"))
		{
			keyword();
			if (isType(TokenTypes.LPAREN))
				parseOverSpecification();
			else if (isName(0))
				consume();
		}
		close();
		return fn;
	}

	/** Roles of routine name parts: [catalog.][schema.][package.]routine. */
	protected void assignRoutineRoles(List<Token> parts)
	{
		role(part(parts, 0), EnumSQLTypes.ROUTINE);
		if (version.isOracle())
		{
			if (parts.size() == 2)
				role(part(parts, 1), EnumSQLTypes.PACKAGE);
			else if (parts.size() >= 3)
			{
				role(part(parts, 1), EnumSQLTypes.PACKAGE);
				role(part(parts, 2), EnumSQLTypes.SCHEMA);
			}
		}
		else
		{
			role(part(parts, 1), EnumSQLTypes.SCHEMA);
			role(part(parts, 2), EnumSQLTypes.CATALOG);
		}
	}

	/** ( [PARTITION BY ...] [ORDER BY ...] [frame] ) */
	private void parseOverSpecification()
	{
		if (!isType(TokenTypes.LPAREN))
			return;
		consume();
		while (!atEnd() && !isType(TokenTypes.RPAREN) && !isType(TokenTypes.SEMICOLON))
		{
			if ((is("PARTITION") || is("ORDER")) && is(1, "BY"))
			{
				keyword();
				keyword();
			}
			else if (isAny("ASC", "DESC", "NULLS", "FIRST", "LAST", "ROWS", "RANGE", "UNBOUNDED", "PRECEDING",
					"FOLLOWING", "CURRENT", "ROW", "BETWEEN", "AND"))
				keyword();
			else if (isType(TokenTypes.COMMA))
				consume();
			else if (!parseExpression())
				consume();
		}
		acceptType(TokenTypes.RPAREN);
	}

	/** ( [DISTINCT|ALL] expr {, expr} ) */
	protected void parseArguments()
	{
		if (!isType(TokenTypes.LPAREN))
			return;
		consume();
		accept("DISTINCT");
		accept("ALL");
		while (!atEnd() && !isType(TokenTypes.RPAREN) && !isType(TokenTypes.SEMICOLON))
		{
			if (isSubqueryAhead() && is(1, "SELECT"))
			{
				consume();
				parseSelect();
				acceptType(TokenTypes.RPAREN);
			}
			else if (isType(TokenTypes.COMMA))
				consume();
			else if (isType(TokenTypes.OPERATOR) && "=>".equals(la(0).getValue()))
				consume();
			else if (isName(0) && isType(1, TokenTypes.OPERATOR) && "=>".equals(la(1).getValue()))
			{
				consume();
				consume();
			}
			else if (isAny("ORDER", "SEPARATOR", "USING", "AS", "FROM", "FOR", "IN", "IGNORE", "RESPECT", "NULLS"))
			{
				boolean order = is("ORDER");
				keyword();
				if (order)
					accept("BY");
				if (is("AS"))
					continue;
			}
			else if (!parseBooleanExpressionPart())
			{
				if (isStatementStart(0) && !is("SELECT"))
					break;
				consume();
			}
		}
		acceptType(TokenTypes.RPAREN);
	}

	/** One argument: a condition (which includes any expression). */
	private boolean parseBooleanExpressionPart()
	{
		int before = pos;
		parseBooleanExpression();
		return pos != before;
	}

	/** CAST(x AS type), EXTRACT(part FROM x), TRIM(... FROM x), SUBSTRING(x FROM a FOR b)... */
	private void parseSpecialArguments()
	{
		if (!isType(TokenTypes.LPAREN))
			return;
		consume();
		while (!atEnd() && !isType(TokenTypes.RPAREN) && !isType(TokenTypes.SEMICOLON))
		{
			if (is("AS"))
			{
				keyword();
				parseTypeName();
			}
			else if (isAny("FROM", "FOR", "IN", "USING", "LEADING", "TRAILING", "BOTH"))
				keyword();
			else if (isType(TokenTypes.COMMA))
				consume();
			else if (!parseExpression())
			{
				if (isStatementStart(0) && !is("SELECT"))
					break;
				consume();
			}
		}
		acceptType(TokenTypes.RPAREN);
	}

	/** "(" subquery ")" or "(" condition/expression list ")". */
	protected void parseParenthesizedExpression()
	{
		if (!isType(TokenTypes.LPAREN))
			return;
		if (isSubqueryAhead() && (is(1, "SELECT") || is(1, "WITH")))
		{
			consume();
			parseSelect();
			acceptType(TokenTypes.RPAREN);
			return;
		}
		consume();
		while (!atEnd() && !isType(TokenTypes.RPAREN) && !isType(TokenTypes.SEMICOLON))
		{
			if (isType(TokenTypes.COMMA))
				consume();
			else if (!parseBooleanExpressionPart())
			{
				if (isStatementStart(0) && !is("SELECT"))
					break;
				consume();
			}
		}
		acceptType(TokenTypes.RPAREN);
	}

	/** "(" expr {, expr} ")" */
	protected void parseExpressionList()
	{
		parseParenthesizedExpression();
	}

	private void parseCase()
	{
		keyword();
		if (!is("WHEN"))
			parseExpression();
		while (is("WHEN"))
		{
			keyword();
			parseBooleanExpression();
			if (accept("THEN"))
				parseBooleanExpression();
		}
		if (accept("ELSE"))
			parseBooleanExpression();
		accept("END");
	}

	// ================================================================== VALUES (also used by INSERT)

	/** VALUES (expr, ...) {, (...)} into a VALUESCLAUSE with one VALUESLISTS per row. */
	protected void parseValuesClause(EnumFragmentType type)
	{
		open(new SQLFragment(type));
		keyword();
		while (isType(TokenTypes.LPAREN) || is("ROW"))
		{
			accept("ROW");
			open(new SQLFragment(EnumFragmentType.VALUESLISTS));
			consume();
			while (!atEnd() && !isType(TokenTypes.RPAREN) && !isType(TokenTypes.SEMICOLON))
			{
				if (isType(TokenTypes.COMMA))
					consume();
				else if (isSubqueryAhead())
					parseParenthesizedExpression();
				else if (!parseExpression())
				{
					if (isStatementStart(0))
						break;
					consume();
				}
			}
			acceptType(TokenTypes.RPAREN);
			close();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
		close();
	}

}
