/*
 * Declares the queries a caller can run against a server's object metadata: catalogs, schemas,
 * tables, columns, routines, packages, synonyms, aliases, indexes and foreign keys. All methods
 * but getPackages take the ServerIdentifier first, and getPackages takes its isBody flag before
 * it. Most narrow the search by catalog and by one schema or a collection of schemas. Column
 * queries also take an ETStringMatcher, so the caller chooses how the column argument is compared
 * with stored names.
 */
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
    List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, String catalog, String schema, String table, String column, ETStringMatcher matcher);

    List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String table, String column, ETStringMatcher matcher);

    /**
     * Scopes the column search by table elements the caller already holds, instead of by catalog,
     * schema and table names.
     */
    List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, ETDatabaseElement[] elements, String column, ETStringMatcher matcher);

    List<ObjectIdentifierRecord> getForeignKeys(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String table, boolean notPkt);

    List<ObjectIdentifierRecord> getIndexes(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String table);

    List<ObjectIdentifierRecord> getIndexesOnlyNamesForColumns(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String table);

    /**
     * Takes single schema and table patterns, while the overload below takes a collection of
     * schemas and one table name.
     */
    List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, String catalog, String schemaPattern, String tablePattern, boolean getParent);

    List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String table, boolean getParent);

    /**
     * Looks up tables from elements the caller has already selected, not from name arguments.
     */
    List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, ETDatabaseElement[] selectedTables);

    List<ETDatabaseElement> getRoutines(ServerIdentifier serverIdentifier, String routineNamePart, Collection<String> schemas, String catalog, Collection<EnumObjectType> types );

    List<ETDatabaseElement> getPackageRoutines(ServerIdentifier serverIdentifier, String routineNamePart, Collection<String> schemas, String packageName, Collection<EnumObjectType> types);

    List<ETDatabaseElement> getPackages( boolean isBody, ServerIdentifier serverIdentifier, String packageNamePart, Collection<String> schemas);

    List<ETDatabaseElement> getSchemas(ServerIdentifier serverIdentifier, String catalog);

    /**
     * Returns a Collection rather than a List, so the type promises no order.
     */
    Collection<ObjectIdentifierRecord> getSchema(ServerIdentifier serverIdentifier,ObjectIdentifier identifier);

    List<ETDatabaseElement> getCatalogs(ServerIdentifier serverIdentifier);

    List<ETDatabaseElement> getSynonyms(ServerIdentifier serverIdentifier, String catalog, String synonymNamePart, Collection<String> schemas);

    List<ETDatabaseElement> getAliases(ServerIdentifier serverIdentifier, String catalog, String aliasNamePart, Collection<String> schemas);

}
