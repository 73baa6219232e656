package com.lanronia.talon.core.sqlassist.analyzers;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

import java.util.Collection;
import java.util.List;

/**
 * High-level API for statement analyzer objects.
 * Defines statement-basic methods related to statement elements.
 * 
 */
public interface ISQLStatementAnalyzer {
	
	/**
	 * Lookup engine used when resolving names for this statement; the population methods of
	 * IStatementPopulator take it as an argument.
	 */
	public IETLookupEngine getLookupEngine();

	public ServerIdentifier getServerIdentifier();

	public String getServerAlias();

	public EnumServerType getServerType();

	/**
	 * @param currentCatalog
	 * @return The list of visible schemas in the given catalog.
	 */
	public Collection<ETDatabaseElement> getCachedSchemas(String currentCatalog);

	/**
	 * @return The list of catalogs for the statement analyzer.
	 */
	public Collection<ETDatabaseElement> getCachedCatalogs();

	/**
	 * Returns the path of the given schema.
	 * @param schema
	 */
	public String[] getSchemaPath(String schema);
	
	//methods to match candidate data with reference data
	
	/**
	 * @param reference
	 * @param partialColumnName
	 * @param currentCatalog
	 * @param columnMatcher
	 * @param considerNestedTables
	 * @param tableMatcher
	 * @return A list of columns from all referenced tables that match the ones in the 
	 * reference parameter as per the column and table matchers
	 */
	public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(
			ObjectIdentifier reference, String partialColumnName,
			String currentCatalog, ETStringMatcher columnMatcher,
			boolean considerNestedTables, TableInfoMatcher tableMatcher);
	/**
	 * @param reference
	 * @param partialColumnName
	 * @param currentCatalog
	 * @param columnMatcher
	 * @return A list of columns from all referenced tables that match the ones in the 
	 * reference parameter as per the column matcher
	 */
	public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(
			ObjectIdentifier reference, String partialColumnName,
			String currentCatalog, ETStringMatcher columnMatcher);
	/**
	 * @param reference
	 * @param partialColumnName
	 * @param currentCatalog
	 * @param columnMatcher
	 * @param considerNestedTables
	 * @return A list of columns from all referenced tables that match the ones in the 
	 * reference parameter as per the column matcher
	 */
	public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(
			ObjectIdentifier reference, String partialColumnName,
			String currentCatalog, ETStringMatcher columnMatcher,
			boolean considerNestedTables);

	/**
	 * @param columnMatch
	 * @return A list of aliased column expressions from the select list that
	 * match the columnMatch string.
	 */
	public Collection<ETDatabaseColumnElement> getSelectListAliases(
			String columnMatch);

	/**
	 * @param reference
	 * @param tableMatcher
	 * @return A list of elements from all referenced tables that match the 
	 * one in the reference parameter
	 */
	public List<ETDatabaseElement> getReferencedTables(ETDatabaseElement reference, 
			final TableInfoMatcher tableMatcher);

	/**
	 * @param reference
	 * @param currentCatalog
	 * @param tableMatcher
	 * @return A list of elements using the FROM clause of the analyzer that match
	 * the reference parameter
	 */
	public List<ETDatabaseElement> getTablesUsingFromClause(
			ObjectIdentifier reference, String currentCatalog,
			TableInfoMatcher tableMatcher);
	/**
	 * @param reference
	 * @param currentCatalog
	 * @param schemaName
	 * @param tableMatcher
	 * @return A list of elements using the FROM clause of the analyzer that match
	 * the reference parameter
	 */
	public List<ETDatabaseElement> getTablesUsingFromClause(
			ObjectIdentifier reference, String currentCatalog,
			String schemaName, TableInfoMatcher tableMatcher);
	
	/**
	 * Returns one element rather than a list.
	 */
	public ETDatabaseElement getColumnParentIncludingNestedTables(
			final IColumnName reference, String currentCatalog);

	public List<ETDatabaseColumnElement> getColumnResolutions(
			final IColumnName reference, String currentCatalog,
			boolean considerOuterReferenced);

	/**
	 * Same as the three-argument overload without considerOuterReferenced; the implementation
	 * decides which value that implies.
	 */
	public List<ETDatabaseColumnElement> getColumnResolutions(
			final IColumnName reference, String currentCatalog);

	public ETDatabaseElement getColumnParent(IColumnName columnName,
			String currentDB);
	
	public List<ETDatabaseColumnElement> getColumnsUsingSelectClause(
			String currentCatalog);
	
}
