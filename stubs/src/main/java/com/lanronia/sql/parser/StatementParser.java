/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parser;

import java.util.List;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.impl.CallCommandObjectClause;
import com.lanronia.sql.model.impl.CreatePackage;
import com.lanronia.sql.model.impl.DMLStatement;
import com.lanronia.sql.model.impl.DeleteStatement;
import com.lanronia.sql.model.impl.FromClause;
import com.lanronia.sql.model.impl.MergeStatement;
import com.lanronia.sql.model.impl.Parameter;
import com.lanronia.sql.model.impl.SQLCommand;
import com.lanronia.sql.model.impl.SetClause;
import com.lanronia.sql.model.impl.UpdateStatement;
import com.lanronia.sql.model.impl.SQLFragment;
import com.lanronia.sql.model.impl.Token;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * Reads a script statement by statement.
 */
class StatementParser extends Parser
{
	StatementParser(List<Token> toks, EnumParserVersion version)
	{
		super(toks, version);
	}

	FragmentManager parseScript(String text)
	{
		FragmentManager fm = new FragmentManager(version, text);
		SQLFragment root = new SQLFragment(EnumFragmentType.UNKNOWN);
		setRoot(root);
		SQLCommand last = null;
		while (pos < toks.size())
		{
			if (atEnd())
			{
				// only whitespace and comments are left
				if (last == null)
					break;
				enter(last);
				attachHidden();
				close();
				break;
			}
			if (last != null && isType(TokenTypes.OPERATOR) && "/".equals(la(0).getValue()))
			{
				// the SQL*Plus line "/" that runs the statement before it
				enter(last);
				consume();
				close();
				continue;
			}
			SQLCommand cmd = open(new SQLCommand());
			if (last == null)
			{
				// leading whitespace and comments belong to the first statement
				attachHidden();
			}
			parseStatementIn(cmd);
			close();
			fm.add(cmd);
			last = cmd;
		}
		for (SQLCommand cmd : fm.getStatements())
		{
			root.remove(cmd);
			List<ITokenDescriptor> tokens = cmd.getTokens();
			int base = tokens.isEmpty() ? 0 : tokens.get(0).getStreamPosition();
			cmd.setTextOffset(base);
			cmd.shiftEmptyPositions(-base);
			for (ITokenDescriptor t : tokens)
				((Token) t).setStreamPosition(t.getStreamPosition() - base);
		}
		return fm;
	}

	/** One statement, its junk up to the end, and the ";" or GO that ends it. */
	private void parseStatementIn(SQLCommand cmd)
	{
		int before = pos;
		ISQLFragment st = parseStatement();
		if (st != null)
		{
			enter((SQLFragment) st);
			skipJunk();
			close();
		}
		if (pos == before)
		{
			// nothing was read: keep the statement as UNKNOWN up to its end (an empty one before
			// a lone ";")
			open(new SQLFragment(EnumFragmentType.UNKNOWN));
			if (!isType(TokenTypes.SEMICOLON))
			{
				consume();
				skipJunk();
			}
			close();
		}
		if (isType(TokenTypes.SEMICOLON))
			consume();
		else if (is("GO") && version.isTransactSql())
			keyword();
	}

	/** Consumes tokens up to ";", the end, or the start of another statement. */
	protected void skipJunk()
	{
		int level = 0;
		while (!atEnd())
		{
			if (level == 0 && (isType(TokenTypes.SEMICOLON) || isStatementStart(0)))
				break;
			if (isType(TokenTypes.LPAREN))
				level++;
			else if (isType(TokenTypes.RPAREN) && level > 0)
				level--;
			consume();
		}
	}

	/** The statement that starts at the next token, or null. */
	protected ISQLFragment parseStatement()
	{
		if (is("WITH") && !isWithQuery())
			return parseWithStatement();
		if (is("SELECT") || isSubqueryAhead() || is("WITH"))
			return parseSelect();
		if (is("INSERT") || (is("REPLACE") && version.isMySql() && !isType(1, TokenTypes.LPAREN)))
			return parseInsert();
		if (is("UPDATE"))
			return parseUpdate();
		if (is("DELETE"))
			return parseDelete();
		if (is("MERGE"))
			return parseMerge();
		if (is("CALL"))
			return parseCall();
		if (isAny("EXEC", "EXECUTE"))
			return parseExecute();
		if (is("CREATE") || (is("ALTER") && isAny("ALTER") && isCreatableAhead(1)))
			return parseCreate();
		if (is("BEGIN") || (is("DECLARE") && !version.isTransactSql()))
			return parsePlSqlBlock();
		if (version.isTransactSql() && isAny("DECLARE", "IF", "WHILE", "SET", "RETURN", "PRINT"))
			return parseTransactSqlStatement();
		if (version.isTransactSql() && (isName(0) && !isClauseWord(la(0))) && !isType(1, TokenTypes.EQ))
			return parseExecuteNoKeyword();
		return null;
	}

	/** WITH ... INSERT / UPDATE / DELETE / MERGE: the WITH clause goes into that statement. */
	private ISQLFragment parseWithStatement()
	{
		parseWithClause();
		SQLFragment with = (SQLFragment) cur.getOwnedFragments()[cur.getOwnedFragments().length - 1];
		ISQLFragment st = parseStatement();
		if (st != null)
		{
			// the statement was opened after the WITH clause: put the clause first in it
			cur.remove(with);
			((SQLFragment) st).insertFirst(with);
		}
		return st != null ? st : with;
	}

	// ------------------------------------------------------------------ INSERT

	private ISQLFragment parseInsert()
	{
		DMLStatement st = open(new DMLStatement(EnumFragmentType.INSERTSTATEMENT));
		keyword();
		// the preamble holds the modifiers after INSERT only, as SELECTPREAMBLE does after SELECT
		if (isAny("LOW_PRIORITY", "DELAYED", "HIGH_PRIORITY", "IGNORE", "OVERWRITE"))
		{
			open(new SQLFragment(EnumFragmentType.INSERTPREAMBLE));
			while (isAny("LOW_PRIORITY", "DELAYED", "HIGH_PRIORITY", "IGNORE", "OVERWRITE"))
				keyword();
			close();
		}
		if (is("TOP"))
			parseTopClause();
		if (is("INTO") || isName(0))
		{
			open(new SQLFragment(EnumFragmentType.INSERTINTOCLAUSE));
			accept("INTO");
			accept("TABLE");
			parseTablePrimary(EnumFragmentType.TABLEREFERENCE, false);
			if (isType(TokenTypes.LPAREN) && !isSubqueryAhead())
				parseColumnNameList();
			close();
		}
		parseInsertRest();
		close();
		return st;
	}

	private void parseInsertRest()
	{
		while (!atEnd())
		{
			if (is("OUTPUT"))
				parseOutput();
			else if (is("VALUES"))
				parseValuesClause(EnumFragmentType.VALUESCLAUSE);
			else if (is("DEFAULT") && is(1, "VALUES"))
			{
				keyword();
				keyword();
			}
			else if (is("SELECT") || is("WITH") || isSubqueryAhead())
				parseSelect();
			else if (is("SET") && version.isMySql())
				parseColumnAssignments(EnumFragmentType.COLUMNASSIGNLISTCLAUSE, 1);
			else if (is("ON") && is(1, "DUPLICATE"))
				parseColumnAssignments(EnumFragmentType.ONDUPLICATECLAUSE, 4);
			else if (is("ON") && is(1, "CONFLICT"))
			{
				keyword();
				keyword();
				if (isType(TokenTypes.LPAREN))
					parseColumnNameList();
				if (accept("ON"))
				{
					accept("CONSTRAINT");
					if (isName(0))
						consume();
				}
				if (accept("DO"))
				{
					if (!accept("NOTHING") && accept("UPDATE"))
					{
						parseSetClause();
						if (is("WHERE"))
							parseWhereClause();
					}
				}
			}
			else if (is("RETURNING"))
				parseReturning();
			else
				break;
		}
	}

	/** Keywords, then column = value {, column = value}, in a fragment of the type. */
	private void parseColumnAssignments(EnumFragmentType type, int keywords)
	{
		open(new SQLFragment(type));
		for (int i = 0; i < keywords; i++)
			keyword();
		while (isName(0) || isType(TokenTypes.DOT))
		{
			open(new SQLFragment(EnumFragmentType.COLUMNASSIGNCLAUSE));
			parseColumnName();
			if (acceptType(TokenTypes.EQ) != null)
				parseExpression();
			close();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
		close();
	}

	/** OUTPUT expr [AS alias] {, ...} [INTO table [(columns)]] */
	private void parseOutput()
	{
		open(new SQLFragment(EnumFragmentType.OUTPUTCLAUSE));
		keyword();
		parseOutputList();
		if (is("INTO"))
		{
			open(new SQLFragment(EnumFragmentType.OUTPUTINTOCLAUSE));
			keyword();
			if (isType(TokenTypes.VARIABLE))
				parseVariableOrName();
			else
				parseTablePrimary(EnumFragmentType.TABLEREFERENCE, false);
			if (isType(TokenTypes.LPAREN))
				parseColumnNameList();
			close();
			// OUTPUT ... INTO ... OUTPUT ...
			if (is("OUTPUT"))
			{
				keyword();
				parseOutputList();
			}
		}
		close();
	}

	private void parseOutputList()
	{
		while (!atEnd() && !isAny("INTO", "FROM", "WHERE", "VALUES", "SELECT", "DEFAULT") && !isType(TokenTypes.SEMICOLON))
		{
			if (isType(TokenTypes.STAR))
				consume();
			else if (!parseExpression())
				break;
			if (accept("AS"))
			{
				if (isName(0))
					consume();
			}
			else if (isAliasStart(0) && !isAny("INTO"))
				consume();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
	}

	/** RETURNING expr {, expr} [INTO target {, target}] */
	private void parseReturning()
	{
		open(new SQLFragment(EnumFragmentType.RETURNINGCLAUSE));
		keyword();
		while (!atEnd() && !is("INTO") && !isType(TokenTypes.SEMICOLON))
		{
			if (isType(TokenTypes.STAR))
				consume();
			else if (!parseExpression())
				break;
			if (accept("AS"))
			{
				if (isName(0))
					consume();
			}
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
		if (accept("INTO"))
		{
			while (isType(TokenTypes.VARIABLE) || isName(0))
			{
				parseVariableOrName();
				if (acceptType(TokenTypes.COMMA) == null)
					break;
			}
		}
		close();
	}

	// ------------------------------------------------------------------ UPDATE

	private ISQLFragment parseUpdate()
	{
		UpdateStatement st = open(new UpdateStatement());
		keyword();
		while (isAny("LOW_PRIORITY", "IGNORE", "ONLY"))
			keyword();
		if (is("TOP"))
			parseTopClause();
		if (version.isMySql())
		{
			open(new SQLFragment(EnumFragmentType.TABLEREFERENCELIST));
			parseTableReferenceList(EnumFragmentType.TABLEREFERENCE);
			closeOrDrop();
		}
		else if (!is("SET"))
			parseTablePrimary(EnumFragmentType.TABLEREFERENCE, false);
		while (!atEnd())
		{
			if (is("SET"))
				parseSetClause();
			else if (is("OUTPUT"))
				parseOutput();
			else if (is("FROM"))
				parseFromClause(EnumFragmentType.FROMCLAUSE);
			else if (is("WHERE"))
				parseWhereClause();
			else if (is("RETURNING"))
				parseReturning();
			else if ((is("ORDER") && is(1, "BY")) || isAny("LIMIT", "OPTION"))
				parseQueryTail();
			else
				break;
		}
		close();
		return st;
	}

	/** SET column = value {, ...}; (columns) = (query) gives a SETCOLUMNCLAUSE. */
	private void parseSetClause()
	{
		open(new SetClause());
		keyword();
		while (!atEnd())
		{
			if (isType(TokenTypes.LPAREN))
			{
				open(new SQLFragment(EnumFragmentType.SETCOLUMNCLAUSE));
				consume();
				while (isName(0) || isType(TokenTypes.DOT))
				{
					parseColumnName();
					if (acceptType(TokenTypes.COMMA) == null)
						break;
				}
				acceptType(TokenTypes.RPAREN);
				if (acceptType(TokenTypes.EQ) != null)
					parseExpression();
				close();
			}
			else if (isName(0) || isType(TokenTypes.DOT) || isType(TokenTypes.VARIABLE))
			{
				open(new SQLFragment(EnumFragmentType.SETASSIGNMENTCLAUSE));
				if (isType(TokenTypes.VARIABLE))
					parseVariableOrName();
				else
					parseColumnName();
				if (acceptType(TokenTypes.EQ) != null || (isType(TokenTypes.OPERATOR) && la(0).getValue().endsWith("=") && consume() != null))
				{
					if (is("DEFAULT"))
						keyword();
					else
						parseExpression();
				}
				close();
			}
			else
				break;
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
		close();
	}

	// ------------------------------------------------------------------ DELETE

	private ISQLFragment parseDelete()
	{
		DeleteStatement st = open(new DeleteStatement());
		keyword();
		while (isAny("LOW_PRIORITY", "QUICK", "IGNORE"))
			keyword();
		if (is("TOP"))
			parseTopClause();
		if (is("FROM") || (isName(0) && !isClauseWord(la(0))))
		{
			open(new FromClause(EnumFragmentType.FROMCLAUSE));
			accept("FROM");
			accept("ONLY");
			parseTablePrimary(EnumFragmentType.TABLEREFERENCE, false);
			while (isType(TokenTypes.COMMA))
			{
				consume();
				parseTablePrimary(EnumFragmentType.TABLEREFERENCE, false);
			}
			close();
		}
		while (!atEnd())
		{
			if (is("OUTPUT"))
				parseOutput();
			else if (is("FROM"))
				parseFromClause(EnumFragmentType.WHEREFROMCLAUSE);
			else if (is("USING"))
			{
				open(new FromClause(EnumFragmentType.DELETEUSINGCLAUSE));
				keyword();
				parseTableReferenceList(EnumFragmentType.TABLEREFERENCE);
				close();
			}
			else if (is("WHERE"))
				parseWhereClause();
			else if (is("RETURNING"))
				parseReturning();
			else if ((is("ORDER") && is(1, "BY")) || isAny("LIMIT", "OPTION"))
				parseQueryTail();
			else
				break;
		}
		close();
		return st;
	}

	// ------------------------------------------------------------------ MERGE

	private ISQLFragment parseMerge()
	{
		MergeStatement st = open(new MergeStatement());
		keyword();
		if (is("TOP"))
			parseTopClause();
		open(new SQLFragment(EnumFragmentType.MERGEINTOCLAUSE));
		accept("INTO");
		parseTablePrimary(EnumFragmentType.TABLEREFERENCE, false);
		closeOrDrop();
		if (is("USING"))
		{
			open(new SQLFragment(EnumFragmentType.MERGEUSINGCLAUSE));
			keyword();
			parseTablePrimary(EnumFragmentType.TABLEREFERENCE);
			close();
		}
		if (is("ON"))
		{
			open(new SQLFragment(EnumFragmentType.ONCLAUSE));
			keyword();
			parseCondition();
			close();
		}
		while (is("WHEN"))
		{
			keyword();
			accept("NOT");
			accept("MATCHED");
			if (accept("BY"))
				keyword();
			if (accept("AND"))
				parseCondition();
			accept("THEN");
			if (is("UPDATE"))
			{
				keyword();
				if (is("SET"))
					parseSetClause();
				if (is("WHERE"))
					parseWhereClause();
				if (is("DELETE"))
				{
					keyword();
					if (is("WHERE"))
						parseWhereClause();
				}
			}
			else if (is("DELETE"))
			{
				keyword();
				if (is("WHERE"))
					parseWhereClause();
			}
			else if (is("INSERT"))
			{
				keyword();
				if (isType(TokenTypes.LPAREN))
					parseColumnNameList();
				if (is("VALUES"))
					parseValuesClause(EnumFragmentType.VALUESCLAUSE);
				else if (is("DEFAULT"))
				{
					keyword();
					accept("VALUES");
				}
				if (is("WHERE"))
					parseWhereClause();
			}
			else if (is("DO"))
			{
				keyword();
				accept("NOTHING");
			}
		}
		if (is("OUTPUT"))
			parseOutput();
		if (is("OPTION"))
			parseQueryTail();
		close();
		return st;
	}

	// ------------------------------------------------------------------ routine calls

	private ISQLFragment parseCall()
	{
		SQLFragment call = open(new SQLFragment(EnumFragmentType.CALL));
		keyword();
		parseCallObject();
		parseArguments();
		close();
		return call;
	}

	/** EXEC[UTE] [PROCEDURE] [@ret =] routine args, or EXECUTE IMMEDIATE / ('sql'). */
	private ISQLFragment parseExecute()
	{
		SQLFragment exec = open(new SQLFragment(EnumFragmentType.EXECUTE));
		keyword();
		if (isAny("IMMEDIATE") || isType(TokenTypes.LPAREN) || isType(TokenTypes.STRING_LITERAL))
		{
			close();
			return exec;
		}
		accept("PROCEDURE");
		if (isType(TokenTypes.VARIABLE) && isType(1, TokenTypes.EQ))
		{
			parseVariableOrName();
			consume();
		}
		parseCallObject();
		parseCallArguments();
		close();
		return exec;
	}

	/** A Transact-SQL batch starting with a procedure name. */
	private ISQLFragment parseExecuteNoKeyword()
	{
		SQLFragment exec = open(new SQLFragment(EnumFragmentType.EXECUTENOKEYWORD));
		parseCallObject();
		parseCallArguments();
		close();
		return exec;
	}

	/** The arguments of a call: (args) or, in Transact-SQL and Firebird, a bare list. */
	private void parseCallArguments()
	{
		if (isType(TokenTypes.LPAREN))
		{
			parseArguments();
			return;
		}
		while (!atEnd() && !isType(TokenTypes.SEMICOLON) && !isStatementStart(0))
		{
			if (isType(TokenTypes.VARIABLE) && isType(1, TokenTypes.EQ))
			{
				parseVariableOrName();
				consume();
			}
			if (!parseExpression())
				break;
			while (isAny("OUTPUT", "OUT", "DEFAULT"))
				keyword();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
	}

	/** The routine name of CALL / EXECUTE: [catalog.][schema.][package.]routine. */
	private void parseCallObject()
	{
		CallCommandObjectClause obj = open(new CallCommandObjectClause());
		List<Token> parts = nameChain();
		Token routine = part(parts, 0);
		Token catalog = null;
		Token schema = null;
		Token pkg = null;
		if (version.isOracle())
		{
			if (parts.size() == 2)
				schema = part(parts, 1);
			else if (parts.size() >= 3)
			{
				pkg = part(parts, 1);
				schema = part(parts, 2);
			}
		}
		else
		{
			schema = part(parts, 1);
			catalog = part(parts, 2);
		}
		role(routine, EnumSQLTypes.ROUTINE);
		role(pkg, EnumSQLTypes.PACKAGE);
		role(schema, EnumSQLTypes.SCHEMA);
		role(catalog, EnumSQLTypes.CATALOG);
		obj.setParts(catalog, schema, pkg, routine);
		if (isType(TokenTypes.AT))
		{
			consume();
			nameChain();
		}
		closeOrDrop();
	}

	// ------------------------------------------------------------------ CREATE / ALTER

	private boolean isCreatableAhead(int k)
	{
		while (is(k, "OR") || is(k, "REPLACE") || is(k, "EDITIONABLE") || is(k, "NONEDITIONABLE") || is(k, "MATERIALIZED"))
			k++;
		return is(k, "PACKAGE") || is(k, "PROCEDURE") || is(k, "PROC") || is(k, "FUNCTION") || is(k, "TRIGGER")
				|| is(k, "VIEW") || is(k, "EVENT");
	}

	private ISQLFragment parseCreate()
	{
		boolean alter = is("ALTER");
		SQLFragment st = open(new SQLFragment(EnumFragmentType.UNKNOWN));
		keyword();
		while (isAny("OR", "REPLACE", "EDITIONABLE", "NONEDITIONABLE", "DEFINER", "ALGORITHM", "SQL", "TEMPORARY",
				"TEMP", "GLOBAL", "LOCAL", "UNLOGGED", "MATERIALIZED", "FORCE", "NOFORCE", "SECURITY", "AGGREGATE")
				|| isType(TokenTypes.EQ) || (isType(TokenTypes.VARIABLE) && version.isMySql()))
		{
			if (isType(TokenTypes.EQ) || isType(TokenTypes.VARIABLE) || isType(TokenTypes.STRING_LITERAL))
				consume();
			else
			{
				boolean definer = isAny("DEFINER", "ALGORITHM", "SECURITY");
				keyword();
				if (definer)
				{
					acceptType(TokenTypes.EQ);
					if (!atEnd() && !isCreatableAhead(0))
						consume();
					if (isType(TokenTypes.VARIABLE))
						consume();
				}
			}
		}
		close();
		cur.remove(st);
		// the statement kind is known now: re-home the keywords read so far
		if (is("PACKAGE"))
		{
			boolean body = is(1, "BODY");
			CreatePackage pkg = new CreatePackage(body ? EnumFragmentType.CREATEPACKAGEBODY : EnumFragmentType.CREATEPACKAGE);
			adopt(st, pkg);
			keyword();
			if (body)
				keyword();
			parseSchemaObject(pkg, EnumSQLTypes.PACKAGE);
			while (isAny("AUTHID", "DEFINER", "CURRENT_USER", "ACCESSIBLE", "SHARING"))
				keyword();
			if (!accept("IS"))
				accept("AS");
			open(new SQLFragment(EnumFragmentType.PLSQLBLOCK));
			parseDeclarations();
			if (is("BEGIN"))
			{
				keyword();
				parseBlockStatements();
			}
			closeOrDrop();
			parseEnd();
			close();
			return pkg;
		}
		if (isAny("PROCEDURE", "PROC", "FUNCTION"))
		{
			boolean function = is("FUNCTION");
			EnumFragmentType type = function ? EnumFragmentType.CREATEFUNCTION
					: (alter ? EnumFragmentType.ALTERPROCEDURE : EnumFragmentType.CREATEPROCEDURE);
			SQLFragment proc = new SQLFragment(type);
			adopt(st, proc);
			keyword();
			parseSchemaObject(proc, EnumSQLTypes.ROUTINE);
			parseParameterList();
			parseRoutineHeaderRest();
			open(new SQLFragment(function ? EnumFragmentType.FUNCTIONBODY : EnumFragmentType.PLSQLBLOCK));
			parseRoutineBody();
			closeOrDrop();
			close();
			return proc;
		}
		if (is("TRIGGER"))
		{
			SQLFragment trg = new SQLFragment(alter ? EnumFragmentType.ALTERTRIGGER : EnumFragmentType.CREATETRIGGER);
			adopt(st, trg);
			keyword();
			parseSchemaObject(trg, null);
			parseTriggerHeader();
			open(new SQLFragment(EnumFragmentType.PLSQLBLOCK));
			parseRoutineBody();
			closeOrDrop();
			close();
			return trg;
		}
		if (is("VIEW"))
		{
			SQLFragment view = new SQLFragment(alter ? EnumFragmentType.ALTERVIEW : EnumFragmentType.CREATEVIEW);
			adopt(st, view);
			keyword();
			if (is("IF"))
			{
				keyword();
				accept("NOT");
				accept("EXISTS");
			}
			parseSchemaObject(view, EnumSQLTypes.TABLE);
			if (isType(TokenTypes.LPAREN))
				parseColumnNameList();
			while (!atEnd() && !is("AS") && !isType(TokenTypes.SEMICOLON))
				consume();
			if (accept("AS"))
				parseContainedStatement();
			close();
			return view;
		}
		if (is("TABLE"))
		{
			SQLFragment table = new SQLFragment(EnumFragmentType.CREATETABLE);
			adopt(st, table);
			keyword();
			if (is("IF"))
			{
				keyword();
				accept("NOT");
				accept("EXISTS");
			}
			parseSchemaObject(table, EnumSQLTypes.TABLE);
			if (isType(TokenTypes.LPAREN))
				skipBalanced();
			while (!atEnd() && !isType(TokenTypes.SEMICOLON) && !is("AS") && !is("SELECT"))
			{
				if (isType(TokenTypes.LPAREN))
					skipBalanced();
				else
					consume();
			}
			accept("AS");
			if (is("SELECT") || is("WITH") || isSubqueryAhead())
				parseContainedStatement();
			close();
			return table;
		}
		if (is("EVENT"))
		{
			SQLFragment ev = new SQLFragment(alter ? EnumFragmentType.ALTEREVENT : EnumFragmentType.CREATEEVENT);
			adopt(st, ev);
			keyword();
			parseSchemaObject(ev, null);
			while (!atEnd() && !is("DO") && !isType(TokenTypes.SEMICOLON))
				consume();
			if (accept("DO"))
			{
				open(new SQLFragment(EnumFragmentType.PLSQLBLOCK));
				parseRoutineBody();
				closeOrDrop();
			}
			close();
			return ev;
		}
		// any other CREATE: kept as an unknown statement up to its end
		adopt(st, st);
		skipJunk();
		close();
		return st;
	}

	/** Opens target in place of the keywords fragment kw and moves kw's tokens into it. */
	private void adopt(SQLFragment kw, SQLFragment target)
	{
		if (target != kw)
			target.takeItemsOf(kw);
		open(target);
	}

	/** [schema.]name of a created object, in a STATEMENTSCHEMAOBJECT. */
	private void parseSchemaObject(SQLFragment statement, EnumSQLTypes role)
	{
		if (is("IF") && is(1, "NOT"))
		{
			keyword();
			keyword();
			accept("EXISTS");
		}
		if (!isName(0))
			return;
		open(new SQLFragment(EnumFragmentType.STATEMENTSCHEMAOBJECT));
		List<Token> parts = nameChain();
		Token object = part(parts, 0);
		Token schema = part(parts, 1);
		role(object, role);
		role(schema, EnumSQLTypes.SCHEMA);
		statement.setObject(object);
		statement.setSchema(schema);
		close();
	}

	/** ( parameter {, parameter} ), or the bare list of Transact-SQL. */
	private void parseParameterList()
	{
		boolean parens = isType(TokenTypes.LPAREN);
		if (!parens && !(version.isTransactSql() && isType(TokenTypes.VARIABLE)))
			return;
		open(new SQLFragment(EnumFragmentType.PARAMETERDECLARATIONLIST));
		if (parens)
			consume();
		while (!atEnd() && !isType(TokenTypes.RPAREN) && !isType(TokenTypes.SEMICOLON))
		{
			if (!parens && (isAny("AS", "WITH", "FOR", "RETURNS") || isStatementStart(0)))
				break;
			open(new Parameter());
			while (isAny("IN", "OUT", "INOUT", "VARIADIC"))
				keyword();
			if (isName(0) || isType(TokenTypes.VARIABLE))
				name(EnumSQLTypes.PARAMETERNAME);
			while (isAny("IN", "OUT", "INOUT", "NOCOPY"))
				keyword();
			int level = 0;
			while (!atEnd() && !isType(TokenTypes.SEMICOLON))
			{
				if (level == 0 && (isType(TokenTypes.COMMA) || isType(TokenTypes.RPAREN)))
					break;
				if (!parens && level == 0 && (isAny("AS", "WITH", "FOR", "RETURNS")))
					break;
				if (isType(TokenTypes.LPAREN))
					level++;
				else if (isType(TokenTypes.RPAREN))
					level--;
				consume();
			}
			close();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
		if (parens)
			acceptType(TokenTypes.RPAREN);
		close();
	}

	/** RETURN(S) type, options, up to IS / AS / BEGIN / the body. */
	private void parseRoutineHeaderRest()
	{
		while (!atEnd() && !isType(TokenTypes.SEMICOLON))
		{
			if (isAny("IS", "AS"))
			{
				keyword();
				return;
			}
			if (is("BEGIN") || is("DECLARE") || is("RETURN") && !is(1, "NUMBER") && version.isMySql())
				return;
			if (isType(TokenTypes.STRING_LITERAL))
			{
				consume();
				continue;
			}
			if (isType(TokenTypes.LPAREN))
				skipBalanced();
			else if (isWord(la(0)))
				keyword();
			else
				consume();
		}
	}

	/** BEFORE|AFTER|INSTEAD OF events ON table [REFERENCING ...] [FOR EACH ROW] [WHEN (...)] */
	private void parseTriggerHeader()
	{
		while (!atEnd() && !isType(TokenTypes.SEMICOLON) && !isAny("BEGIN", "DECLARE", "AS", "CALL", "EXECUTE"))
		{
			if (is("ON"))
			{
				keyword();
				parseTablePrimary(EnumFragmentType.TABLEREFERENCE, false);
			}
			else if (is("WHEN") && isType(1, TokenTypes.LPAREN))
			{
				keyword();
				parseParenthesizedExpression();
			}
			else if (isStatementStart(0) && !isAny("UPDATE", "INSERT", "DELETE"))
				break;
			else if (isWord(la(0)))
				keyword();
			else
				consume();
		}
		accept("AS");
	}

	/** The body of a routine or trigger: a block, or (Transact-SQL) the statements of the batch. */
	private void parseRoutineBody()
	{
		if (isType(TokenTypes.STRING_LITERAL))
		{
			// PostgreSQL: the body is a (dollar-)quoted string; options follow
			consume();
			while (!atEnd() && !isType(TokenTypes.SEMICOLON))
				consume();
			return;
		}
		if (is("DECLARE") || is("BEGIN"))
		{
			if (accept("DECLARE"))
				parseDeclarations();
			if (accept("BEGIN"))
			{
				parseBlockStatements();
				parseEnd();
			}
			return;
		}
		if (version.isTransactSql())
		{
			while (!atEnd() && !(is("GO")))
				parseProceduralStatement();
			return;
		}
		if (!version.isMySql() && !is("RETURN") && !isStatementStart(0) && !is("SET"))
		{
			// PL/SQL: declarations after IS/AS, then BEGIN ... END
			parseDeclarations();
			if (accept("BEGIN"))
			{
				parseBlockStatements();
				parseEnd();
			}
			return;
		}
		parseProceduralStatement();
	}

	/** A statement wrapped in a SQLCOMMAND container. */
	private void parseContainedStatement()
	{
		SQLCommand cmd = open(new SQLCommand());
		ISQLFragment st = parseStatement();
		if (st == null)
		{
			SQLFragment unknown = open(new SQLFragment(EnumFragmentType.UNKNOWN));
			skipToSemicolon();
			close();
			if (unknown.getTokens().isEmpty())
				cur.remove(unknown);
		}
		closeOrDrop();
	}

	// ------------------------------------------------------------------ blocks

	/** [DECLARE declarations] BEGIN statements [EXCEPTION handlers] END; */
	private ISQLFragment parsePlSqlBlock()
	{
		SQLFragment block = open(new SQLFragment(EnumFragmentType.PLSQLBLOCK));
		if (accept("DECLARE"))
			parseDeclarations();
		if (accept("BEGIN"))
		{
			parseBlockStatements();
			parseEnd();
		}
		close();
		return block;
	}

	/** END [IF|LOOP|CASE|name] */
	private void parseEnd()
	{
		if (!accept("END"))
			return;
		if (isAny("IF", "LOOP", "CASE", "WHILE", "REPEAT"))
			keyword();
		else if (isName(0) && !isStatementStart(0) && !is("GO"))
			consume();
	}

	/** Declarations up to BEGIN / END. */
	private void parseDeclarations()
	{
		while (!atEnd() && !isAny("BEGIN", "END"))
		{
			int before = pos;
			if (isAny("PROCEDURE", "FUNCTION"))
				parseProcedureSpec();
			else if (is("CURSOR"))
			{
				open(new SQLFragment(EnumFragmentType.VARIABLEDECLARATION));
				keyword();
				if (isName(0))
					name(EnumSQLTypes.VARIABLE);
				if (isType(TokenTypes.LPAREN))
					parseParameterList();
				while (!atEnd() && !isAny("IS", "AS", "FOR") && !isType(TokenTypes.SEMICOLON))
					consume();
				if (isAny("IS", "AS", "FOR"))
				{
					keyword();
					parseContainedStatement();
				}
				close();
				acceptType(TokenTypes.SEMICOLON);
			}
			else if (isAny("TYPE", "SUBTYPE", "PRAGMA"))
			{
				keyword();
				skipToSemicolon();
				acceptType(TokenTypes.SEMICOLON);
			}
			else if (isName(0) || isType(TokenTypes.VARIABLE))
			{
				boolean constant = is(1, "CONSTANT");
				open(new SQLFragment(constant ? EnumFragmentType.CONSTANTSPEC : EnumFragmentType.VARIABLEDECLARATION));
				name(EnumSQLTypes.VARIABLE);
				accept("CONSTANT");
				parseTypeName();
				while (!atEnd() && !isType(TokenTypes.SEMICOLON))
				{
					if ((isType(TokenTypes.OPERATOR) && ":=".equals(la(0).getValue())) || is("DEFAULT"))
					{
						if (is("DEFAULT"))
							keyword();
						else
							consume();
						parseExpression();
					}
					else if (isWord(la(0)))
						keyword();
					else if (isType(TokenTypes.LPAREN))
						skipBalanced();
					else
						consume();
				}
				close();
				acceptType(TokenTypes.SEMICOLON);
			}
			else
			{
				skipToSemicolon();
				acceptType(TokenTypes.SEMICOLON);
			}
			if (pos == before)
				consume();
		}
	}

	/** PROCEDURE|FUNCTION name [(parameters)] [RETURN type] [IS|AS body] ; */
	private void parseProcedureSpec()
	{
		SQLFragment spec = open(new SQLFragment(EnumFragmentType.PROCEDURESPEC));
		keyword();
		if (isName(0))
			spec.setObject(name(EnumSQLTypes.ROUTINE));
		parseParameterList();
		while (!atEnd() && !isType(TokenTypes.SEMICOLON) && !isAny("IS", "AS"))
		{
			if (isWord(la(0)))
				keyword();
			else if (isType(TokenTypes.LPAREN))
				skipBalanced();
			else
				consume();
		}
		if (isAny("IS", "AS"))
		{
			keyword();
			open(new SQLFragment(EnumFragmentType.PLSQLBLOCK));
			if (is("LANGUAGE") || is("EXTERNAL"))
				skipToSemicolon();
			else
			{
				parseDeclarations();
				if (accept("BEGIN"))
				{
					parseBlockStatements();
					parseEnd();
				}
			}
			closeOrDrop();
		}
		acceptType(TokenTypes.SEMICOLON);
		close();
	}

	/** Statements up to END / EXCEPTION handlers / ELSE... */
	private void parseBlockStatements()
	{
		while (!atEnd())
		{
			if (is("END") || isAny("ELSIF", "ELSEIF") || (is("ELSE") && !version.isTransactSql()) || is("WHEN") && isInHandlers())
				return;
			if (is("EXCEPTION"))
			{
				keyword();
				while (is("WHEN"))
				{
					keyword();
					while (!atEnd() && !is("THEN") && !isType(TokenTypes.SEMICOLON))
						consume();
					accept("THEN");
					parseBlockStatements();
				}
				continue;
			}
			parseProceduralStatement();
		}
	}

	private boolean isInHandlers()
	{
		for (SQLFragment f = cur; f != null; f = (SQLFragment) f.getParent())
		{
			for (Token t : f.getOwnTokens())
			{
				if ("EXCEPTION".equalsIgnoreCase(t.getValue()) && t.getTokenClass() == com.lanronia.sql.model.infrastructure.EnumTokenClass.KEYWORD)
					return true;
			}
			if (f.getType() == EnumFragmentType.PLSQLBLOCK || f.getType() == EnumFragmentType.FUNCTIONBODY)
				return false;
		}
		return false;
	}

	/** One statement of a block. */
	private void parseProceduralStatement()
	{
		int before = pos;
		if (isType(TokenTypes.SEMICOLON))
		{
			consume();
			return;
		}
		if (is("SELECT") || is("INSERT") || is("UPDATE") || is("DELETE") || is("MERGE") || is("WITH") || isSubqueryAhead()
				|| is("CALL") || (isAny("EXEC", "EXECUTE") && !is(1, "IMMEDIATE")))
		{
			parseContainedStatement();
			acceptType(TokenTypes.SEMICOLON);
		}
		else if (is("IF"))
		{
			keyword();
			parseCondition();
			if (accept("THEN"))
			{
				parseBlockStatements();
				while (isAny("ELSIF", "ELSEIF"))
				{
					keyword();
					parseCondition();
					accept("THEN");
					parseBlockStatements();
				}
				if (accept("ELSE"))
					parseBlockStatements();
				parseEnd();
				acceptType(TokenTypes.SEMICOLON);
			}
			else
			{
				// Transact-SQL: IF condition statement [ELSE statement]
				parseProceduralStatement();
				if (accept("ELSE"))
					parseProceduralStatement();
			}
		}
		else if (isAny("LOOP", "WHILE", "FOR", "REPEAT") || (isName(0) && isType(1, TokenTypes.OPERATOR) && ":".equals(la(1).getValue())))
			parseLoop();
		else if (is("BEGIN"))
		{
			keyword();
			if (isAny("TRAN", "TRANSACTION", "WORK"))
			{
				skipToSemicolon();
				acceptType(TokenTypes.SEMICOLON);
				return;
			}
			parseBlockStatements();
			parseEnd();
			acceptType(TokenTypes.SEMICOLON);
		}
		else if (is("DECLARE"))
		{
			keyword();
			if (version.isTransactSql() || version.isMySql())
				parseTransactSqlDeclare();
			else
			{
				parseDeclarations();
				if (accept("BEGIN"))
				{
					parseBlockStatements();
					parseEnd();
				}
			}
			acceptType(TokenTypes.SEMICOLON);
		}
		else if (is("RETURN"))
		{
			keyword();
			if (!isType(TokenTypes.SEMICOLON) && !isStatementStart(0))
				parseExpression();
			acceptType(TokenTypes.SEMICOLON);
		}
		else if (is("SET") && (isType(1, TokenTypes.VARIABLE) || version.isMySql()))
		{
			keyword();
			parseAssignments();
			acceptType(TokenTypes.SEMICOLON);
		}
		else if ((isName(0) || isType(TokenTypes.VARIABLE)) && isAssignmentAhead())
		{
			parseAssignments();
			acceptType(TokenTypes.SEMICOLON);
		}
		else if (isName(0) && !isClauseWord(la(0)) && !isAny("NULL", "RAISE", "OPEN", "CLOSE", "FETCH", "EXIT", "CONTINUE",
				"GOTO", "COMMIT", "ROLLBACK", "SAVEPOINT", "PRINT", "RAISERROR", "THROW", "LEAVE", "ITERATE", "SIGNAL",
				"PERFORM", "GET", "TRUNCATE", "LOCK", "GRANT", "REVOKE", "ALTER", "DROP", "CREATE"))
		{
			// a procedure call: [schema.][package.]routine[(args)]
			open(new SQLFragment(EnumFragmentType.ROUTINECALL));
			List<Token> parts = nameChain();
			assignRoutineRoles(parts);
			if (isType(TokenTypes.LPAREN))
				parseArguments();
			else if (version.isTransactSql())
				parseTransactSqlArguments();
			close();
			acceptType(TokenTypes.SEMICOLON);
		}
		else
		{
			skipToSemicolon();
			acceptType(TokenTypes.SEMICOLON);
		}
		if (pos == before)
			consume();
	}

	private void parseTransactSqlArguments()
	{
		while (!atEnd() && !isType(TokenTypes.SEMICOLON) && !isStatementStart(0))
		{
			if (!parseExpression())
				break;
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
	}

	/** name := expr / @v = expr / v = expr {, ...} */
	private boolean isAssignmentAhead()
	{
		int k = 1;
		while (isType(k, TokenTypes.DOT) && isName(k + 1))
			k += 2;
		Token t = la(k);
		return t != null && ((t.getType() == TokenTypes.OPERATOR && ":=".equals(t.getValue()))
				|| (t.getType() == TokenTypes.EQ && (version.isTransactSql() || version.isMySql())));
	}

	private void parseAssignments()
	{
		while (isName(0) || isType(TokenTypes.VARIABLE))
		{
			parseVariableOrName();
			if (acceptType(TokenTypes.EQ) == null && !(isType(TokenTypes.OPERATOR) && ":=".equals(la(0).getValue()) && consume() != null))
				break;
			if (isSubqueryAhead())
				parseParenthesizedExpression();
			else
				parseBooleanExpression();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
	}

	/** DECLARE @v type [= value] {, ...} / DECLARE c CURSOR FOR select / MySQL DECLARE v type. */
	private void parseTransactSqlDeclare()
	{
		while (isType(TokenTypes.VARIABLE) || isName(0))
		{
			open(new SQLFragment(EnumFragmentType.VARIABLEDECLARATION));
			name(EnumSQLTypes.VARIABLE);
			if (is("CURSOR") || (is(1, "CURSOR")))
			{
				while (!atEnd() && !is("FOR") && !isType(TokenTypes.SEMICOLON))
					keyword();
				if (accept("FOR"))
					parseContainedStatement();
				close();
				return;
			}
			accept("AS");
			while (!atEnd() && !isType(TokenTypes.SEMICOLON) && !isType(TokenTypes.COMMA) && !isStatementStart(0))
			{
				if (isType(TokenTypes.EQ) || is("DEFAULT"))
				{
					consume();
					parseExpression();
				}
				else if (isType(TokenTypes.LPAREN))
					skipBalanced();
				else
					consume();
			}
			close();
			if (acceptType(TokenTypes.COMMA) == null)
				break;
		}
	}

	/** [label:] LOOP / WHILE cond LOOP|DO / FOR v IN ... LOOP / REPEAT ... UNTIL; ... END LOOP */
	private void parseLoop()
	{
		open(new SQLFragment(EnumFragmentType.LOOPSTATEMENT));
		if (isName(0) && !isAny("LOOP", "WHILE", "FOR", "REPEAT"))
		{
			consume();
			consume();
		}
		if (is("FOR"))
		{
			keyword();
			if (isName(0) || isType(TokenTypes.VARIABLE))
			{
				open(new SQLFragment(EnumFragmentType.VARIABLEEXPRESSION));
				name(EnumSQLTypes.VARIABLE);
				close();
			}
			accept("IN");
			accept("REVERSE");
			if (isSubqueryAhead())
			{
				consume();
				parseContainedStatement();
				acceptType(TokenTypes.RPAREN);
			}
			else if (is("SELECT"))
				parseContainedStatement();
			else
			{
				while (!atEnd() && !isAny("LOOP") && !isType(TokenTypes.SEMICOLON))
				{
					if (!parseExpression())
						consume();
				}
			}
		}
		else if (is("WHILE"))
		{
			keyword();
			parseCondition();
			if (version.isTransactSql())
			{
				parseProceduralStatement();
				close();
				return;
			}
			accept("DO");
		}
		else if (is("REPEAT"))
		{
			keyword();
			parseBlockStatements();
		}
		if (accept("LOOP") || is("END") == false)
			parseBlockStatements();
		if (accept("UNTIL"))
			parseCondition();
		parseEnd();
		if (isName(0) && !isStatementStart(0))
			consume();
		acceptType(TokenTypes.SEMICOLON);
		close();
	}

	/** Transact-SQL control statements at the top level of a batch, as a block. */
	private ISQLFragment parseTransactSqlStatement()
	{
		SQLFragment block = open(new SQLFragment(EnumFragmentType.PLSQLBLOCK));
		parseProceduralStatement();
		close();
		return block;
	}

	/** Consumes tokens up to ";" (not included) at parenthesis level 0. */
	private void skipToSemicolon()
	{
		int level = 0;
		while (!atEnd())
		{
			if (level == 0 && isType(TokenTypes.SEMICOLON))
				return;
			if (level == 0 && isAny("END", "BEGIN") && cur.getTokens().size() > 0)
				return;
			if (isType(TokenTypes.LPAREN))
				level++;
			else if (isType(TokenTypes.RPAREN) && level > 0)
				level--;
			consume();
		}
	}

	/** WITH ... followed by a query (not by INSERT, UPDATE, DELETE or MERGE). */
	private boolean isWithQuery()
	{
		int level = 0;
		for (int k = 1; la(k) != null; k++)
		{
			Token t = la(k);
			if (t.getType() == TokenTypes.LPAREN)
				level++;
			else if (t.getType() == TokenTypes.RPAREN)
				level--;
			else if (level == 0 && isWord(t))
			{
				String w = t.getValue().toUpperCase();
				if (w.equals("SELECT"))
					return true;
				if (w.equals("INSERT") || w.equals("UPDATE") || w.equals("DELETE") || w.equals("MERGE"))
					return false;
			}
			else if (t.getType() == TokenTypes.SEMICOLON)
				break;
		}
		return true;
	}
}
