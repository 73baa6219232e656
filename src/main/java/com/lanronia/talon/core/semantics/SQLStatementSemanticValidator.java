package com.lanronia.talon.core.semantics;

import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.sql.model.commands.ifaces.IJoinClause;
import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.IFromClause;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.ifaces.IStatementContainer;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.sql.utils.StringUtils;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.sqlassist.analyzers.StatementAnalyzerBuilder;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.sqlassist.util.PlaceHolderTokenDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All validation state lives in instance fields that performValidation resets or clears, so
 * concurrent calls on one instance would share and overwrite that state.
 */
public class SQLStatementSemanticValidator
{
	private static Log log = LogFactory.getLog(SQLStatementSemanticValidator.class);
	/**
	 * Compared case-insensitively with the matched table's name on Oracle, so that a dual
	 * reference is not reported as a missing table.
	 */
	private static final String DUAL = "dual"; //$NON-NLS-1$
	
	/**
	 * Severity given to missing-table, ambiguous-table and missing-column problems; database-link
	 * problems are always created as warnings, whatever this holds.
	 */
	private EnumSeverityLevel fSeverityLevel = EnumSeverityLevel.ERROR; 
	private boolean hasTableAliasesOrSynonyms;
	/**
	 * When true, any unaliased table name beginning with "#" makes performValidation discard every
	 * problem found for that statement.
	 */
	private boolean ignoreTempTables;
	/**
	 * Reset at the start of each performValidation call and set only in validateTableReference,
	 * and only while ignoreTempTables is true.
	 */
	private boolean containsTempTable; 
	/**
	 * OUTPUT parameter names of procedures referenced in a SELECT's FROM clause on
	 * InterBase/Firebird; column references matching them case-insensitively are not checked.
	 * Cleared after each contained DML statement and at the end of performValidation.
	 */
	private Collection<String> interBaseParameters = new ArrayList<String>();
	/**
	 * Map keys for the storedIdentifiers argument: bare names declared locally in the enclosing
	 * object, and record names whose qualified fields are skipped.
	 */
	public static final Integer LOCAL_IDENTIFIERS = 0;
	public static final Integer LOCAL_RECORD_REFERENCES = 1;
	/**
	 * Used only for the DB2/OS390 alias and Oracle/SQL Server/OS390 synonym lookups in
	 * validateTableReference; table and column lookups go through the analyzer.
	 */
	private final IETLookupEngine lookupEngine;
	
	public SQLStatementSemanticValidator()
	{
		this(null);
	}
	
	/**
	 * A null engine falls back to the shared engine from ETLookupEngineFactory, which the
	 * no-argument constructor relies on.
	 */
	public SQLStatementSemanticValidator(IETLookupEngine _lookupEngine)
	{
		if (_lookupEngine == null)
			lookupEngine = ETLookupEngineFactory.getEngine();
		else
			lookupEngine = _lookupEngine;
	}
	
	public void setSeverityLevel(EnumSeverityLevel severityLevel)
	{
		fSeverityLevel = severityLevel;
	}
	
	public void setIgnoreStatementsWithTempTables(boolean ignoreTempTables)
	{
		this.ignoreTempTables = ignoreTempTables;
	}
	
	/**
	 * Users can create additional metadata for DDL objects. 
	 * It's wrong to validate DDL statements, 
	 * but we need to validate contained DML statements, if any.
	 */
	private List<SQLProblem> validateNonDMLStatement(ISQLAssistProvider provider, ISQLFragment statement, String defaultCatalog)
	{
		List<SQLProblem> errors = new LinkedList<SQLProblem>();
		// Both keys are filled here, so shouldIgnoreColumnReference can iterate either collection
		// for every DML statement found in this object.
		Map<Integer, Collection<String>> storedIdentifiers = new HashMap<Integer, Collection<String>>();
		
		// Don't process columns or record references declared in the object as if they had catalog, schema and/or table info
		storedIdentifiers.put(LOCAL_IDENTIFIERS, SemanticValidatorUtil.getLocalIdentifiers(statement));
		// Don't process references for this statements children
		storedIdentifiers.put(LOCAL_RECORD_REFERENCES, SemanticValidatorUtil.getIdentifiersFromLoopStatements(statement));
		
		// The object's own schema qualifier, when present, becomes the default schema for
		// unqualified tables in its contained statements; the default catalog is passed through
		// unchanged.
		String defaultSchema = statement.getSchema() != null ? statement.getSchema().getValue() : null;
		
		// Only SQLCOMMAND fragments that are statement containers are visited, and contained
		// statements that are not DML are skipped rather than reported.
		final ISQLFragment[] statementContainers = statement.getFragments(EnumFragmentType.SQLCOMMAND);
		for (IStatementContainer statementContainer : FragmentUtils.getTypeFragment(IStatementContainer.class, statementContainers))
		{
			ISQLFragment containedStatement = statementContainer.getStatement();
			if (!SemanticValidatorUtil.isDMLStatement(containedStatement)) continue;
			
			errors.addAll(validateDMLStatement(provider, containedStatement, defaultCatalog, defaultSchema, storedIdentifiers));
			//Inter base procedure parameters can be ignored
			interBaseParameters.clear();
		}
		
		return errors;
	}
	
	private List<SQLProblem> validateDMLStatement(ISQLAssistProvider provider, ISQLFragment statement, String defaultCatalog, String defaultSchema, Map<Integer, Collection<String>> storedIdentifiers)
	{
		List<SQLProblem> errors = new LinkedList<SQLProblem>();
		// The enclosing statement's flag, given back before returning.
		final boolean outerHasTableAliasesOrSynonyms = hasTableAliasesOrSynonyms;
		
		// Each common table expression's SELECT is validated first, as a separate recursive call
		// with its own analyzer and its own alias or synonym flag.
		final ISQLFragment[] commonTableExpressions = statement.getFragments(EnumFragmentType.COMMONTABLEEXPRESSION, 2);
		for (int index = 0; index < commonTableExpressions.length; ++index)
		{
			ISQLFragment fragment = commonTableExpressions[index];
			ISQLFragment selectStatement = fragment.getFragment(EnumFragmentType.SELECTSTATEMENT);
			errors.addAll(validateDMLStatement(provider, selectStatement, defaultCatalog, defaultSchema, storedIdentifiers));
		}
		
		// An INSERT that takes its rows from a SELECT has that query validated as well; an INSERT
		// ... VALUES has no such fragment and skips this.
		if (statement.getType() == EnumFragmentType.INSERTSTATEMENT)
		{
			ISQLFragment insertSelectStatement = statement.getFragment(EnumFragmentType.SELECTSTATEMENT);
			if (insertSelectStatement != null)
				errors.addAll(validateDMLStatement(provider, insertSelectStatement, defaultCatalog, defaultSchema, storedIdentifiers));
		}
		
		// Each query joined by a chained-queries clause (for example a UNION branch) is validated
		// on its own before the statement itself.
		final ISQLFragment[] chainedQueries = statement.getFragments(EnumFragmentType.CHAINEDQUERIESCLAUSE, 2);
		for (ISQLFragment chainedq : chainedQueries)
		{
			ISQLFragment select = chainedq.getFragment(EnumFragmentType.SELECTSTATEMENT);
			if (select != null)
			{
				errors.addAll(validateDMLStatement(provider, select, defaultCatalog, defaultSchema, storedIdentifiers));
			}
		}
		
		try 
		{
			// With no chained queries the analyzer covers the whole statement; otherwise it is
			// built on the statement's first owned fragment. A PopulationFailedException is
			// logged, and the problems collected before it are still returned.
			SQLStatementAnalyzer analyzer = StatementAnalyzerBuilder.analyze(statement, chainedQueries.length == 0 ? statement : statement.getOwnedFragments()[0], lookupEngine, provider);
			// This flag is an instance field shared with every recursive call. Once set by an
			// alias or synonym match, it skips all column checks for this statement and the table
			// "not found" report. A nested statement validated later resets it for its own checks
			// and gives this statement's value back when it returns.
			hasTableAliasesOrSynonyms = false;
			
			// Table references are validated before columns because that pass can set the alias or
			// synonym flag and collect InterBase/Firebird output parameters, and both change the
			// column checks below.
			errors.addAll(validateAllTableReferences(provider, statement, analyzer, defaultCatalog, defaultSchema, storedIdentifiers));
			
			List<ISQLFragment> columns = SemanticValidatorUtil.extractColumnChildsFromFragment(statement);
			if (columns != null && !columns.isEmpty())
			{
				for (ISQLFragment fragment : columns)
				{
					// A scalar subquery used as a column is validated as a statement in its own
					// right instead of having its names checked against this statement's tables.
					if (fragment.getType() == EnumFragmentType.SELECTSTATEMENT)
					{
						errors.addAll(validateDMLStatement(provider, fragment, defaultCatalog, defaultSchema, storedIdentifiers));
					}
					else
					{
						// Subqueries up to three levels below the column fragment are validated
						// recursively; only when none are found are the fragment's own column
						// names checked here.
						ISQLFragment[] nestedSelects = fragment.getFragments(EnumFragmentType.SELECTSTATEMENT, 3);
						for (ISQLFragment selectFragment : nestedSelects)
						{
							errors.addAll(validateDMLStatement(provider, selectFragment, defaultCatalog, defaultSchema, storedIdentifiers));
						}
						
						if (nestedSelects.length == 0)
						{
							if (fragment.getType() == EnumFragmentType.COLUMNNAME)
							{
								if (fragment.getLastToken() != null)
								{
									// A column fragment that is a quoted literal is skipped, so a
									// string value is not reported as an unknown column.
									if (SemanticValidatorUtil.isQuotedLiteral(fragment))
										continue;
								}
								
								if (!hasTableAliasesOrSynonyms)
								{
									SQLProblem problem = validateColumnName(provider, fragment, defaultCatalog, analyzer, storedIdentifiers);
									if (problem != null)
									{
										errors.add(problem);
									}
								}
							}
							else
							{
								// For expressions and other compound fragments, only their direct
								// COLUMNNAME children are checked, with the same literal and alias
								// or synonym skips as above.
								ISQLFragment[] directColumns = fragment.getFragments(EnumFragmentType.COLUMNNAME);
								for (ISQLFragment _col : directColumns)
								{
									if (_col.getLastToken() != null)
									{
										if (SemanticValidatorUtil.isQuotedLiteral(_col))
											continue;
									}
									
									if (hasTableAliasesOrSynonyms)
										continue;
									SQLProblem problem = validateColumnName(provider, _col, defaultCatalog, analyzer, storedIdentifiers);
									if (problem != null)
									{
										errors.add(problem);
									}
								}
							}
						}
					}
				}
			}
		} 
		catch (PopulationFailedException e) 
		{
			if (log.isErrorEnabled())
			{
				log.error(e.getLocalizedMessage(), e);
			}
		}
		
		// Restored outside the try block, so the enclosing statement gets its own flag back even
		// when analysis failed.
		hasTableAliasesOrSynonyms = outerHasTableAliasesOrSynonyms;
		return errors;
	}
	
	
	private List<SQLProblem> validateAllTableReferences(ISQLAssistProvider provider, ISQLFragment statement, SQLStatementAnalyzer analyzer, String defaultCatalog, String defaultSchema, 
			Map<Integer, Collection<String>> storedIdentifiers)
	{
		List<SQLProblem> errors = new LinkedList<SQLProblem>();
		// Each reference goes to exactly one of three paths: a nested table becomes a recursive
		// statement validation, a join is walked by validateJoin, and anything else is resolved as
		// a named table.
		List<ISQLFragment> tableReferences = SemanticValidatorUtil.extractTablesFromFragment(statement);
		for (ISQLFragment tableReferenceFragment : tableReferences)
		{
			ITableReference tableReference = (ITableReference) tableReferenceFragment;
			// A reference through a database link always produces a warning, and the reference is
			// still validated below.
			if (tableReference.getDbLink() != null) {
				// warning
				SQLProblem problem = SemanticSQLProblemFactory.createTableSQLProblem(tableReference.getTableName().toString(),
						analyzer.getServerAlias(), tableReferenceFragment, EnumSeverityLevel.WARNING, SQLProblem.EnumSQLSemanticProblemType.DBLINK);
				errors.add(problem);
			}
			if (tableReference.isNestedTable())
			{
				errors.addAll(validateDMLStatement(provider, tableReference.getNestedTable(), defaultCatalog, defaultSchema, storedIdentifiers));
			}
			else if (tableReference.hasJoinClause())
			{
				errors.addAll(validateJoin(provider, tableReference.getJoinClause(), analyzer, defaultCatalog, defaultSchema, storedIdentifiers));
			}
			else
			{
				errors.addAll(validateTableReference(provider, tableReference, analyzer, defaultCatalog, defaultSchema, tableReferenceFragment));
			}
		}
		return errors;
	}

	private List<SQLProblem> validateJoin(ISQLAssistProvider provider, IJoinClause joinClause, SQLStatementAnalyzer analyzer, String defaultCatalog, String defaultSchema,
			Map<Integer, Collection<String>> storedIdentifiers)
	{
		List<SQLProblem> errors = new LinkedList<SQLProblem>();
		
		// A join with no left reference yields no problems at all, and its right-hand references
		// are not visited either.
		ITableReference leftTable = joinClause.getLeftTableReference();
		if (leftTable == null)
			return errors;
		
		// Left-nested joins recurse, so a chain such as a JOIN b JOIN c is walked down its left
		// spine before the right references at each level.
		if (leftTable.hasJoinClause())
		{
			errors.addAll(validateJoin(provider, leftTable.getJoinClause(), analyzer, defaultCatalog, defaultSchema, storedIdentifiers));
		}
		else
		{
			// A derived table on the left side is recognised by its SELECT fragment and validated
			// as a statement; a plain left table is resolved as a named table.
			ISQLFragment selectFragment = leftTable.getFragment(EnumFragmentType.SELECTSTATEMENT);
			if (selectFragment != null)
			{
				errors.addAll(validateDMLStatement(provider, selectFragment, defaultCatalog, defaultSchema, storedIdentifiers));
			}
			else
			{
				errors.addAll(validateTableReference(provider, leftTable, analyzer, defaultCatalog, defaultSchema, leftTable));
			}
		}
		
		ITableReference[] rightReferences = joinClause.getRightTableReferences();
		// Right-hand references are tested for a join before a nested table, so a reference that
		// has both is walked as a join.
		for (ITableReference tableReference : rightReferences)
		{
			if (tableReference.hasJoinClause())
			{
				errors.addAll(validateJoin(provider, tableReference.getJoinClause(), analyzer, defaultCatalog, defaultSchema, storedIdentifiers));
			}
			else if (tableReference.isNestedTable())
			{
				errors.addAll(validateDMLStatement(provider, tableReference.getNestedTable(), defaultCatalog, defaultSchema, storedIdentifiers));
			}
			else
			{
				errors.addAll(validateTableReference(provider, tableReference, analyzer, defaultCatalog, defaultSchema, tableReference));
			}
		}
		
		return errors;
	}
	
	private List<SQLProblem> validateTableReference(ISQLAssistProvider provider, ITableReference tableReference, SQLStatementAnalyzer analyzer, String defaultCatalog, String defaultSchema,
			ISQLFragment tableReferenceFragment)
	{
		List<SQLProblem> errors = new LinkedList<SQLProblem>();
		// Catalog support and delimiter stripping depend on the analyzer's server type and
		// version, and all names below are stripped through this instance.
		ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());
		
		String explicitCatalog = null;
		ObjectIdentifier tableIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
		// A database-link reference is looked up as an object of unknown type, because the remote
		// object may not be a table.
		tableIdentifier.setType_(tableReference.getDbLink() == null ? EnumObjectType.TABLE : EnumObjectType.UNKNOWN);

		String tableName = null;
		// With an alias, the identifier carries the stripped alias rather than the table name, and
		// the temp-table check is not made.
		if(tableReference.getAlias() != null)
		{
			tableName = SemanticValidatorUtil.stripDelimiters(tableReference.getAlias().getValue(), modelUtil);
			tableIdentifier.setName(tableName); 
		}
		else
		{
			tableName = tableReference.getTableName() == null? null : tableReference.getTableName().getValue();
			
			// On InterBase/Firebird a FROM item with no table name can be a procedure call, so the
			// routine token's text is used as the name.
			if(tableName == null && (analyzer.getServerType() == EnumServerType.INTERBASE || analyzer.getServerType() == EnumServerType.FIREBIRD))
				tableName = tableReference.getTokenByTypeValue(EnumSQLTypes.ROUTINE);
			
			tableIdentifier.setName(SemanticValidatorUtil.stripDelimiters(tableName, modelUtil));
			// The check uses the name before delimiters are stripped, so only a name whose text
			// starts with "#" counts.
			if (ignoreTempTables && tableName != null && tableName.startsWith("#"))
				containsTempTable = true;
		}

		// On MySQL the schema qualifier is treated as the catalog, and the alias and synonym
		// lookups below are not made.
		if (provider.getNativeDatasource().getServerType() == EnumServerType.MYSQL)
		{
			tableIdentifier.setCatalog(SemanticValidatorUtil.stripDelimiters(tableReference.getSchema() == null ? null : tableReference.getSchema().getValue(), modelUtil));
		}
		else
		{
			explicitCatalog = SemanticValidatorUtil.stripDelimiters(tableReference.getCatalog() == null ? null : tableReference.getCatalog().getValue(), modelUtil);
			
			// The first schema-path entry, or null when the provider's schema path is empty.
			final String firstPathSchema = SemanticValidatorUtil.stripDelimiters(provider.getSchemaPath(null).length > 0? provider.getSchemaPath(null)[0] : null, modelUtil);
			// It takes the explicit schema if present.
			// Otherwise it is null when the server model has catalogs, or the first schema-path
			// entry when it does not. For example, "emp" with no schema on a catalog-less server
			// with schema path [HR, X] gives HR.
			final String schema = SemanticValidatorUtil.stripDelimiters( tableReference.getSchema() != null && !StringUtils.isEmpty(tableReference.getSchema().getValue())? tableReference.getSchema().getValue() : modelUtil.hasCatalog() ? null : firstPathSchema, modelUtil);
			// The real table name is preferred over the alias for alias and synonym lookups, so
			// "FROM emp e" looks up emp, not e.
			final String lookupName = SemanticValidatorUtil.stripDelimiters(tableReference.getTableName() != null && !StringUtils.isEmpty(tableReference.getTableName().getValue()) ? tableReference.getTableName().getValue() : tableName , modelUtil);
			
			
			//Use the metadata cache to validate alias name
			
			if (canUseAliasesAsTables(analyzer.getServerType()) == true)
			{
				// An empty result keeps the reference's own schema and explicit catalog on the
				// identifier. Any match sets the shared flag, which suppresses the missing-table
				// report and all column checks for this statement.
				final Collection<ETDatabaseElement> aliases =  lookupEngine.getAliases(provider.getNativeDatasource(), explicitCatalog, lookupName, Arrays.asList(schema));
				if (aliases.isEmpty())
				{
					tableIdentifier.setSchema(SemanticValidatorUtil.stripDelimiters(tableReference.getSchema() == null ? null : tableReference.getSchema().getValue(), modelUtil));
					tableIdentifier.setCatalog(explicitCatalog);
				}
				else {
					hasTableAliasesOrSynonyms = true;
				}
			}
			
			//Use the metadata cache to validate synonym name
			if (canUseSynonymsAsTables(analyzer.getServerType(), analyzer.getServerVersion()) == true)
			{
				// Synonyms are searched in the explicit catalog, otherwise the caller's default
				// catalog. On OS/390 this block runs after the alias block and, when no synonym is
				// found, sets the catalog again.
				final String synonymCatalog = explicitCatalog == null ? defaultCatalog : explicitCatalog;
				final Collection<ETDatabaseElement> synonyms=  lookupEngine.getSynonyms(provider.getNativeDatasource(), synonymCatalog, lookupName, Arrays.asList(schema));
				if(synonyms.isEmpty())
				{
					tableIdentifier.setSchema(SemanticValidatorUtil.stripDelimiters(tableReference.getSchema() == null ? null : tableReference.getSchema().getValue(), modelUtil));
					tableIdentifier.setCatalog(synonymCatalog);
				}else{
					hasTableAliasesOrSynonyms = true;
				}
			}
		}
		
		
		//only tables can have db links
		if(tableReference.getDbLink() != null)
		{
			// Set after the alias and synonym steps, so for a database-link reference the schema
			// always comes from the link name.
			tableIdentifier.setSchema(RemoteObjectsCacheUtil.getSchemaNameForDBLink(tableReference.getDbLink().toString()));
		}
			 
		// The matcher is chosen by the model utility and is used for the FROM-clause lookup below.
		TableInfoMatcher matcher =  TableInfoMatcher.getSpecifiedInformationMatcher4Tables(modelUtil);
		
		// Catalog precedence is the identifier's catalog, then the reference's explicit catalog,
		// then the caller's. Schema precedence is the identifier's schema, then defaultSchema.
		List<ETDatabaseElement> tableResults = analyzer.getTablesUsingFromClause(tableIdentifier, tableIdentifier.getCatalog() != null ? tableIdentifier.getCatalog() : explicitCatalog == null ? defaultCatalog : explicitCatalog,
				tableIdentifier.getSchema() != null ? tableIdentifier.getSchema() : defaultSchema, matcher);
		
		// When the analyzer matches nothing and no alias or synonym was found, the name is counted
		// on the live server. A count of 0 reports a missing table, more than 1 reports ambiguity,
		// and -1 from a failed connection reports nothing.
		if(tableResults.isEmpty() && !hasTableAliasesOrSynonyms)
		{
			int found = resolve(provider.getNativeDatasource(),
					tableIdentifier.getName());
	
			if (found == 0)
			{
				SQLProblem problem = SemanticSQLProblemFactory.createTableSQLProblem(tableIdentifier.getName(),
						analyzer.getServerAlias(), tableReferenceFragment, fSeverityLevel, SQLProblem.EnumSQLSemanticProblemType.TABLE);
				errors.add(problem);
			}
			else if (found > 1)
			{
				// ambiguity
				SQLProblem problem = SemanticSQLProblemFactory.createTableSQLProblem(tableIdentifier.getName(),
						analyzer.getServerAlias(), tableReferenceFragment, fSeverityLevel, SQLProblem.EnumSQLSemanticProblemType.TABLE_AMBIGUITY);
				errors.add(problem);
			}
		}
		else
		{
			// Runs for matched tables, and also when the alias or synonym flag is set with no
			// matches, in which case nothing is reported.
			for (ETDatabaseElement actualTable : tableResults)
			{
				// Nested tables among the matches are skipped, and common table expressions are
				// never reported.
				if(actualTable.isNestedTable()) continue;
				
				if (actualTable.isCommonTableExpression())
				{
					if (actualTable.getAnalyzer() == null)
					{
						//WITH clause is still in the list of Tables in FROM list and could be consider ambiguous with an actual table
						//we attempt to solve this by going back in tableresults and by adding hierarchy info if we find 
						//the corresponding CTE. 
						//worst case: we won't be able to find the table, so do not make it ambiguous
						List<ETDatabaseElement> cteTables = analyzer.getCommonTableExpressions(actualTable, TableInfoMatcher.getEqualsMatcher(ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion())));
						// An analyzer-less CTE entry borrows the star-column flag, column list and
						// analyzer of the CTE it matches by equality, but only when exactly one
						// matches.
						if (cteTables != null && cteTables.size() == 1)
						{
							ETDatabaseElement actual = cteTables.get(0);
							actualTable.setIsCommonTableExpression(true);
							actualTable.setStarColumns(actual.isStarColumns());
							actualTable.setCommonTableExpressionColumns(actual.getCommonTableExpressionColumns());
							actualTable.setAnalyzer(actual.getAnalyzer());
						}
					}
					continue;
				}
	
				// InterBase/Firebird: a procedure referenced in the FROM clause of a SELECT
				if (analyzer.getServerType() == EnumServerType.INTERBASE || analyzer.getServerType() == EnumServerType.FIREBIRD) 
				{
					// Only a reference that sits inside both a SELECT and its FROM clause is tried
					// as a procedure; isReferencedProcedure also records that procedure's OUTPUT
					// parameters for the column checks.
					ISQLFragment selectStatement = FragmentUtils.getAncestorFragment(tableReference, ISelectStatement.class, true);
					ISQLFragment from = FragmentUtils.getAncestorFragment(tableReference, IFromClause.class, true);
					if (selectStatement != null && from != null)
					{
						if (isReferencedProcedure(analyzer, actualTable))
							continue;
					}
				}
				
				// elements that already have resolutions are skipped
				if (actualTable.getResolutions() != null && actualTable.getResolutions().length != 0)
					continue;
					
				// The server is queried with the identifier's name for each remaining match. After
				// the first successful query the count comes from the cache, and a count of
				// exactly 1 or -1 reports nothing.
				int found = resolve(provider.getNativeDatasource(),
						tableIdentifier.getName());
				if (found > 1)
				{
					SQLProblem problem = SemanticSQLProblemFactory.createTableSQLProblem(tableIdentifier.getName(),
							analyzer.getServerAlias(), tableReferenceFragment, fSeverityLevel, SQLProblem.EnumSQLSemanticProblemType.TABLE_AMBIGUITY);
					errors.add(problem);
				}
				else if (found == 0 && !hasTableAliasesOrSynonyms)
				{
					// dual is always available on Oracle
					if (analyzer.getServerType().equals(EnumServerType.ORACLE)
							&& DUAL.equalsIgnoreCase(actualTable.getName()))
						continue;					
					
					SQLProblem problem = SemanticSQLProblemFactory.createTableSQLProblem(tableIdentifier.getName(),
							analyzer.getServerAlias(), tableReferenceFragment, fSeverityLevel, SQLProblem.EnumSQLSemanticProblemType.TABLE);
					errors.add(problem);
				}
			}	
		}
		
		return errors;
	}
	
	/**
	 * Returns how many objects the server resolves the name to: 0 means missing, 1 means unique,
	 * more than 1 means ambiguous. Results are cached per host, port and server type. A failed
	 * connection returns -1, which callers report neither as missing nor as ambiguous. An
	 * unsupported server type returns 0 without caching, and callers then report a missing table.
	 * The connection is closed again before returning.
	 */
	private int resolve(ServerIdentifier connId, String objectName)
	{
		// The cache key is built from host, port and server type text only, so two datasources on
		// the same server share counts.
		SQLSemanticsCache cache = SQLSemanticsCache.getCache();
		EnumServerType connType = connId.getServerType();
		Server server = Server.create(connId.getHostName(), connId.getPort(), connType.toString());
		
		if (cache.contains(server, objectName))
			return cache.count(server, objectName);
		
		ObjectResolver resolver = null;
		ConnectionWrapper connection = null;
		try 
		{
			connection = connId.getConnection();
		} 
		catch (Exception e) 
		{
			return -1;
		}
		
		Set<ObjectResult> identifiers;
		try
		{
			resolver = ObjectResolverProvider.get(connType);
			if (null == resolver)
				return 0;
			
			identifiers = resolver.resolve(connection, objectName);
		}
		finally
		{
			// The connection is closed even when the resolver throws, and in that case nothing is
			// cached and the exception propagates.
			connection.disconnect();
		}
		// Caching happens only after a resolver ran, so a later call for the same name skips the
		// connection entirely.
		cache.addAll(server, identifiers);
		
		return identifiers.size();
	}
	
	
	
	/**
	 * Synonyms can be used as tables on Oracle, on OS/390, and on SQL
	 * Server when the major version is 9 or greater.
	 * 
	 * @param serverType The type of server for this datasource.
	 * @param serverVersion - the server version.
	 * 
	 * @return True if synonyms can be used as tables; otherwise false.
	 */
	private boolean canUseSynonymsAsTables(EnumServerType serverType, ServerVersion serverVersion)
	{
		return serverType.equals(EnumServerType.ORACLE) 
				|| ( serverType.equals(EnumServerType.SQLSERVER) && serverVersion.getMajor() >= 9 )
				|| serverType.equals(EnumServerType.OS390);
	}
	
	/**
	 * Table aliases can be used as tables on DB2 and OS/390.
	 * 
	 * @param serverType The type of server for this datasource.
	 * 
	 * @return True if table aliases can be used as tables; otherwise false.
	 */	
	private boolean canUseAliasesAsTables(EnumServerType serverType)
	{
		return serverType.equals(EnumServerType.DB2) || serverType.equals(EnumServerType.OS390);
	}
	
	private SQLProblem validateColumnName(ISQLAssistProvider provider, ISQLFragment column, String defaultCatalog, SQLStatementAnalyzer analyzer, Map<Integer, Collection<String>> storedIdentifiers)
	{
		IColumnName columnName = (IColumnName) column;
		
		ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());
		// Dot tokens are removed, so "hr.emp.name" yields three identifier tokens ordered left to
		// right.
		ITokenDescriptor[] identifiers = modelUtil.filterDots(SemanticValidatorUtil.getIdentifierTokens(columnName, modelUtil));
		if (identifiers == null || identifiers.length == 0)	return null;
		
		// Locally declared names, record fields and InterBase/Firebird output parameters are never
		// reported as missing columns.
		if (shouldIgnoreColumnReference(storedIdentifiers, identifiers)) return null;

		ITokenDescriptor identifierRoot = null;
		ITokenDescriptor identifierSecond = null;
		ITokenDescriptor identifierThird = null;
		ITokenDescriptor identifierFourth = null;
		
		Collection<ETDatabaseColumnElement> columnResults = null;
		
		// The last token is the column and the qualifiers are read right to left, so
		// cat.sch.emp.name gives root name, second emp, third sch and fourth cat. A keyword in the
		// column position leaves every qualifier null.
		switch (identifiers.length)
		{
			case 1:
			{
				identifierRoot = identifiers[0];
				break;
			}
			case 2:
			{
				identifierRoot = identifiers[1];
				if (!isKeyword(identifierRoot)) {
					identifierSecond = identifiers[0];
				}
				break;
			}
			case 3:
			{
				identifierRoot = identifiers[2];
				if (!isKeyword(identifierRoot)) {
					identifierSecond = identifiers[1];
					identifierThird = identifiers[0];					
				}
				break;
			}
			case 4:
			{
				identifierRoot = identifiers[3];
				if (!isKeyword(identifierRoot)) {
					identifierSecond = identifiers[2];
					identifierThird = identifiers[1];
					identifierFourth = identifiers[0];					
				}
				
				break;
			}
			default:
			{
				break;
			}
		}
				
		if (identifierFourth != null) {
			
			ObjectIdentifier table = GenericFactory.eINSTANCE.createObjectIdentifier();
			table.setType_(EnumObjectType.TABLE);
			table.setName(SemanticValidatorUtil.getTokenText(identifierSecond, modelUtil));
			table.setSchema(SemanticValidatorUtil.getTokenText(identifierThird, modelUtil));
			table.setCatalog(SemanticValidatorUtil.getTokenText(identifierFourth, modelUtil));
			
			// An identity comparison, so only that placeholder token instance in the schema slot
			// switches the search to the schema path.
			if (PlaceHolderTokenDescriptor.SCHEMA == identifierThird) {
				
				columnResults = analyzer.getColumnsFromSchemaPath(table, SemanticValidatorUtil.getTokenText(identifierRoot, modelUtil), defaultCatalog, ETStringMatcher.EqualsMatcher.getInstance());
				
			} else {
				
				columnResults = analyzer.getColumnsFromReferencedTables(table, SemanticValidatorUtil.getTokenText(identifierRoot, modelUtil), defaultCatalog, ETStringMatcher.EqualsMatcher.getInstance());					
			}
			
		}
		else if (identifierThird != null)
		{
			// With three parts the first is the schema, or the catalog on MySQL, and the second is
			// the table, for example hr.emp.name.
			ITokenDescriptor schemaToken = identifiers[0];
			ITokenDescriptor tableToken = identifiers[1];
			
			//validate name resolution for table or view, apparently we can't know for sure
			//whether it resolves to a table or a view using the tableToken.getValue()
			ObjectIdentifier table = GenericFactory.eINSTANCE.createObjectIdentifier();
			table.setType_(EnumObjectType.TABLE);
			table.setName(SemanticValidatorUtil.getTokenText(tableToken, modelUtil));
			if (provider.getNativeDatasource().getServerType() == EnumServerType.MYSQL)
			{
				table.setCatalog(SemanticValidatorUtil.getTokenText(schemaToken, modelUtil));
			}
			else
			{
				table.setSchema(SemanticValidatorUtil.getTokenText(schemaToken, modelUtil));
			}				
			columnResults = analyzer.getColumnsFromReferencedTables(table, SemanticValidatorUtil.getTokenText(identifierRoot, modelUtil), defaultCatalog, ETStringMatcher.EqualsMatcher.getInstance());
			
		} else if (identifierSecond != null)
		{
			// Here only the second slot can be set, so this searches with a table or alias
			// qualifier plus the default catalog.
			columnResults = SemanticValidatorUtil.getColumnElements(identifierFourth, identifierThird, identifierSecond, defaultCatalog, identifierRoot, analyzer);
		}
		else if (!isKeyword(identifierRoot)) {
			// Column name only
			columnResults = SemanticValidatorUtil.getColumnElements(identifierFourth, identifierThird, identifierSecond, defaultCatalog, identifierRoot, analyzer);
		}
			
		SQLProblem problem = null;
		if ((columnResults == null || columnResults.isEmpty()) && isKeyword(identifierRoot) == false)
		{		
			// The problem uses the column fragment's own name value rather than the full qualified
			// text.
			problem = SemanticSQLProblemFactory.createColumnSQLProblem(columnName.getName().getValue(), analyzer.getServerAlias(), column, fSeverityLevel);				
		}
		
		return problem;
	}


	/**
	 * Splits the name as validateColumnName does, but keeps only the column and the part right
	 * before it. The column is matched against local identifiers and output parameters, and the
	 * qualifier against record references, all case-insensitively. Both map keys must be present.
	 */
	private boolean shouldIgnoreColumnReference(Map<Integer, Collection<String>> storedIdentifiers, ITokenDescriptor[] identifiers)
	{
		ITokenDescriptor identifierRoot = null;
		ITokenDescriptor identifierSecond = null;
		
		switch (identifiers.length)
		{
			case 1:
			{
				identifierRoot = identifiers[0];
				break;
			}
			case 2:
			{
				identifierRoot = identifiers[1];
				if (!isKeyword(identifierRoot))
				{
					identifierSecond = identifiers[0];
				}
				break;
			}
			case 3:
			{
				identifierRoot = identifiers[2];
				if (!isKeyword(identifierRoot))
				{
					identifierSecond = identifiers[1];
				}
				break;
			}
			case 4:
			{
				identifierRoot = identifiers[3];
				if (!isKeyword(identifierRoot))
				{
					identifierSecond = identifiers[2];
				}
				break;
			}
			default:
			{
				break;
			}
		}

		if (identifierRoot == null) return false;

		boolean shouldIgnore = false;
		// For example, with "rec" among the record references, "rec.total" is skipped whatever
		// total is.
		for (String identifier : storedIdentifiers.get(LOCAL_IDENTIFIERS))
		{
			if (identifier.equalsIgnoreCase(identifierRoot.getValue()))
			{
				shouldIgnore = true;
				break;
			}
		}

		if (!shouldIgnore && identifierSecond != null)
		{
			for (String recordIdentifier : storedIdentifiers.get(LOCAL_RECORD_REFERENCES))
			{
				if (recordIdentifier.equalsIgnoreCase(identifierSecond.getValue()))
				{
					shouldIgnore = true;
					break;
				}
			}
		}

		if (!shouldIgnore)
		{
			for (String interBaseParameter : interBaseParameters)
			{
				if (interBaseParameter.equalsIgnoreCase(identifierRoot.getValue()))
				{
					shouldIgnore = true;
					break;
				}
			}
		}
		return shouldIgnore;
	}

	private boolean isKeyword(ITokenDescriptor descriptor)
	{
		return descriptor.getTokenClass().equals(EnumTokenClass.KEYWORD);
	}
	
	/**
	 * Looks up procedures with the element's name and an empty schema list. Every OUTPUT parameter
	 * is appended to interBaseParameters as a side effect, and true is returned when any procedure
	 * is found, even one with no outputs.
	 */
	private boolean isReferencedProcedure(SQLStatementAnalyzer analyzer, ETDatabaseElement table)
	{
		Collection<EnumObjectType> searchObjects = new LinkedHashSet<EnumObjectType>();
		searchObjects.add(EnumObjectType.PROCEDURE);
		List<ETDatabaseElement> routines = analyzer.getRoutines(table.getName(), new ArrayList<String>(), null, searchObjects);
		
		for (ETDatabaseElement procedure : routines)
		{
			List<ETDatabaseColumnElement> parameters = procedure.getChildren();
			if (parameters != null)
			{
				for (ETDatabaseColumnElement parameter : parameters)
				{
					if ("OUTPUT".equals(parameter.getParameterType()))
					{
						interBaseParameters.add(parameter.getName());
					}
				}
			}
		}
		return !routines.isEmpty();
	}

	public List<SQLProblem> performValidation(ISQLAssistProvider provider, IStatementContainer statementContainer, String defaultCatalog)
	{
		// Same as the schema-taking overload with no default schema.
		return performValidation(provider, statementContainer, defaultCatalog, null);
	}
	
	public List<SQLProblem> performValidation(ISQLAssistProvider provider, IStatementContainer statementContainer, String defaultCatalog, String defaultSchema)
	{
		// No stored identifiers, so every DML statement gets empty local-identifier and
		// record-reference lists.
		return performValidation(provider, statementContainer, defaultCatalog, defaultSchema, null);
	}

	public List<SQLProblem> performValidation(ISQLAssistProvider provider, IStatementContainer statementContainer, String defaultCatalog, String defaultSchema, Map<Integer, Collection<String>> parameterElements)	
	{
		// Reset here so a temp table seen in an earlier call cannot suppress this statement's
		// problems.
		containsTempTable = false;
		ISQLFragment statement = statementContainer.getStatement();
		List<SQLProblem> errors = Collections.emptyList();
		switch (statement.getType())
		{
			// DELETE, INSERT, UPDATE and MERGE fall through to the SELECT case and are validated
			// the same way.
			case DELETESTATEMENT:
			case INSERTSTATEMENT:
			case UPDATESTATEMENT:
			case MERGE:

			case SELECTSTATEMENT:
			{
				// A caller-supplied map is used as given, so it must already hold both keys.
				if (parameterElements == null)
				{
					parameterElements = new HashMap<Integer, Collection<String>>();
					parameterElements.put(LOCAL_IDENTIFIERS, Collections.<String> emptyList());
					parameterElements.put(LOCAL_RECORD_REFERENCES, Collections.<String> emptyList());
				}

				errors = validateDMLStatement(provider, statement, defaultCatalog, defaultSchema, parameterElements);
				break;
			}
			// Object definitions and blocks are not validated themselves; only the DML statements
			// they contain are.
			case CREATEOUTLINE:
			case ALTEREVENT:
			case CREATEEVENT:
			case CREATEVIEW:
			case ALTERVIEW:
			case ALTERPROCEDURE:
			case CREATEPROCEDURE:
			case CREATEFUNCTION:
			case CREATEPACKAGEBODY:
			case PLSQLBLOCK:
			case CREATETABLE:
			case CREATETRIGGER:
			case ALTERTRIGGER:
			{
				errors = validateNonDMLStatement(provider, statement, defaultCatalog);
				break;
			}
			// Any other statement type, DDL such as DROP for example, returns an empty list.
			default:
			{
				break;
			}
		}
		// Cleared so output parameters collected for this statement cannot hide columns in the
		// next one.
		interBaseParameters.clear();
		// With temp-table ignoring on, one "#" table anywhere in the statement discards every
		// problem, including those found for other tables.
		if (ignoreTempTables && containsTempTable) errors.clear();
		return errors;
	}
}
