/*
 * Base analyzer holding the lookup engine and SQL-assist provider that each subclass queries.
 * configure must run before any server accessor, because getServerIdentifier, getServerAlias,
 * getServerType, getServerVersion, getCachedSchemas, getCachedCatalogs and getSchemaPath all
 * dereference the provider and would throw NullPointerException otherwise. Every analysis method
 * here returns an empty list or null, so a subclass overrides only the lookups its statement type
 * supports and callers treat an empty result as no match. ObjectResolver and SQLCommandAnalyzer
 * build on these defaults: SQLCommandAnalyzer overrides the object-listing methods, and
 * ObjectResolver reads referenced tables and FROM-clause tables through them.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.talon.core.sqlassist.analyzers.ISQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class SQLStatementAnalyzer implements ISQLStatementAnalyzer {
	/**
	 * Engine queried for schemas, catalogs and other objects; set only through configure.
	 */
	private IETLookupEngine lookupEngine;
	/**
	 * Source of the native datasource that supplies the server identifier, alias, type and
	 * version.
	 */
	private ISQLAssistProvider sqlAssistProvider;

	/**
	 * Calling it again replaces both references, so all later lookups use the new engine and
	 * provider.
	 */
	public void configure(IETLookupEngine lookupEngine, ISQLAssistProvider sqlAssistProvider) {
		this.lookupEngine = lookupEngine;
		this.sqlAssistProvider = sqlAssistProvider;
	}

	/**
	 * Shares the other analyzer's provider, so both report the same server, while taking its own
	 * lookup engine.
	 */
	public void configure(IETLookupEngine lookupEngine, SQLStatementAnalyzer baseAnalyzer) {
		configure(lookupEngine, baseAnalyzer.getSQLAssistProvider());
	}

	@Override
	public IETLookupEngine getLookupEngine() {
		return this.lookupEngine;
	}

	@Override
	public ServerIdentifier getServerIdentifier() {
		return this.sqlAssistProvider.getNativeDatasource();
	}

	/**
	 * Package-private so the configure overload can read another analyzer's provider.
	 */
	ISQLAssistProvider getSQLAssistProvider() {
		return this.sqlAssistProvider;
	}
	
	@Override
	public String getServerAlias() {
		return this.sqlAssistProvider.getNativeDatasource().getAlias();
	}

	@Override
	public EnumServerType getServerType() {
		return this.sqlAssistProvider.getNativeDatasource().getServerType();
	}
	
	public ServerVersion getServerVersion() {
		return this.sqlAssistProvider.getNativeDatasource().getServerVersion();
	}

	@Override
	public Collection<ETDatabaseElement> getCachedSchemas(String currentCatalog) {
		// Passes the provider's native datasource and the catalog straight to the engine; no
		// filtering happens here.
		return getLookupEngine().getSchemas(this.sqlAssistProvider.getNativeDatasource(), currentCatalog);
	}

	@Override
	public Collection<ETDatabaseElement> getCachedCatalogs() {
		return getLookupEngine().getCatalogs(this.sqlAssistProvider.getNativeDatasource());
	}
 
	@Override
	public String[] getSchemaPath(String currentCatalog) {
		// Delegates to the provider with the given catalog; nothing is cached here.
		return this.sqlAssistProvider.getSchemaPath(currentCatalog);
	}
	
	/**
	 * Returns a list of tables referenced in select list using the supplied catalog name.
	 *
	 * @param identifier the identifier to be resolved.
	 * @param dbName the catalog where this select clause is executed.
	 * @return the list of resolved tables. It is empty if no resolutions were found.
	 */
	public List<ETDatabaseElement> getTablesUsingSelectClause(ObjectIdentifier identifier, String dbName) {
		return Collections.emptyList();
	}

	// tables referenced in the command
	@Override
	public List<ETDatabaseElement> getReferencedTables(ETDatabaseElement objectPattern, TableInfoMatcher tableInfoMatcher) {
		return Collections.emptyList();
	}

	// CTE
	public List<ETDatabaseElement> getCommonTableExpressions(ETDatabaseElement objectPattern, TableInfoMatcher tableInfoMatcher) {
		return Collections.emptyList();
	}
	
	// external references
	public List<ETDatabaseElement> getExternalTableReferences(ETDatabaseElement objectPattern, TableInfoMatcher tableInfoMatcher) {
		return Collections.emptyList();
	}
	
	public List<ETDatabaseColumnElement> getColumnsUsingFromClause(ObjectIdentifier identifier, String partialColName, String dbName,
			ETStringMatcher matcher) {
		// Passes a null schema name. The FROM-clause table overload below passes an empty string
		// instead.
		return this.getColumnsUsingFromClause(identifier, partialColName, dbName, null, matcher);
	}

	/**
	 * Target of the four-argument overload above; unless a subclass overrides this form, every
	 * column lookup through either overload returns nothing.
	 */
	public List<ETDatabaseColumnElement> getColumnsUsingFromClause(ObjectIdentifier identifier, String partialColName, String dbName, String schemaName,
			ETStringMatcher matcher) {
		return Collections.emptyList();
	}
	
	@Override
	public List<ETDatabaseColumnElement> getColumnsUsingSelectClause(String defaultCatalog) {
		return Collections.emptyList();
	}
	
	public List<ETDatabaseColumnElement> getExpressionsUsingSelectClause() {
		return Collections.emptyList();
	}
	
	public List<ETDatabaseColumnElement> getColumnsFromSchemaPath(ObjectIdentifier identifier, String partialColumnName, String dbName, ETStringMatcher matcher) {
		return Collections.emptyList();
	}

	public List<ETDatabaseElement> getTables(ObjectIdentifier identifier, String dbName, boolean includeColumns) {
		return Collections.emptyList();
	}
	
	public List<ETDatabaseColumnElement> getColumns(ObjectIdentifier identifier, String partialColumnName, String dbName, ETStringMatcher matcher) {
		return Collections.emptyList();
	}
	
	@Override
	public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(ObjectIdentifier identifier, String partialColumnName,String dbName, ETStringMatcher matcher) {
		return Collections.emptyList();
	}
	
	/**
	 * The three getColumnsFromReferencedTables overloads do not delegate to one another, so a
	 * subclass must override each form its callers use.
	 */
	@Override
	public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(ObjectIdentifier identifier, String partialColumnName, String dbName,
			ETStringMatcher matcher, boolean placeHolderForNested) {
		return Collections.emptyList();
	}
	
	@Override
	public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(ObjectIdentifier identifier, String partialColumnName, String dbName,
			ETStringMatcher matcher, boolean placeHolderForNested, TableInfoMatcher infoMatcher) {
				return Collections.emptyList();
			}
			
	public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier identifier, String dbName) {
		// The schema name defaults to "", not null. Overrides of the three-argument form should expect
		// an empty string here.
		return this.getTablesUsingFromClause(identifier, dbName, "");
	}

	public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier identifier, String dbName, String schemaName) {
		return Collections.emptyList();
	}

	/**
	 * ObjectResolver.resolveCte calls this matcher form on a DMLStatementAnalyzer to find a CTE's
	 * source tables; this default gives the CTE no resolutions.
	 */
	@Override
	public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier identifier, String dbName, TableInfoMatcher infoMatcher) {
		return Collections.emptyList();
	}

	@Override
	public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier identifier, String dbName, String schemaName, TableInfoMatcher infoMatcher) {
		// Like the column overloads, the matcher forms do not chain to the forms without a
		// matcher, so each needs its own override.
		return Collections.emptyList();
	}

	public List<ETDatabaseColumnElement> getColumnsUsingAliasAndFromClause(ObjectIdentifier identifier, String dbName, String selectListAlias) {
		return Collections.emptyList();
	}
	
	/**
	 * SQLCommandAnalyzer overrides this and getCatalogs to return empty when the server has no
	 * catalogs and otherwise defer to DMLAnalyzerUtil.
	 */
	public List<ETDatabaseElement> getSchemas(String catalog, String schemaPattern) {
		return Collections.emptyList();
	}

	public List<ETDatabaseElement> getSchemasUsingSelectClause(String dbName, String partialCatalogName, String partialUserName) {
		return Collections.emptyList();
	}
	
	public List<ETDatabaseElement> getSchemasUsingFromClause(String dbName, String partialUserName, String defaultDBName) {
		return Collections.emptyList();
	}

	public List<ETDatabaseElement> getCatalogsUsingSelectClause(String dbName, String partialName) {
		return Collections.emptyList();
	}
	
	public List<ETDatabaseElement> getCatalogsUsingFromClause(String partialName, String dbName) {
		return Collections.emptyList();
	}

	public List<ETDatabaseElement> getCatalogs(String catalogPattern) {
		return Collections.emptyList();
	}

	@Override
	public Collection<ETDatabaseColumnElement> getSelectListAliases(String partialAliasPrefix) {
		return Collections.emptyList();
	}

	/**
	 * SQLCommandAnalyzer overrides this and the alias, routine, built-in function, package routine
	 * and package lookups below.
	 */
	public List<ETDatabaseElement> getSynonyms(String synonymNamePart, String catalog, Collection<String> schemas) {
		return Collections.emptyList();
	}

	public List<ETDatabaseElement> getAliases(String aliasNamePart, String catalog, Collection<String> schemas) {
		return Collections.emptyList();
	}

	public List<ETDatabaseElement> getRoutines(String routineNamePart, Collection<String> schemas, String catalog,Collection<EnumObjectType> routinesTypes) {
		return Collections.emptyList();
	}

	public List<ETDatabaseElement> getFakeBuiltInFunctions(String functionPrefix, boolean exactMatch, boolean aggregatesOnly) {
		return Collections.emptyList();
	}

	public List<ETDatabaseElement> getPackageRoutines(String routineNamePart, Collection<String> schemas, String packageName,	Collection<EnumObjectType> routinesTypes) {
		return Collections.emptyList();
	}
	
	public List<ETDatabaseElement> getPackages(boolean isBody, String packageNamePart, Collection<String> schemas) {
		return Collections.emptyList();
	}
	
	// CTE
	public List<ETDatabaseColumnElement> getColumnsUsingCommonTableExpressionTableName(String name, String columnName, String dbName) {
		return Collections.emptyList();
	}
	
	public List<ETDatabaseColumnElement> getColumnsUsingCommonTableExpressionFromClauseAndAlias(ObjectIdentifier identifier, String cteName, String selectListAlias, String catalogName) {
		return Collections.emptyList();
	}

	@Override
	public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName columnName, String dbName) {
		return Collections.emptyList();
	}
	
	@Override
	public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName columnName, String dbName, boolean scopeList) {
		return Collections.emptyList();
	}

	/**
	 * The single-result lookups default to null rather than an empty list, so callers must check
	 * for null.
	 */
	@Override
	public ETDatabaseElement getColumnParentIncludingNestedTables(IColumnName columnNameFragment, String dbName) {
		return null;
	}

	public ETDatabaseElement getReferencedTable(ISQLFragment fragment, String dbName) {
		return null;
	}
	
	public ETDatabaseElement getReferencedTable(ISQLFragment fragment, String dbName, TableInfoMatcher matcher) {
		return null;
	}

	@Override
	public ETDatabaseElement getColumnParent(IColumnName colName, String dbName) {
		return null;
	}

	public ETDatabaseElement getColumnParent(IColumnName colName, String dbName, TableInfoMatcher infoMatcher) {
		return null;
	}
	
	public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName columnName, boolean scopeList, String dbName, TableInfoMatcher infoMatcher) {
		return Collections.emptyList();
	}

}
