package com.lanronia.talon.core.sqlassist.objectengine;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.Collection;
import java.util.List;

/**
 * Lookup of information about database objects.
 *
 */
public interface IETLookupEngine {
    /**
     * This overload takes one schema name. The next one takes a collection of schemas.
     */
    List<ETDatabaseColumnElement> getColumns(ServerIdentifier sibg, String catalog, String schema, String table, String column, ETStringMatcher matcher);

    List<ETDatabaseColumnElement> getColumns(ServerIdentifier sibg, String catalog, Collection<String> schema, String table, String column, ETStringMatcher matcher);

    /**
     * Columns are looked up for already resolved elements rather than for catalog, schema and
     * table names.
     */
    List<ETDatabaseColumnElement> getColumns(ServerIdentifier connID, ETDatabaseElement[] elements, String str, ETStringMatcher matcher);

    List<ObjectIdentifierRecord> getForeignKeys(ServerIdentifier identifier, String catalog, Collection<String> schema, String table, boolean notPkt);

    List<ObjectIdentifierRecord> getIndexes(ServerIdentifier connID, String catalog, Collection<String> schema, String table);

    List<ObjectIdentifierRecord> getIndexesOnlyNamesForColumns(ServerIdentifier connection, String catalog, Collection<String> schema, String table);

    /**
     * Here the schema and table arguments are patterns. The overload below takes a collection of
     * schemas instead.
     */
    List<ETDatabaseElement> getTables(ServerIdentifier sibg, String catalog, String schemaPattern, String tablePattern, boolean includeViews);

    List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemaC, String table, boolean includeViews);

    List<ETDatabaseElement> getTables(ServerIdentifier connectionID, ETDatabaseElement[] selectedTables);

    List<ETDatabaseElement> getRoutines(ServerIdentifier connectionID, String catalog, Collection<String> schemaC, String table, Collection<EnumObjectType> type );

    List<ETDatabaseElement> getPackageRoutines(ServerIdentifier connectionID, String catalog, Collection<String> schemaC, String table, Collection<EnumObjectType> types);

    List<ETDatabaseElement> getPackages( boolean forContext, ServerIdentifier connectionID, String catalog, Collection<String> schemaC);

    List<ETDatabaseElement> getSchemas(ServerIdentifier serverIdentifier, String catalog);

    Collection<ObjectIdentifierRecord> getSchema(ServerIdentifier connectionName,ObjectIdentifier identifier);

    List<ETDatabaseElement> getCatalogs(ServerIdentifier connectionName);

    List<ETDatabaseElement> getSynonyms(ServerIdentifier c, String catalog, String schema, Collection<String> element);

    List<ETDatabaseElement> getAliases(ServerIdentifier connectionName, String catalog, String schema, Collection<String> aliasKey);

}
