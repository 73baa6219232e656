/*
 * Builds a DMLStatementAnalyzer for one parsed SQL statement by walking its fragment tree with
 * visitors that collect common table expressions, select-list columns and table references. Each
 * populate call configures a fresh analyzer and then runs compileCommonTableExpressions,
 * compileColumnAliases and compileTableReferences in that order; CTEs must come first because the
 * table-reference visitor matches names against the CTE list already stored on the analyzer.
 * compileTableReferences picks which clauses to visit from the statement kind, then adds tables
 * from chained queries and from enclosing statements and removes duplicates. Nested selects and
 * CTE bodies get their own analyzers through recursive population. Finally, external references
 * that also appear among the referenced tables are dropped.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.sql.model.commands.ifaces.IJoinClause;
import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.commands.ifaces.dml.IChainedQueriesClause;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnNameList;
import com.lanronia.sql.model.commands.ifaces.dml.ICommonTableExpression;
import com.lanronia.sql.model.commands.ifaces.dml.IDeleteStatement;
import com.lanronia.sql.model.commands.ifaces.dml.IDeleteUsingClause;
import com.lanronia.sql.model.commands.ifaces.dml.IDerivedTable;
import com.lanronia.sql.model.commands.ifaces.dml.IFromClause;
import com.lanronia.sql.model.commands.ifaces.dml.IMergeStatement;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectClause;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectStatement;
import com.lanronia.sql.model.commands.ifaces.dml.ISetClause;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.talon.core.sqlassist.analyzers.IStatementPopulator;
import com.lanronia.talon.core.sqlassist.analyzers.StatementAnalyzerBuilder;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.sqlassist.util.ETMySQLModelUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The fields hold the state of the current populate call and are overwritten by each call. Nested
 * statements are populated by a new instance, so their state does not overwrite this one's.
 */
public class DMLStatementPopulator implements IStatementPopulator
{
	/**
	 * Depth-first pre-order walk: f is visited before its children. FROM clause and CTE children
	 * are skipped along with their whole subtrees.
	 */
	static void dfsVisit(ISQLFragment f,IFragmentVisitor fv)
	{
		try
		{
			fv.visit(f);
		}
		catch(RuntimeException e)
		{
			// The error is only logged, so one failing fragment does not stop the walk into its
			// children.
			log.error("dfs visit error in sql assist statement population",e);
		}
		// A leaf may report either null or an empty array; both end the recursion.
		ISQLFragment [] children = f.getOwnedFragments();
		if(null == children||children.length==0)
		{
			return;
		}
		for(int i=0;i<children.length;i++)
		{
			ISQLFragment child = children[i];
			if(child.getType()==EnumFragmentType.FROMCLAUSE||child.getType()==EnumFragmentType.COMMONTABLEEXPRESSION)
			{
				continue;
			}
			dfsVisit(child,fv);
			
		}
		
	}
	/**
	 * Visits only the direct children of f, in order; f itself and deeper fragments are not
	 * visited. A null comparisonFragment means every child is visited.
	 */
	static void surfaceVisit(ISQLFragment f, IFragmentVisitor fv,ISQLFragment comparisonFragment)
	{
		ISQLFragment [] children = f.getOwnedFragments();

			for(ISQLFragment child: children)
			{
				try
				{
					fv.visit(child);
				}
				catch(RuntimeException e)
				{
					log.error("dfs visit error in sql assist statement population",e);
				}
				// The check runs after the visit, so the matching child is itself included. In
				// compileCommonTableExpressions, for a CTE root inside WITH a, b, c, visiting
				// stops after b: b sees a and itself but not c.
				if(child==comparisonFragment)
				{
					break;
				}
			}
			
		
	}
	private static Log log = LogFactory.getLog(DMLStatementPopulator.class);
	/**
	 * The statement whose tables and columns are collected. It can be reassigned by
	 * compileTableReferences for INSERT statements.
	 */
	protected ISQLFragment rootFragment;
	/**
	 * The context fragment, for example the one at the cursor. It decides which clauses count:
	 * chained queries, ORDER BY handling, and where external tables are visible.
	 */
	protected ISQLFragment fragment;
	protected DMLStatementAnalyzer analyzer;
	/**
	 * Dialect helper chosen from the server type. While it is null, token text is used unstripped
	 * and delimiters are reported absent.
	 */
	protected ETModelUtil fUtil = null;
	/**
	 * Cursor position inside rootFragment, used only for the UPDATE SET test. The four-argument
	 * populate does not set it, so it keeps NO_OFFSET on a fresh instance.
	 */
	private int offset = NO_OFFSET;
	/**
	 * Turns TABLEREFERENCE and JOINCLAUSE fragments into ETDatabaseElement entries appended to
	 * tableReferences.
	 */
	class ETTableReferenceVisitor implements IFragmentVisitor
	{
		private ArrayList<ETDatabaseElement> tableReferences = new ArrayList<ETDatabaseElement>();
		private ArrayList<ETDatabaseElement> externalTableReferences = new ArrayList<ETDatabaseElement>();

		public ArrayList<ETDatabaseElement> getExternalTableReferences()
		{
			return this.externalTableReferences;
		}

		public ArrayList<ETDatabaseElement> getTableReferences()
		{
			return this.tableReferences;
		}

		/**
		 * True when at least one CTE on the analyzer has the same table identity, compared with
		 * the dialect's equals matcher.
		 */
		private boolean matchesCommonTableExpression(ETDatabaseElement queryTable)
		{
			TableInfoMatcher tm = TableInfoMatcher.getEqualsMatcher(ETModelUtil
					.getInstance(analyzer.getServerType(), analyzer.getServerVersion()));
			List<ETDatabaseElement> ctes = analyzer.getCommonTableExpressions(queryTable, tm);
			if ((ctes == null) || (ctes.size() == 0))
			{
				return false;
			}
			return true;
		}

		/**
		 * Returns a CTE only when exactly one matches. With two CTEs of the same name, the match
		 * test is still true, but this gives null, so visit copies nothing from either.
		 */
		private ETDatabaseElement getCommonTableExpression(ETDatabaseElement queryTable)
		{
			TableInfoMatcher tm = TableInfoMatcher.getEqualsMatcher(ETModelUtil
					.getInstance(analyzer.getServerType(), analyzer.getServerVersion()));
			List<ETDatabaseElement> ctes = analyzer.getCommonTableExpressions(queryTable, tm);
			if ((ctes == null) || (ctes.size() != 1))
			{
				return null;
			}
			return ctes.get(0);
		}

		private void setTableInfo(ITableReference tr, ETDatabaseElement queryTable)
		{
			// mysql has a different way
			if (fUtil != null && fUtil.getClass() == ETMySQLModelUtil.class)
			{
				// For MySQL the parser's schema token names the database. It is stored as the
				// catalog, and the schema is cleared.
				queryTable.setCatalog(getTokenText(tr.getSchema()));
				queryTable.setSchema(null);
				queryTable.setHasCatalogDelimiters((queryTable.getCatalog() != null)
						&& hasDelimiters(tr.getSchema()));
			}
			else
			{

				queryTable.setCatalog(getTokenText(tr.getCatalog()));
				if (tr.getDbLink() == null)
				{
					queryTable.setSchema(getTokenText(tr.getSchema()));
				}
				else
				{
					// With a database link, the schema comes from the remote-object cache lookup
					// for that link text instead of the schema token.
					queryTable.setSchema(RemoteObjectsCacheUtil.getSchemaNameForDBLink(tr
							.getDbLink().toString()));
				}
				// A delimiter flag can only be true when the matching value is non-null.
				queryTable.setHasCatalogDelimiters((queryTable.getCatalog() != null)
						&& hasDelimiters(tr.getCatalog()));
				queryTable.setHasSchemaDelimiters((queryTable.getSchema() != null)
						&& hasDelimiters(tr.getSchema()));

			}
			queryTable.setName(getTokenText(tr.getTableName()));
			// For InterBase and Firebird a reference with no table-name token falls back to the
			// text of its ROUTINE token, stripped with the dialect delimiters.
			if ((queryTable.getName() == null)
					&& ((analyzer.getServerType() == EnumServerType.INTERBASE) || (analyzer
							.getServerType() == EnumServerType.FIREBIRD)))
			{
				String tokenVal = tr.getTokenByTypeValue(EnumSQLTypes.ROUTINE);
				if (tokenVal != null)
				{
					queryTable.setName(fUtil.stripDelimiters(tokenVal, fUtil.getLeftDelimiter(),
							fUtil.getRightDelimiter()));
				}
			}
			queryTable.setAlias(getTokenText(tr.getAlias()));
			// The delimiter flag follows the alias when one exists, otherwise the table name.
			queryTable.setHasTableOrAliasDelimiters(queryTable.getAlias() != null ? hasDelimiters(tr
					.getAlias()) : hasDelimiters(tr.getTableName()));
		}

		/**
		 * Adds entries to tableReferences in visit order. A JOINCLAUSE fragment adds nothing
		 * itself; it only forwards to its child join clauses and table references.
		 */
		public void visit(ISQLFragment f)
		{
			if (f.getType() == EnumFragmentType.JOINCLAUSE)
			{
				// Nested join clauses are visited before this clause's own table references, so
				// their tables come first in the list.
				ISQLFragment[] tableRefs = f.getFragments(EnumFragmentType.TABLEREFERENCE, 1);
				ISQLFragment[] joins = f.getFragments(EnumFragmentType.JOINCLAUSE, 1);
				for (ISQLFragment child : joins)
				{
					visit(child);
				}
				for (ISQLFragment child : tableRefs)
				{
					visit(child);
				}
			}
			else if (f.getType() == EnumFragmentType.TABLEREFERENCE)
			{
				// A derived table is marked both derived and CTE. It returns early, so it gets no
				// nested analyzer and skips the WITH handling below.
				if (f.getFragment(EnumFragmentType.DERIVEDTABLE) != null)
				{
					IDerivedTable tableRef = (IDerivedTable) f
							.getFragment(EnumFragmentType.DERIVEDTABLE);
					ETDatabaseElement queryTable = new ETDatabaseElement();
					queryTable.setType(EnumObjectType.TABLE);
					queryTable.setIsDerivedTableExpression(true);
					queryTable.setIsCommonTableExpression(true);
					IColumnNameList columns = tableRef.getColumnList();
					if (columns != null)
					{
						// An explicit column list replaces star columns.
						queryTable.setCommonTableExpressionColumns(columns.getColumns());
						queryTable.setStarColumns(false);
					}
					queryTable.setName(getTokenText(tableRef.getTableName()));
					tableReferences.add(queryTable);
					return;
				}

				boolean skipBaseTable = false;
				ITableReference tr = (ITableReference) f;
				ETDatabaseElement queryTable = new ETDatabaseElement();
				// A table reached through a database link has an unknown object type.
				if (tr.getDbLink() != null)
				{
					queryTable.setType(EnumObjectType.UNKNOWN);
				}
				else
				{
					queryTable.setType(EnumObjectType.TABLE);
				}
				setTableInfo(tr, queryTable);
				// TODO: account for recursive set(optional - may be recursive
				// also for table (not as inline view)).
				if (tr.isNestedTable())
				{
					// The nested select's column list and star flag are copied, and a new
					// populator analyzes it with f as context and this analyzer as parent. On
					// failure the error is logged and the element is kept without an analyzer.
					queryTable.setIsNestedTable(true);
					ISQLFragment nestedSelect = tr.getNestedTable();
					// Get Nested Columns
					if (nestedSelect instanceof ISelectStatement)
					{
						ISelectStatement nestedStmt = (ISelectStatement) nestedSelect;
						if (nestedStmt.getSelectClause() != null)
						{
							queryTable
									.setNestedSelectColumns(nestedStmt.getSelectClause().getColumns());
							queryTable.setStarColumns(nestedStmt.getSelectClause().isStar());
						}
					}
					IStatementPopulator dp = new DMLStatementPopulator();
					try
					{
						queryTable
								.setAnalyzer(dp.populate(nestedSelect, f, analyzer.getLookupEngine(),
										analyzer));
					}
					catch (PopulationFailedException e)
					{
						log.error("visit error in sql assist statement population", e);
					}
				}
				else if (tr.hasJoinClause())
				{
					// A reference that holds a join is not added itself. Its left and right
					// references are visited instead, so "a JOIN b" yields entries a and b.
					skipBaseTable = true;

					IJoinClause jc = tr.getJoinClause();
					visit(jc.getLeftTableReference());
					ITableReference[] rightTableRefs = jc.getRightTableReferences();
					for (ITableReference rightTableRef : rightTableRefs)
					{
						visit(rightTableRef);
					}
				}
				else if (matchesCommonTableExpression(queryTable))
				{
					// The matching CTE's columns, star flag and analyzer are copied so the
					// reference resolves like the CTE.
					ETDatabaseElement refQueryTable = getCommonTableExpression(queryTable);
					if (refQueryTable != null)
					{
						queryTable.setIsCommonTableExpression(true);
						queryTable.setStarColumns(refQueryTable.isStarColumns());
						queryTable.setCommonTableExpressionColumns(refQueryTable
								.getCommonTableExpressionColumns());
						queryTable.setAnalyzer(refQueryTable.getAnalyzer());
					}
				}
				// Runs only for references inside a WITH clause.
				ISQLFragment with = FragmentUtils.getAncestorFragment(f,
						EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE, true);
				if (with != null)
				{
					ICommonTableExpression cte = (ICommonTableExpression) FragmentUtils
							.getAncestorFragment(f, EnumFragmentType.COMMONTABLEEXPRESSION, true);
					// When the reference names a different CTE from the one that encloses it, the
					// sibling CTE of that name is analyzed and added. For example, in WITH a AS
					// (...), b AS (SELECT * FROM a), the reference a inside b pulls in a's CTE
					// element.
					if (!cte.getTableName().getValue()
							.equalsIgnoreCase(f.getTokenByTypeValue(EnumSQLTypes.TABLE)))
					{
						ETCommonTableExpressionVisitor fv = new ETCommonTableExpressionVisitor();
						// Only the first owned fragment whose TABLE token matches, ignoring case,
						// is visited. If none matches, the visitor's list stays empty and nothing
						// is added.
						for (ISQLFragment owned : with.getOwnedFragments())
						{
							if (owned.getTokenByTypeValue(EnumSQLTypes.TABLE).equalsIgnoreCase(
									f.getTokenByTypeValue(EnumSQLTypes.TABLE)))
							{
								fv.visit(owned);
								break;
							}
						}
						// When the list is still empty it is replaced by the visitor's list object
						// rather than copied.
						if (tableReferences.isEmpty())
						{
							tableReferences = fv.getCommonTableExpressions();
						}
						else
						{
							tableReferences.addAll(fv.getCommonTableExpressions());
						}
					}
					else
					{
						// The reference names its own enclosing CTE, which is a self-reference, so
						// it is only flagged as a CTE.
						queryTable.setIsCommonTableExpression(true);
					}
				}

				// Even after CTE elements were added above, the plain reference is still appended
				// unless it held a join.
				if (!skipBaseTable)
				{
					tableReferences.add(queryTable);
				}
			}
		}
	}

	/**
	 * Builds one column element per ISelectColumn. Every column goes to columns, and aliased ones
	 * go to aliasedColumns as well.
	 */
	class ETTSelectColumnVisitor implements IFragmentVisitor
	{
		private ArrayList<ETDatabaseColumnElement> aliasedColumns = new ArrayList<ETDatabaseColumnElement>();
		private ArrayList<ETDatabaseColumnElement> columns = new ArrayList<ETDatabaseColumnElement>();

		public void visit(ISQLFragment f)
		{
			if(f instanceof ISelectColumn)
			{
				ISelectColumn sc = (ISelectColumn)f;
				ETDatabaseColumnElement queryColumn = new ETDatabaseColumnElement();
				queryColumn.setType(EnumObjectType.COLUMN);
				// A scalar subquery in the select list gets its own analyzer. Population failures
				// are logged and the column is still recorded.
				ISQLFragment selectStatementFrag  = sc.getFragment(EnumFragmentType.SELECTSTATEMENT);
				if (selectStatementFrag != null)
				{
					queryColumn.setNestedColumn(true);
					IStatementPopulator dp = new DMLStatementPopulator();
					try
					{
						queryColumn.setAnalyzer(dp.populate(selectStatementFrag, f, analyzer.getLookupEngine(),
								analyzer));
						
					}
					catch (PopulationFailedException e)
					{
						log.error("visit error in sql assist statement population", e);
					}
				}
				queryColumn.setAlias(getTokenText(sc.getAlias()));
				if(queryColumn.getAlias()!=null)
				{
					queryColumn.setHasTableOrAliasDelimiters(hasDelimiters(sc.getAlias()));
				}
				queryColumn.setStar(sc.isStar());
				queryColumn.setNumber(sc.isNumber());

                // The parent element holds the column's qualifier parts. Its type is TABLE only
                // when a table qualifier exists.
                ETDatabaseElement queryTable = new ETDatabaseElement();
                queryColumn.setParent(queryTable);

                queryColumn.setUseAliasIfAvailable(true);
				if(sc.hasCatalog())
				{
					queryTable.setCatalog(getTokenText(sc.getCatalog()));
				}
				if(sc.hasSchema())
				{
					queryTable.setSchema(getTokenText(sc.getSchema()));
				}
				// Without an alias, the delimiter flag is set from the table and then overwritten
				// by the name. For t."Col", the result comes from "Col".
				if(sc.hasTable())
				{
					queryTable.setName(getTokenText(sc.getTable()));
					if(queryColumn.getAlias()==null)
					{
						queryColumn.setHasTableOrAliasDelimiters(hasDelimiters(sc.getTable()));
					}
					queryTable.setType(EnumObjectType.TABLE);
				}
				if(sc.hasName())
				{
					queryColumn.setName(getTokenText(sc.getName()));
					if(queryColumn.getAlias()==null)
					{
						queryColumn.setHasTableOrAliasDelimiters(hasDelimiters(sc.getName()));
					}
				}
				// The parsed select column is kept on the element for later use by the analyzer.
				queryColumn.setSimpleColumn(sc.isTableColumn());
				queryColumn.setSelectColumn(sc);
				if(sc.hasAlias())
				{
					this.aliasedColumns.add(queryColumn);
				}
				this.columns.add(queryColumn);
			}
			
		}
	}
	/**
	 * Turns each COMMONTABLEEXPRESSION fragment into a CTE element. Other fragment types are
	 * ignored.
	 */
	class ETCommonTableExpressionVisitor implements IFragmentVisitor
	{
		private ArrayList<ETDatabaseElement> tableExpressions = new ArrayList<ETDatabaseElement>();

		public ArrayList<ETDatabaseElement> getCommonTableExpressions()
		{
			return this.tableExpressions;
		}

		public void visit(ISQLFragment f)
		{

			if (f.getType() == EnumFragmentType.COMMONTABLEEXPRESSION)
			{
				ICommonTableExpression cte = (ICommonTableExpression) f;
				ETDatabaseElement queryTable = new ETDatabaseElement();
				queryTable.setType(EnumObjectType.TABLE);
				queryTable.setIsCommonTableExpression(true);
				IColumnNameList columns = cte.getColumnList();
				if (columns != null)
				{
					queryTable.setCommonTableExpressionColumns(columns.getColumns());
					queryTable.setStarColumns(false);
				}
				//TODO: account for recursive ctes
				try
				{
					// The CTE body is analyzed through StatementAnalyzerBuilder with this analyzer
					// as parent. A failure is logged and leaves the element without an analyzer.
					queryTable
							.setAnalyzer(StatementAnalyzerBuilder.analyze(cte.getSelectStatement(),
									f, analyzer.getLookupEngine(), analyzer));
				}
				catch (PopulationFailedException e)
				{
					log.error("dfs visit error in sql assist statement population", e);
				}
				queryTable.setHasTableOrAliasDelimiters(hasDelimiters(cte.getTableName()));
				queryTable.setName(getTokenText(cte.getTableName()));
				tableExpressions.add(queryTable);

			}
		}

	}
	/**
	 * Returns null for a missing token. Otherwise it returns the raw value when no dialect is
	 * known, or the value with dialect delimiters stripped.
	 */
	private String getTokenText(ITokenDescriptor tk)
	{
		if (null == tk)
		{
			return null;
		}
		if (fUtil == null)
		{
			return tk.getValue();
		}
		return fUtil.stripDelimiters(tk, tk.getValue());
	}

	/**
	 * Without a dialect helper, delimiters are never reported.
	 */
	private boolean hasDelimiters(ITokenDescriptor tk)
	{
		if (null == tk)
		{
			return false;
		}
		if (fUtil == null)
		{
			return false;
		}
		return fUtil.hasDelimiters(tk, tk.getValue());
	}
	/**
	 * Entry point when a provider is available. The dialect is only set when the provider exposes
	 * a native datasource.
	 */
	public SQLStatementAnalyzer populate(ISQLFragment rootFragment, ISQLFragment fragment, IETLookupEngine lookupEngine, ISQLAssistProvider ap, int offset)
	{
		this.fragment = fragment;
		this.rootFragment = rootFragment;
		this.analyzer = new DMLStatementAnalyzer();
		this.analyzer.configure(lookupEngine,ap);
		// Only this overload records the cursor offset, which the UPDATE SET test in
		// compileTableReferences needs.
		this.offset = offset; 
		if (ap != null && ap.getNativeDatasource() != null)
			fUtil = ETModelUtil.getInstance(ap.getNativeDatasource().getServerType(), ap.getNativeDatasource().getServerVersion());
		// The order matters: table-reference matching reads the CTE list that
		// compileCommonTableExpressions stores on the analyzer.
		compileCommonTableExpressions();
		compileColumnAliases();
	    compileTableReferences();
	    // Both lists are read back with null filters, external references are pruned of entries
	    // that also appear among the referenced tables, and the pruned list is stored again.
	    List <ETDatabaseElement> queryTables = analyzer.getExternalTableReferences(null, null);
	    List <ETDatabaseElement> tableRefs = analyzer.getReferencedTables(null, null);
	    List <ETDatabaseElement> finalTables = removeDuplicatesFromTableReference(queryTables,tableRefs);
        analyzer.setExternalTableReferences(finalTables);
	return analyzer;
	}
	/**
	 * Entry point for nested statements. Configuration comes from the parent analyzer, and the
	 * dialect comes from its server type.
	 */
	public SQLStatementAnalyzer populate(ISQLFragment rootFragment, ISQLFragment fragment, IETLookupEngine lookupEngine, SQLStatementAnalyzer sqlStatementAnalyzer)
	{
		this.fragment = fragment;
		this.rootFragment = rootFragment;
		this.analyzer = new DMLStatementAnalyzer();
		this.analyzer.configure(lookupEngine,sqlStatementAnalyzer);
		if (this.analyzer.getServerType() != null)
			fUtil = ETModelUtil.getInstance(this.analyzer.getServerType(), this.analyzer.getServerVersion());
		compileCommonTableExpressions();
		compileColumnAliases();
	    compileTableReferences();
	    List <ETDatabaseElement> queryTables = analyzer.getExternalTableReferences(null, null);
	    List <ETDatabaseElement> tableRefs = analyzer.getReferencedTables(null, null);
	    List <ETDatabaseElement> finalTables = removeDuplicatesFromTableReference(queryTables,tableRefs);
        analyzer.setExternalTableReferences(finalTables);
	return this.analyzer;
	}
	/**
	 * Chooses the fragment whose direct WITH clauses hold the CTEs visible to rootFragment, then
	 * stores their elements on the analyzer.
	 */
	private void compileCommonTableExpressions()
	{
		ETCommonTableExpressionVisitor cteVisitor = new ETCommonTableExpressionVisitor();
		ISQLFragment withRoot = rootFragment;
		// A CTE context fragment is scanned directly.
		if (fragment != null && (fragment.getType() == EnumFragmentType.COMMONTABLEEXPRESSION))
		{
			withRoot = fragment;
		}
		else if (withRoot.getParent() != null)
		{
			// A nested SELECT keeps itself as withRoot when its parent has no WITH clause and no
			// WITH clause is found under the enclosing SQL command.
			ISQLFragment sqlCommand = null;
			//A nested SELECT whose enclosing command has no WITH clause keeps its own root
			if ((withRoot.getType() == EnumFragmentType.SELECTSTATEMENT) && (withRoot.getParent() != null)
					&& (withRoot.getParent().getFragment(EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE) == null)
					&& ((sqlCommand = FragmentUtils.getAncestorFragment(withRoot, EnumFragmentType.SQLCOMMAND, true)) != null)
					&& sqlCommand.getFragments(EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE,2).length == 0)
			{
			}
			else
			{
				// Walks upward until a parent owning a WITH clause is found, or a statement or
				// column boundary is reached.
				while (withRoot != null)
				{
					ISQLFragment parent = withRoot.getParent();
					// This step is skipped when rootFragment is itself a CTE.
					if ((parent != null) && (parent.getFragment(EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE) != null)
							&& (rootFragment.getType() != EnumFragmentType.COMMONTABLEEXPRESSION))   ///Magic To Deal With Nested Common Table Expressions
					{
						withRoot = parent;
						break;
					}
					// Parents of type SQLCOMMAND or SELECTCOLUMN stop the climb. A SELECTSTATEMENT
					// parent also stops it, unless the current fragment is the WITH clause itself.
					if ((parent != null) && ((parent.getType() == EnumFragmentType.SQLCOMMAND) || (parent.getType() == EnumFragmentType.SELECTCOLUMN) || ((parent.getType() == EnumFragmentType.SELECTSTATEMENT) && (withRoot.getType() != EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE))))  ////Don't Go Outside Of The Tree
					{
						break;
					}
					// Inside a CTE body the method returns without setting any CTE list.
					if ((parent != null) && 
							(parent.getType() == EnumFragmentType.COMMONTABLEEXPRESSION)) return; ///Inside INSIDE CTE
					
					withRoot = parent;
				}
			}
			// The climb ran past the top of the tree, so no CTEs are visible.
			if (withRoot == null)
			{
				analyzer.setCommonTableExpressions(Collections.<ETDatabaseElement>emptyList());
				return;
			}
		}
		// surfaceVisit stops after rootFragment, so a CTE root sees only the CTEs declared before
		// it, plus itself.
		ISQLFragment[] withFragments = withRoot
				.getFragments(EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE, 1);
		for (ISQLFragment f : withFragments)
		{
			surfaceVisit(f, cteVisitor, rootFragment);
		}

		if (cteVisitor.tableExpressions == null)
		{
			analyzer.setCommonTableExpressions(Collections.<ETDatabaseElement> emptyList());
		}
		else
		{
			analyzer.setCommonTableExpressions(cteVisitor.tableExpressions);
		}
	}
	/**
	 * Index 0 holds the referenced tables and index 1 the external ones. The size check guards
	 * this pairing.
	 */
	private void compileTableReferences(){ 
  List<List<ETDatabaseElement>> listOfAllTableReferences = compileTableReferences(rootFragment);
  if (listOfAllTableReferences!=null && listOfAllTableReferences.size()==2){
     analyzer.setReferencedTables(listOfAllTableReferences.get(0));
     analyzer.setExternalTableReferences(listOfAllTableReferences.get(1));
    }
  
   }
	
/**
 * Collects table references according to the statement kind and returns two deduplicated lists:
 * tables of this statement, and tables from chained queries or enclosing statements.
 */
private List<List<ETDatabaseElement>> compileTableReferences(ISQLFragment rootSQLFragment)
	   {
	   
	   
		ETTableReferenceVisitor fv = new ETTableReferenceVisitor();
		// An immutable empty list, which is why it is replaced rather than appended to further
		// down.
		List <ETDatabaseElement> listOfQueries = Collections.emptyList();
		List<List<ETDatabaseElement>> listOfFrom = new ArrayList<List<ETDatabaseElement>>(2); 
		
		
		// Delete is a special case
		if (rootSQLFragment.getType() == EnumFragmentType.DELETESTATEMENT)
		{
			// DELETE can carry tables in its FROM clause, in a FROM clause inside WHERE, and in a
			// USING clause; each is visited when present.
			IDeleteStatement delete = (IDeleteStatement) rootSQLFragment;
			if (delete.getFromClause() != null)
			{

				getFragmentsAndVisit(delete.getFromClause(), fv, EnumFragmentType.FROMCLAUSE);
			}
			IFromClause from = delete.getWhereFromClause();
			if (from != null)
			{

				getFragmentsAndVisit(from, fv, EnumFragmentType.FROMCLAUSE);
			}
			IDeleteUsingClause usingClause = delete.getUsingClause();
			if (usingClause != null)
			{

				getFragmentsAndVisit(usingClause, fv, EnumFragmentType.DELETEUSINGCLAUSE);
			}
			
		}
		else if (rootSQLFragment.getType() == EnumFragmentType.COMMONTABLEEXPRESSION)
		{
			getFragmentsAndVisit(((ICommonTableExpression) rootSQLFragment).getSelectStatement(), fv,
					EnumFragmentType.FROMCLAUSE);
		}
		/*
		 * Update statements are sometimes a special case where fromClause is nested in the setClause.
		 */
		else if (rootSQLFragment.getType() == EnumFragmentType.UPDATESTATEMENT)
		{
			// When the context sits in a SET clause and the cursor offset is known, FROM tables
			// count only if an '=' token appears at or before the cursor token.
			ISetClause setClause = (ISetClause) FragmentUtils.getAncestorFragment(fragment, EnumFragmentType.SETCLAUSE, false);
			if (setClause != null && offset != NO_OFFSET){
				// Make sure the fragment is actually in the setClause and not the params for a sub-select.
				ITokenDescriptor cursorToken = rootSQLFragment.getTokenAtPos(offset);
				boolean isEquals = false;
				// '=' is tested before the cursor check, so a cursor on '=' itself counts. In "SET
				// col = (SELECT ...)" with the cursor on col, no '=' comes first and the FROM
				// clauses are skipped.
				for (ITokenDescriptor td : setClause.getTokens()){
					if (td.getValue().equals("=")){
						isEquals = true;
						break;
					}
					if (td == cursorToken)
						break;
				}
				if (isEquals)
					getFragmentsAndVisit(rootSQLFragment, fv, EnumFragmentType.FROMCLAUSE);
			} else {
				getFragmentsAndVisit(rootSQLFragment, fv, EnumFragmentType.FROMCLAUSE);
			}
		}
		
		// Merge is a special case
		else if (rootSQLFragment.getType() == EnumFragmentType.MERGE)
		{
			// MERGE takes tables from its INTO clause, the OUTPUT INTO clause inside its OUTPUT
			// clause, and its USING clause.
			IMergeStatement merge = (IMergeStatement)rootSQLFragment;
			if (merge.getMergeIntoClause() != null)
			{
				getFragmentsAndVisit(merge.getMergeIntoClause(), fv, EnumFragmentType.MERGEINTOCLAUSE);
			}
			// ** Not sure why you would ever have a table reference in a output into clause since the table
			// ** that is the target of the merge is inserted into. Everywhere else is done the same way.
			if(merge.getFragment(EnumFragmentType.OUTPUTCLAUSE) != null)
			{
				getFragmentsAndVisit(merge.getFragment(EnumFragmentType.OUTPUTCLAUSE), fv, EnumFragmentType.OUTPUTINTOCLAUSE);
			}
			ISQLFragment mergeUsingFrag = merge.getFragment(EnumFragmentType.MERGEUSINGCLAUSE);
			if (mergeUsingFrag != null)
			{
				getFragmentsAndVisit(mergeUsingFrag, fv, EnumFragmentType.MERGEUSINGCLAUSE);
			}
		}
		
		else
		{
			if (rootSQLFragment.getOwnedFragments() != null)
			{
				for (ISQLFragment f : rootSQLFragment.getOwnedFragments())
				{
					// Direct SELECT children contribute their FROM tables, except under INSERT,
					// where the select is the data source and not the target.
					if (f.getType() == EnumFragmentType.SELECTSTATEMENT && rootSQLFragment.getType() != EnumFragmentType.INSERTSTATEMENT)
					{
						getFragmentsAndVisit(f, fv, EnumFragmentType.FROMCLAUSE);
					}
					else if (f.getType() == EnumFragmentType.SELECTCLAUSE && 
						(rootSQLFragment.getParent() != null && rootSQLFragment.getParent().getType() == EnumFragmentType.COMMONTABLEEXPRESSION)) 
					{
						//Search Through Columns To Possible Add A FROM Clause Within A Select As:
						ISelectColumn [] scols = ((ISelectClause)f).getColumns();
						// When the root's parent is a CTE, FROM tables of subqueries inside select
						// columns are collected too.
						for (ISelectColumn selectColumn : scols )
						{
							ISQLFragment[] sqlFrags = selectColumn.getFragments(EnumFragmentType.SELECTSTATEMENT);
							for (ISQLFragment fsstmt : sqlFrags)
							{
								getFragmentsAndVisit(fsstmt, fv, EnumFragmentType.FROMCLAUSE);
							}
						}
					}
				}
			}
			getFragmentsAndVisit(rootSQLFragment, fv, EnumFragmentType.FROMCLAUSE);
		}

		// As soon as one INSERT child is not a SELECT, the insert becomes rootFragment and the CTE
		// list is rebuilt for it, which replaces the list computed earlier.
		if(rootSQLFragment.getType() == EnumFragmentType.INSERTSTATEMENT){
			ISQLFragment [] children = rootSQLFragment.getOwnedFragments();
			for(ISQLFragment child:children){
				if(child.getType() != EnumFragmentType.SELECTSTATEMENT){
					
					this.rootFragment = rootSQLFragment;
					compileCommonTableExpressions();	//If the insert statement contains a CTE
					break;
				}
			}
		}
		//Insert and Output into use the same rules as FROM
		getFragmentsAndVisit(rootSQLFragment, fv, EnumFragmentType.INSERTINTOCLAUSE);
		if (rootSQLFragment.getType() == EnumFragmentType.OUTPUTINTOCLAUSE)
		{
			surfaceVisit(rootSQLFragment, fv, null);
		}
		
		//For an update stmt the tables are considered irrespective of the position of the fragment; for MySQL only those of the table reference list
		if(rootSQLFragment.getType() == EnumFragmentType.UPDATESTATEMENT){
		    if(analyzer.getServerType() == EnumServerType.MYSQL){
		      ISQLFragment tableRefList = rootSQLFragment.getFragment(EnumFragmentType.TABLEREFERENCELIST);
		      if(tableRefList != null){
		    	  surfaceVisit(tableRefList, fv, null);
		      }
		    }else{
			surfaceVisit(rootSQLFragment, fv, null);
		    }
		}

		if (fv.tableReferences != null)
		{
			// listOfQueries is still the immutable empty list here, so the first branch always
			// takes the visitor's list.
			if (listOfQueries.isEmpty())
			{
				listOfQueries = fv.tableReferences;
			}
			else
			{
				listOfQueries.addAll(fv.tableReferences);
			}
		}

		// Make sure we account for chained queries in derived table references
     //chained queries can be more than one and added to the list one by one.
		List<ETDatabaseElement> listOfChainedRef = compileChainedQueriesClause(rootSQLFragment);

        //Form A Collection of all table References, remove duplicates then return
		if (analyzeExternalTableRefs(rootSQLFragment))
		{
			// External tables are gathered only when analyzeExternalTableRefs allows it for this
			// root and context.
			listOfChainedRef.addAll(compileExternalTableReferences(rootSQLFragment));
		}

		// removeDuplicates compares ignoring case on name, alias, schema and catalog.
		listOfFrom.add(removeDuplicates(listOfQueries));
		listOfFrom.add(removeDuplicates(listOfChainedRef));
		return listOfFrom;
	}
	
	/**
	 * Only a SELECT root can see outer tables. When nested in a FROM clause this depends on the
	 * server type: OS390 needs a TABLE keyword on the parent, SQL Server an enclosing ON clause,
	 * and any other type never qualifies. Outside FROM it depends on which clause holds the
	 * cursor fragment.
	 */
	private boolean analyzeExternalTableRefs(ISQLFragment rootFragment)
	{
		// The parameter shadows the rootFragment field. The clause test in the non-FROM branch
		// uses the fragment field, so it depends on where the context sits.
		if (rootFragment.getType() != EnumFragmentType.SELECTSTATEMENT) { return false; }

		//The statement is nested inside a FROM clause
		if (FragmentUtils.getAncestorFragment(rootFragment, EnumFragmentType.FROMCLAUSE, false) != null)
		{
			
			switch(analyzer.getServerType())
	           {
	           case OS390:
	        	   return ((rootFragment.getParent().getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD,"TABLE")) != null);
	           case SQLSERVER:
	        	   return (FragmentUtils.getAncestorFragment(rootFragment, EnumFragmentType.ONCLAUSE, false) != null);
	           default:
	        	   return false;
               }
			
		} else {
			
			//Only clauses that can access external tables
			return ((FragmentUtils.getAncestorFragment(fragment, EnumFragmentType.WHERECLAUSE, false) != null) ||
					(FragmentUtils.getAncestorFragment(fragment, EnumFragmentType.HAVINGCLAUSE, false) != null) ||
					(FragmentUtils.getAncestorFragment(fragment, EnumFragmentType.SELECTCLAUSE, false) != null) ||
                    (FragmentUtils.getAncestorFragment(fragment, EnumFragmentType.ORDERBYCLAUSE, false) != null) ||
                    (FragmentUtils.getAncestorFragment(fragment, EnumFragmentType.SETCLAUSE, false) != null));
		}
	}
	
	/**
	 * Each chained query that starts at or before the end of the context fragment is compiled
	 * recursively, and both of its lists are appended. With a context ending at 40, a chained
	 * clause starting at 55 is skipped.
	 */
	private ArrayList<ETDatabaseElement> compileChainedQueriesClause(ISQLFragment rootSQLFragment)
	{
		ArrayList<ETDatabaseElement> listOfChainedRef = new ArrayList<ETDatabaseElement>();
		if (rootSQLFragment instanceof ISelectStatement)
		{
			ISelectStatement select = (ISelectStatement)rootSQLFragment;
			for (IChainedQueriesClause chainedQueriesClause : select.getChainedQueriesClauses())
		   	{
				
				if (chainedQueriesClause.getSelectStatement() != null)
				{
					//If a Fragment Is present, only chained queries starting before its end count
					if (fragment==null || (fragment.getEnd() >= chainedQueriesClause.getStart()))
					{	
						List<List<ETDatabaseElement>> listOfLists = compileTableReferences(chainedQueriesClause.getSelectStatement());
						if (listOfLists.size()!=0){
							listOfChainedRef.addAll(listOfLists.get(0));		//first list in list is referenced tables
							listOfChainedRef.addAll(listOfLists.get(1));		//second list in list is external table refs
						}
	
					}
				}
		   	}
		}
		return listOfChainedRef;
	}
	
	
	
	/**
	 * Finds tables visible to a subquery from outside it: sibling references in the same FROM or
	 * JOIN, or the tables of the nearest enclosing DELETE, SELECT or UPDATE.
	 */
	private List<ETDatabaseElement> compileExternalTableReferences(ISQLFragment rootFragment)
	{
	   List<ETDatabaseElement> listOfExternalTables = new ArrayList<ETDatabaseElement>();
    
     ISelectStatement stmt  = (ISelectStatement) rootFragment;
 	  
	   //If we are not a main statement, then we must be a sub-query. Find "external" tables...
 	  if(stmt!= null){
        // When the parent is already a statement, the clause search is skipped and that statement
        // is compiled directly.
        ISQLFragment queryParent = stmt.getParent();
        boolean isOrderByBlocked = true;
        if (queryParent != null)
        {
                if (!(isStatement(queryParent))) 
                {
                        //TODO: Make Sure We're Actually *In* The expression (it's relatively impossible to do both WHERE and HAVING)
                        while ((queryParent!=null) && (!(isClause(queryParent)))) queryParent = queryParent.getParent(); //Keep Going Until We Find The Parental Clause We Need
                        if (queryParent != null)
                        {
                                // In a FROM or JOIN clause, only sibling references are returned,
                                // without climbing further.
                                if ((queryParent.getType() == EnumFragmentType.FROMCLAUSE) || (queryParent.getType() == EnumFragmentType.JOINCLAUSE))
                                {
                                        // The TABLEREFERENCE children of each owned fragment are
                                        // always visited. Owned fragments themselves are visited
                                        // only until the first one that is not a table reference,
                                        // or that directly holds this statement.
                                        ETTableReferenceVisitor ttrv = new ETTableReferenceVisitor();
                                        boolean isNested = false;
                                        for (ISQLFragment rels : queryParent.getOwnedFragments())
                                        {
                                                for (ISQLFragment tr : rels.getFragments(EnumFragmentType.TABLEREFERENCE, 1))
                                                        {
                                                        ttrv.visit(tr);
                                                        }
                                                //Visit the table references up to the one holding this statement
                                                if (!isNested && (rels.getType() == EnumFragmentType.TABLEREFERENCE) && (rootFragment.getParent() != rels))
                                                {
                                                        ttrv.visit(rels);
                                                }
                                                else
                                                        isNested = true;
                                        }
                                        listOfExternalTables.addAll(ttrv.getTableReferences());
                                        listOfExternalTables.addAll(ttrv.getExternalTableReferences());
                                        return listOfExternalTables;
                                }
                                else if (queryParent.getType() == EnumFragmentType.ORDERBYCLAUSE){
                                        // Outside an ORDER BY context the flag stays true. Inside
                                        // one, the dialect decides whether enclosing tables are
                                        // added.
                                        boolean inner = false;
                                        if(FragmentUtils.getAncestorFragment(fragment, EnumFragmentType.ORDERBYCLAUSE, false) != null)
                                                inner = true;
                                        isOrderByBlocked = inner ? fUtil.shouldAnalyzeExternalTblRefsInOrderBy() : true;
                                        
                                }
                                                               
                        }
                
                }
                while ((queryParent!=null) && (!(isStatement(queryParent)))) queryParent = queryParent.getParent();
        
                // A false flag, as set by the dialect for ORDER BY, leaves the enclosing
                // statement's tables out.
                if ((queryParent != null) && isOrderByBlocked)
                {
                        // The recursive call also computes the enclosing statement's own external
                        // tables when it is itself nested.
                        List<List<ETDatabaseElement>> listExternalTables = compileTableReferences(queryParent);
                      		listOfExternalTables.addAll(listExternalTables.get(0));
                      		listOfExternalTables.addAll(listExternalTables.get(1));
                  }
        }
        
 	}
 	return listOfExternalTables;
	}
	
	/**
	 * These are the clause types the climb in compileExternalTableReferences stops at.
	 */
	private static boolean isClause(ISQLFragment f)
	{
		return ((f.getType() == EnumFragmentType.ORDERBYCLAUSE) ||
				(f.getType() == EnumFragmentType.WHERECLAUSE) ||
				(f.getType() == EnumFragmentType.HAVINGCLAUSE) ||
				(f.getType() == EnumFragmentType.SELECTCLAUSE) ||
				(f.getType() == EnumFragmentType.FROMCLAUSE) ||
				(f.getType() == EnumFragmentType.JOINCLAUSE) ||
				(f.getType() == EnumFragmentType.SETCLAUSE));
	}
	
	/**
	 * INSERT and MERGE are not included, so upward climbs pass through them.
	 */
	private static boolean isStatement(ISQLFragment f)
	{
		return ((f.getType() == EnumFragmentType.DELETESTATEMENT) ||
			    (f.getType() == EnumFragmentType.SELECTSTATEMENT) ||
			    (f.getType() == EnumFragmentType.UPDATESTATEMENT));
}
	/**
	 * Compare returns 0 only when name, alias, schema and catalog are each both null or equal
	 * ignoring case; otherwise it returns 1. For example, EMP with alias e matches emp with alias
	 * E, and the later one is dropped.
	 */
	private static List<ETDatabaseElement> removeDuplicates(List<ETDatabaseElement> queryTables)
	{
		Set<ETDatabaseElement> s = new TreeSet<ETDatabaseElement>(new Comparator<ETDatabaseElement>(){
		    public int compare(ETDatabaseElement o1, ETDatabaseElement o2){
		    	if(o1.getName() != o2.getName() && (o1.getName() == null || !o1.getName().equalsIgnoreCase(o2.getName())))
		        {
		    		return 1;						
		        }
		    	else if(o1.getAlias() != o2.getAlias() && (o1.getAlias() == null || !o1.getAlias().equalsIgnoreCase(o2.getAlias())))
			        {
			    		return 1;						
			        }
		    	else if(o1.getSchema() != o2.getSchema() && (o1.getSchema() == null || !o1.getSchema().equalsIgnoreCase(o2.getSchema())))
			        {
			    		return 1;						
			        }
		    	else if(o1.getCatalog() != o2.getCatalog() && (o1.getCatalog() == null || !o1.getCatalog().equalsIgnoreCase(o2.getCatalog())))
			        {
			    		return 1;						
			        }
		    	return 0;
		    }
		  });  
		// Since any difference compares as 1, a new distinct element always goes to the rightmost
		// position, so the resulting list keeps first-seen order.
		s.addAll(queryTables);
		return new ArrayList<ETDatabaseElement>(s);
	}
	
	/**
	 * Removes from queryTables, in place, one entry matching each referenced table, and returns
	 * the same list. Comparisons are case-sensitive, unlike removeDuplicates.
	 */
	private List<ETDatabaseElement> removeDuplicatesFromTableReference(
			List<ETDatabaseElement> queryTables,
			List<ETDatabaseElement> tableRefs) {
		
		boolean isBreak = true;
		if( queryTables != null && tableRefs != null)
		{
			for( int k = 0; k < tableRefs.size(); k++ )
			{
			ETDatabaseElement tableRef = tableRefs.get( k );
			
			
			for( ETDatabaseElement queryTable : queryTables )
			{
				isBreak = true;
				String catalog = queryTable.getCatalog();
				String schema = queryTable.getSchema();
				String tableName = queryTable.getName();
				String alias = queryTable.getAlias();
			
				// An alias on either side must equal the other side's alias, and a non-null name,
				// schema or catalog must match exactly.
				if( ( alias != null ) && ( !alias.equals( tableRef.getAlias() )))
				{
					isBreak = false;
					continue;
				}
				if (  ( tableName != null ) && !( tableName.equals( tableRef.getName())) ||
					  ( ( alias != null) && ( !alias.equals( tableRef.getAlias() ) ) ) ||
					  ( ( ( tableRef.getAlias() != null ) ) && !( tableRef.getAlias().equals( alias ) ) ))
				{
					isBreak = false;
						continue;
				}
				if( (( schema != null ) && ( !schema.equals( tableRef.getSchema()) ) ))
				{
					isBreak = false;
					continue;
				}
				
				if( ( ( catalog != null ) && ( !catalog.equals( tableRef.getCatalog()) ) ))
				{
					isBreak = false;
					continue;
				}
				//Prevent problem for tableName that matched with schema name. 
				if( ( schema == null ) && ( tableName != null ) && ( tableRef.getSchema() != null ))
				{
					// A name without a schema does not match a reference that has one. External
					// emp survives against referenced hr.emp, and the same holds for catalog.
					isBreak = false;
					continue;
				}
				if( ( catalog == null ) && ( tableName != null ) && ( tableRef.getCatalog() != null ))
				{
					isBreak = false;
					continue;
				}
				
				if( isBreak )
				{
					// The loop breaks right after the removal, so the for-each iterator is not
					// advanced over the modified list.
					queryTables.remove( queryTable );
					break;
				}
				
				
				}}}
		
		return queryTables;
	}

	/**
	 * When f itself has the given type, its direct children are visited. Each matching fragment
	 * from getFragments(type, 1) then has its direct children visited, so the visitor sees, for
	 * example, the table references inside FROM clauses.
	 */
	protected void getFragmentsAndVisit(ISQLFragment f, IFragmentVisitor fv, EnumFragmentType type)
	{
		ISQLFragment[] children = f.getFragments(type, 1);
		if (f.getType() == type)
		{
			surfaceVisit(f, fv, null);
		}
		for (ISQLFragment child : children)
		{
			surfaceVisit(child, fv, null);
		}
	}
	private void compileColumnAliases()
	{
		ETTSelectColumnVisitor sfv = new ETTSelectColumnVisitor();
		// Only the root statement's own SELECT clause columns are collected. Columns of nested
		// subqueries belong to their own analyzers.
		getFragmentsAndVisit(rootFragment, sfv, EnumFragmentType.SELECTCLAUSE);
		if (sfv.aliasedColumns == null)
		{
			List<ETDatabaseColumnElement> list = Collections.emptyList();
			analyzer.setAliasedColumns(list);
		}
		else
		{
			analyzer.setAliasedColumns(sfv.aliasedColumns);
		}
		if (sfv.columns == null)
		{
			List<ETDatabaseColumnElement> list = Collections.emptyList();
			analyzer.setColumns(list);
		}
		else
		{
			analyzer.setColumns(sfv.columns);
		}
	}

}
