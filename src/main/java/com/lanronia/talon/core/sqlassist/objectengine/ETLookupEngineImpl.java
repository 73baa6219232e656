/*
 * Answers lookups for tables, views, columns, routines, packages, synonyms, aliases, foreign keys,
 * indexes, schemas and catalogs by querying the object index. getObjectsArray turns name, schema
 * and catalog arguments into ObjectIdentifier arrays. createSelectionForSearch combines those with
 * a server and an object type set into selections that are AND-combined. getSearchResults runs the
 * result on the index's ObjectSelector and blocks until the request ends. Records are returned raw
 * or built into ETDatabaseElement trees by processRecords and collectAllColumns. Foreign key and
 * index lookups first find matching tables, then select objects under those tables.
 */
package com.lanronia.talon.core.sqlassist.objectengine;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.objectindex.ObjectSelector;
import com.lanronia.objectindex.Request;
import com.lanronia.objectindex.SimpleObjectSelectorRequestCallback;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.ParentIdSetSelection;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;
import com.lanronia.talon.core.objectindex.ETObjectIndexFacadeContainer;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/******************************************************************************************************************* 
 * Lookup engine that answers the requests described in IETLookupEngine 
 * by querying the object index. 
 */
public class  ETLookupEngineImpl extends ETAbstractLookupEngine
{
    /**
     * Only getTables uses this; it appends it to a table name part when getParent is false.
     */
    private static final String STAR        = "*"; //$NON-NLS-1$

    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getColumns(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.util.Collection, java.lang.String, java.lang.String, com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher)
     */
    @Override
    public List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, String catalog,
                                                    Collection<String> schemas, String tableName, String columnName,
                                                    ETStringMatcher matcher)
    {
        // Blank table and catalog become null, so the identifiers built by getObjectsArray carry
        // null rather than blank strings.
        if(StringUtils.isBlank(tableName)) tableName = null;
        if (StringUtils.isBlank(catalog)) catalog = null;
        
        // getParent is fixed to true here. collectAllColumns then reads each matched record's
        // column records into column elements.
        Collection<ObjectIdentifierRecord> tableRecords = getTableObjects(serverIdentifier, 
                                                                          getObjectsArray(tableName, schemas, catalog), 
                                                                          true);
        // No context is passed, so the table elements that become column parents get no alias.
        List<ETDatabaseColumnElement> columns = collectAllColumns(tableRecords, null);
        
        // A blank column name becomes null, which makes filterColumns return every collected
        // column unfiltered.
        if(StringUtils.isBlank(columnName)) columnName = null;
        
        columns = filterColumns(columnName, columns, matcher);

        return columns;
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getColumns(com.lanronia.dbconnection.ServerIdentifier, com.lanronia.talon.core.sqlassist.models.ETDatabaseElement[], java.lang.String, com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher)
     */
    @Override
    public List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, ETDatabaseElement[] context, String columnName,
                    ETStringMatcher matcher)
            {
        // Unlike the string variant, this one rejects a missing context. Each context element
        // supplies one name, schema and catalog to match.
        if (null == context)
        {
            throw new IllegalArgumentException();
        }
        
        Collection<ObjectIdentifierRecord> tableRecords = getTableObjects(serverIdentifier, 
                                                                           getObjectsArray(context), 
                                                                           true);
        // Passing the context lets createElement copy aliases. If a context element with alias e
        // satisfies isSame for a found table, every column of that table gets a parent carrying
        // alias e.
        List<ETDatabaseColumnElement> columns = collectAllColumns(tableRecords, context);
        
        if(StringUtils.isBlank(columnName)) columnName = null;
        
        columns = filterColumns(columnName, columns, matcher);

        return columns;
            }

    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getTables(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.util.Collection, java.lang.String, boolean)
     */
    @Override
    public List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, 
                                             String tableNamePart, boolean getParent)
    {
        // A non-blank name part gets a trailing star only when getParent is false. EMP becomes
        // EMP*, while EMP* and any name with getParent true stay unchanged.
        if(StringUtils.isBlank(tableNamePart)) tableNamePart = null;
        else if(!getParent && !tableNamePart.endsWith(STAR)) tableNamePart += STAR;
        
        // A blank catalog becomes null, as in getColumns.
        if (StringUtils.isBlank(catalog)) catalog = null;
        
        // The caller's getParent is forwarded to the selector here, whereas the other table and
        // column lookups fix it.
        Collection<ObjectIdentifierRecord> tables = getTableObjects(serverIdentifier, 
                                                                    getObjectsArray(tableNamePart, schemas, catalog), 
                                                                    getParent);
        return processRecords(tables);
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getTables(com.lanronia.dbconnection.ServerIdentifier, com.lanronia.talon.core.sqlassist.models.ETDatabaseElement[])
     */
    @Override
    public List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, ETDatabaseElement[] context)
    {
        // A null context is rejected before any identifier is built.
        if (null == context)
        {
            throw new IllegalArgumentException();
        }
        
        // Context tables are searched with getParent false, and no star is appended to their
        // names.
        Collection<ObjectIdentifierRecord> tables = getTableObjects(serverIdentifier, 
                                                                    getObjectsArray(context), 
                                                                    false);
        return processRecords(tables);
    }
    
    /**
     * Both getTables and both getColumns variants use this. The TABLE, VIEW and UNKNOWN type set
     * built here is AND-combined with the server and name selections in getSearchedObjects.
     */
    private Collection<ObjectIdentifierRecord> getTableObjects(ServerIdentifier serverIdentifier, ObjectIdentifier[] searchedObjectIds, boolean getParent)
    {
        Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
        types.add(EnumObjectType.TABLE);
        types.add(EnumObjectType.VIEW);
        
        // also match objects whose type is not known
        types.add(EnumObjectType.UNKNOWN);

        return getSearchedObjects(serverIdentifier, types, searchedObjectIds, getParent);
    }

    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getRoutines(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.util.Collection, java.lang.String, java.util.Collection)
     */
    @Override
    public List<ETDatabaseElement> getRoutines(ServerIdentifier serverIdentifier, String routineNamePart, Collection<String> schemas,
                                               String catalog, Collection<EnumObjectType> types)
    {
        // Unlike getTables, the name part and catalog are not turned from blank to null and no
        // star is appended. The caller's types decide which routine kinds match, and getParent is
        // true.
        Collection<ObjectIdentifierRecord> functions = getSearchedObjects(serverIdentifier, types, 
                                                                          getObjectsArray(routineNamePart, schemas, catalog), true);
        return processRecords(functions);
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getPackageRoutines(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.util.Collection, java.lang.String, java.util.Collection)
     */
    @Override
    public List<ETDatabaseElement> getPackageRoutines(ServerIdentifier serverIdentifier, String routineNamePart, Collection<String> schemas, 
                                                      String packageName, Collection<EnumObjectType> types)
    {
        // First step: find packages named packageName in the given schemas, with a null catalog.
        Collection<EnumObjectType> packageTypes = new ArrayList<EnumObjectType>();
        packageTypes.add(EnumObjectType.PACKAGE);
        Collection<ObjectIdentifierRecord> packages = getSearchedObjects(serverIdentifier, packageTypes, 
                                                                         getObjectsArray(packageName, schemas, null), true);

        // If no package matches there can be no routines, so the second query is skipped.
        if (packages.isEmpty()) return Collections.emptyList();
        
        // getSearchedObjects has already rejected a null server above. The returned list is
        // mutable, so the parent restriction can be appended to it.
        List<Selection> selections = createSelectionForSearch(serverIdentifier, types, 
                                                              getObjectsArray(routineNamePart, schemas, null));
        // The package records found above become the parent set, so the routine search is limited
        // to those packages.
        selections.add(new ParentIdSetSelection(new ArrayList<ObjectIdentifierRecord>(packages)));
        
        // Server, routine types, routine names and parent packages must all match together.
        Selection selection = CompositeSelection.and(selections);
        Collection<ObjectIdentifierRecord> routines = getSearchResults(selection, true);

        // processRecords turns the column records of FUNCTION, PROCEDURE, PACKAGEFUNCTION and
        // PACKAGEPROCEDURE records into PARAMETER children.
        return processRecords(routines);
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getPackages(boolean, com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.util.Collection)
     */
    @Override
    public List<ETDatabaseElement> getPackages(boolean isBody, ServerIdentifier serverIdentifier, String packageNamePart, Collection<String> schemas)
    {
        // isBody picks either package bodies or package specifications, never both. The search
        // uses a null catalog and getParent false.
        Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
        types.add(isBody ? EnumObjectType.PACKAGEBODY : EnumObjectType.PACKAGE);
        
        Collection<ObjectIdentifierRecord> packages = getSearchedObjects(serverIdentifier, types, 
                                                                         getObjectsArray(packageNamePart, schemas, null), false);
        return processRecords(packages);
    }
    
    /**
     * Create a list of ObjectIdentifiers from Collection<String> schemaNamesList.
     * If schemaNamesList is empty or null create [1] with one object with null schema.
     */
    private ObjectIdentifier[] getObjectsArray(String name, Collection<String> schemaNamesList, String catalog)
    {
        // Every identifier gets the same name and catalog; only the schema differs. For example,
        // name T with schemas [A, B] and catalog C gives two identifiers, T/A/C and T/B/C.
        // createSelectionForSearch later OR-combines them, so a match in either schema counts.
        ObjectIdentifier[] objectIDs = null;
        
        if (schemaNamesList == null || schemaNamesList.isEmpty())
        {
            objectIDs = new ObjectIdentifier[1];
            ObjectIdentifier objectID = GenericFactory.eINSTANCE.createObjectIdentifier();
            objectID.setName(name);
            objectID.setCatalog(catalog);
            objectIDs[0] = objectID;
        }
        else
        {
            // The array is sized from the collection, so i fills every slot in iteration order.
            objectIDs = new ObjectIdentifier[schemaNamesList.size()];
            int i = 0;
            for(String schema : schemaNamesList)
            {
                ObjectIdentifier obj = GenericFactory.eINSTANCE.createObjectIdentifier();
                obj.setName(name);
                obj.setSchema(schema);
                obj.setCatalog(catalog);
                objectIDs[i++] = obj;
            }
        }
        
        return objectIDs;
    }
    
    private ObjectIdentifier[] getObjectsArray(ETDatabaseElement[] context)
    {
        // Builds one identifier per context element, in the same order. Only name, schema and
        // catalog are copied; the element's alias stays with the context and is reapplied later by
        // createElement.
        ObjectIdentifier[] result = new ObjectIdentifier[context.length];
        for(int i = 0; i < context.length; i++)
        {
            ETDatabaseElement element = context[i];
            ObjectIdentifier obj = GenericFactory.eINSTANCE.createObjectIdentifier();
            obj.setName(element.getName());
            obj.setSchema(element.getSchema());
            obj.setCatalog(element.getCatalog());
            result[i] = obj; 
        }
        return result;
    }

    private Collection<ObjectIdentifierRecord> getSearchedObjects(ServerIdentifier serverIdentifier, Collection<EnumObjectType> types, 
                                                                  ObjectIdentifier[] searchedObjectIds, boolean getParent)
    {
        // A null server is rejected before createSelectionForSearch, whose case-sensitivity check
        // calls methods on it.
        if (null == serverIdentifier)
        {
            throw new IllegalArgumentException();
        }
        
        List<Selection> selections = createSelectionForSearch(serverIdentifier, types, searchedObjectIds);
        
        // Server, type set and the OR of the names must hold together.
        Selection selection = CompositeSelection.and(selections);

        // getParent is passed straight to the selector along with the combined selection.
        return getSearchResults(selection, getParent);
    }

    private List<Selection> createSelectionForSearch(ServerIdentifier serverIdentifier, Collection<EnumObjectType> types, ObjectIdentifier[] objects)
    {
        // Every caller in this class reaches this method with a non-null server: through
        // getSearchedObjects, or in getPackageRoutines after getSearchedObjects has checked it.
        List<Selection> selections = new ArrayList<Selection>();
        
        if (serverIdentifier != null) selections.add(new ServerIdentifierSelection(serverIdentifier, false));
        
        ObjectTypeSetSelection typeSelection = new ObjectTypeSetSelection();
        // The whole type collection goes into a single type-set selection.
        typeSelection.add(types);
        selections.add(typeSelection);
        
        List<Selection> nameSelection = new ArrayList<Selection>();
        for(int i = 0; i < objects.length; i++)
        {
            // The server is asked for case sensitivity, per identifier and for that identifier's
            // catalog, only when a connection is possible; otherwise the flag is false.
            boolean caseSensitive = serverIdentifier.isConnectionPossible() ? serverIdentifier.isCaseSensitive(objects[i].getCatalog()) : false;
            nameSelection.add(new ObjectIdentifierSelection(objects[i], true, caseSensitive));
        }
        
        // The name identifiers are OR-combined, so one matching schema variant is enough. This OR
        // then becomes one member of the caller's AND.
        selections.add(CompositeSelection.or(nameSelection));
        return selections;
    }

    private static Collection<ObjectIdentifierRecord> getSearchResults(Selection selection, boolean getParent)
    {
        // Fetched fresh from the facade container on every search.
        ObjectSelector selector = ETObjectIndexFacadeContainer.getInstance().getObjectIndexFacade().getObjectSelector();     
        
        // A null selector yields an empty list instead of running a query.
        if (selector == null)
        {
            return Collections.emptyList();
        }
        SimpleObjectSelectorRequestCallback listener = new SimpleObjectSelectorRequestCallback();
        // select returns a Request, and the records arrive through the listener. waitForTerminate
        // blocks until the request ends, so the records read afterwards are complete unless the
        // wait was interrupted.
        Request request = selector.select(selection, getParent, listener);
        try
        {
            request.waitForTerminate();
        }
        catch (InterruptedException e)
        {
            // On interruption the thread's interrupt flag is set again, and whatever records the
            // listener holds at that point are returned.
            Thread.currentThread().interrupt();
        }
        return listener.getSearchRecords();
    }
    
    private static List<ETDatabaseColumnElement> collectAllColumns(Collection<ObjectIdentifierRecord> tables, ETDatabaseElement[] context)
    {
        // The list is sized by the table count and grows as each table adds its columns.
        List<ETDatabaseColumnElement> result = new ArrayList<ETDatabaseColumnElement>(tables.size());
        
        for(ObjectIdentifierRecord table : tables)
        {
            Collection<ColumnRecord> columns = table.getColumns();
            // A record without a column collection adds nothing, so its table does not appear in
            // the result.
            if (null != columns)
            {
                ObjectIdentifier tableId = table.getObjectIdentifier();
                // One parent element is built per table and shared by all its columns. It carries
                // the alias from the context when a context element matches.
                ETDatabaseElement parent = createElement(tableId, context);
                
                for(ColumnRecord column : columns)
                {
                    // Always typed COLUMN, because these records come from the TABLE, VIEW and
                    // UNKNOWN search in getTableObjects.
                    ETDatabaseColumnElement columnElement = new ETDatabaseColumnElement(column, EnumObjectType.COLUMN);
                    columnElement.setParent(parent);
                    result.add(columnElement);
                }
            }
        }
        
        return result;
    }
    
    private static ETDatabaseElement createElement (ObjectIdentifier objectID, ETDatabaseElement[] context)
    {
        // Builds the element with its direct parent first. It then takes the alias only from the
        // first context element for which isSame holds; later matches are ignored.
        ETDatabaseElement newElement = createElement(objectID);
        
        // With a null context, as in the string-based getColumns, no alias is set.
        if (null != context)
        {
            ETDatabaseElement element = null;
            for(int i = 0; i < context.length; i++)
            {
                element = context[i];
                if (element.isSame(objectID))
                {
                    newElement.setAlias(element.getAlias());
                    break;
                }
            }
        }
        return newElement;
    }
    
    private List<ETDatabaseColumnElement> filterColumns(String columnName, List<ETDatabaseColumnElement> columns, ETStringMatcher matcher)
    {
        List<ETDatabaseColumnElement> result = columns;
        // A null name returns the input list itself, not a copy. Otherwise a new list keeps, in
        // their original order, only the columns the matcher accepts. The matcher is consulted
        // only when a name is given, so it is not used when the name is null.
        if (null != columnName)
        {
            result = new ArrayList<ETDatabaseColumnElement>(columns.size());
            
            for(ETDatabaseColumnElement column : columns)
            {
                // The search name is passed first and the column's own name second.
                if (matcher.matches(columnName, column.getName()))
                {
                    result.add(column);
                }
            }
        }
        
        return result;
    }

    private static List<ETDatabaseElement> processRecords(Collection<ObjectIdentifierRecord> records)
    {
        // The LinkedHashSet drops elements that are equal by ETDatabaseElement's equals and keeps
        // first-seen order, so duplicate records yield one element.
        Collection<ETDatabaseElement> elements = new LinkedHashSet<ETDatabaseElement>(records.size());
        
        for (ObjectIdentifierRecord record : records)
        {
            ObjectIdentifier objectId = record.getObjectIdentifier();

            // The object's type decides whether its column records are read as parameters or
            // columns.
            EnumObjectType type = objectId.getType_();
            // A routine's column records are its parameters; those of a table or view are columns.
            boolean isRoutine = type == EnumObjectType.FUNCTION || type == EnumObjectType.PROCEDURE
                    || type == EnumObjectType.PACKAGEFUNCTION || type == EnumObjectType.PACKAGEPROCEDURE;

            // A fresh element is built per record, with the record's direct parent attached.
            ETDatabaseElement element = createElement(objectId);

            Collection<ColumnRecord> columns = record.getColumns();
            // Null or empty column collections leave the element's children unset.
            if (null != columns && !columns.isEmpty())
            {
                List<ETDatabaseColumnElement> columnElements = new ArrayList<ETDatabaseColumnElement>();
                for (ColumnRecord column : columns)
                {
                    // For example, a PROCEDURE record with two column records gets two PARAMETER
                    // children, while a TABLE record with two gets two COLUMN children.
                    EnumObjectType columnType = isRoutine ? EnumObjectType.PARAMETER : EnumObjectType.COLUMN;
                    ETDatabaseColumnElement columnElement = new ETDatabaseColumnElement(column, columnType);
                    columnElement.setParent(element);
                    columnElements.add(columnElement);
                }
                element.setChildren(columnElements);
            }
            
            elements.add(element);
        }

        // Copied into a list in the set's first-seen order.
        return new ArrayList<ETDatabaseElement>(elements);
    }

    private static ETDatabaseElement createElement(ObjectIdentifier objectId)
    {
        // Only the immediate parent is attached; this code gives the parent element no parent of
        // its own.
        ETDatabaseElement element = new ETDatabaseElement(objectId);
        ObjectIdentifier parent = objectId.getParent();
        if (null != parent)
        {
            element.setParent(new ETDatabaseElement(parent));
        }
        return element;
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getForeignKeys(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.util.Collection, java.lang.String, boolean)
     */
    @Override
    public List<ObjectIdentifierRecord> getForeignKeys(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String tableNamePart, boolean getParent)
    {
        // A null schema collection is treated as empty. Both the schema loop and the table search
        // below then handle it as having no schemas.
        if (null == schemas) {schemas = Collections.emptyList();}
        
        Selection selection = null;
        
        if(StringUtils.isBlank(catalog)) catalog = null;
        
        // Built here, but applied only in the second step, together with the table parent set.
        ServerIdentifierSelection idSelection = new ServerIdentifierSelection(serverIdentifier, false);
        
        List<Selection> andSelections = new ArrayList<Selection>();
        
        ObjectTypeSetSelection objectTypeSelection = new ObjectTypeSetSelection();
        // Only foreign key objects are selected in the second step.
        objectTypeSelection.add(EnumObjectType.FOREIGNKEY);
        andSelections.add(objectTypeSelection);
        
        Selection schemasSelection = null;
        // Builds one selection per schema. Each carries the table name part as its parent table
        // name, or null when that part is blank.
        List<Selection> schemaIdSelections = new ArrayList<Selection>(schemas.size());
        for (String schema : schemas)
        {
            ObjectIdentifier schemaId = GenericFactory.eINSTANCE.createObjectIdentifier();
            schemaId.setSchema(schema);
            
            // No name is set on this identifier; only the schema and the parent table name
            // restrict it.
            ObjectIdentifierSelection schemaIdSel = new ObjectIdentifierSelection(schemaId, false, false);
            schemaIdSel.setParentTableName(StringUtils.isBlank(tableNamePart) ? null : tableNamePart);
            
            schemaIdSelections.add(schemaIdSel);
        }
        
        // A single schema selection is used directly, two or more are OR-combined, and with none
        // no schema restriction is added.
        if      (schemaIdSelections.isEmpty()) {schemasSelection = null;}
        else if (schemaIdSelections.size() == 1) {schemasSelection = schemaIdSelections.get(0);}
        else {schemasSelection = CompositeSelection.or(schemaIdSelections);} 
        
        if (null != schemasSelection) {andSelections.add(schemasSelection);}
        
        // catalog is already null when blank, so a catalog selection is added only for a real
        // value.
        if (!StringUtils.isBlank(catalog))
        {
            ObjectIdentifier catalogId = GenericFactory.eINSTANCE.createObjectIdentifier();
            catalogId.setCatalog(catalog);
            
            ObjectIdentifierSelection catalogIdSel = new ObjectIdentifierSelection(catalogId, true, false);
            
            andSelections.add(catalogIdSel);
        }
        
        // With neither catalog nor schemas, this code sets no field on the identifier. It still
        // carries the parent table name, so the table name part still restricts the foreign keys.
        if (StringUtils.isBlank(catalog) && schemas.isEmpty())
        {
            ObjectIdentifier schemaId = GenericFactory.eINSTANCE.createObjectIdentifier();
            
            ObjectIdentifierSelection schemaIdSel = new ObjectIdentifierSelection(schemaId, false, false);
            schemaIdSel.setParentTableName(StringUtils.isBlank(tableNamePart) ? null : tableNamePart);
            
            andSelections.add(schemaIdSel);
        }
        
        Selection andSelection = CompositeSelection.and(andSelections);
        
        // The server selection and the AND of the others form the filter used in the second step.
        Selection selections = CompositeSelection.and(idSelection, andSelection);

        /**
         * Select tables in database.
         */        
        Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
        // First step: tables only, not views or UNKNOWN, matched by name part, schemas and
        // catalog, with getParent true.
        types.add(EnumObjectType.TABLE);

        // tableNamePart is not normalised here. With no schemas given, getObjectsArray builds one
        // identifier with no schema set.
        Collection<ObjectIdentifierRecord> tables = getSearchedObjects(serverIdentifier, types, 
                                                                      getObjectsArray(tableNamePart, schemas, catalog), true);

        // If no table matches there can be no foreign keys, so the second query is skipped.
        if (tables.isEmpty()) return Collections.emptyList();

        /**
         * Select from tables foreign keys (* from Table[tables.ids]/*).
         */
        ParentIdSetSelection tableSelection = new ParentIdSetSelection(new ArrayList<ObjectIdentifierRecord>(tables));
        
        // Second step: objects under the found tables that also pass the foreign key, schema,
        // catalog and server selections.
        selection = CompositeSelection.and(tableSelection, selections);
        
        Collection<ObjectIdentifierRecord> foreignKeys = getSearchResults(selection, true);
        
        // Returned as a new ArrayList, separate from the listener's collection.
        return new ArrayList<ObjectIdentifierRecord>(foreignKeys);
       }

    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getIndexes(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.util.Collection, java.lang.String)
     */
    @Override
    public List<ObjectIdentifierRecord> getIndexes(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String table)
    {
        // Follows the same two steps as getForeignKeys: build an index filter, find matching
        // tables, then select the indexes under them.
        if (null == schemas) {schemas = Collections.emptyList();}
        
        Selection selection = null;
        
        if(StringUtils.isBlank(catalog)) catalog = null;
        
        ServerIdentifierSelection idSelection = new ServerIdentifierSelection(serverIdentifier, false);
        
        List<Selection> andSelections = new ArrayList<Selection>();
        
        ObjectTypeSetSelection objectTypeSelection = new ObjectTypeSetSelection();
        // Plain indexes, primary key indexes and unique key indexes are all selected.
        objectTypeSelection.add(EnumObjectType.INDEX);
        objectTypeSelection.add(EnumObjectType.PRIMARYKEYINDEX);
        objectTypeSelection.add(EnumObjectType.UNIQUEKEYINDEX);
        andSelections.add(objectTypeSelection);
        
        Selection schemasSelection = null;
        List<Selection> schemaIdSelections = new ArrayList<Selection>(schemas.size());
        for (String schema : schemas)
        {
            ObjectIdentifier schemaId = GenericFactory.eINSTANCE.createObjectIdentifier();
            schemaId.setSchema(schema);
            
            ObjectIdentifierSelection schemaIdSel = new ObjectIdentifierSelection(schemaId, false, false);
            // The table name becomes the parent table name of each schema selection, or null when
            // blank.
            schemaIdSel.setParentTableName(StringUtils.isBlank(table) ? null : table);
            
            schemaIdSelections.add(schemaIdSel);
        }
        
        // One schema selection is used directly, several are OR-combined, and none adds no schema
        // restriction.
        if      (schemaIdSelections.isEmpty()) {schemasSelection = null;}
        else if (schemaIdSelections.size() == 1) {schemasSelection = schemaIdSelections.get(0);}
        else {schemasSelection = CompositeSelection.or(schemaIdSelections);} 
        
        if (null != schemasSelection) {andSelections.add(schemasSelection);}
        
        if (!StringUtils.isBlank(catalog))
        {
            ObjectIdentifier catalogId = GenericFactory.eINSTANCE.createObjectIdentifier();
            catalogId.setCatalog(catalog);
            
            ObjectIdentifierSelection catalogIdSel = new ObjectIdentifierSelection(catalogId, true, false);
            
            andSelections.add(catalogIdSel);
        }
        
        // With neither catalog nor schemas, a selection with no field set by this code still
        // carries the parent table name.
        if (StringUtils.isBlank(catalog) && schemas.isEmpty())
        {
            ObjectIdentifier schemaId = GenericFactory.eINSTANCE.createObjectIdentifier();
            
            ObjectIdentifierSelection schemaIdSel = new ObjectIdentifierSelection(schemaId, false, false);
            schemaIdSel.setParentTableName(StringUtils.isBlank(table) ? null : table);
            
            andSelections.add(schemaIdSel);
        }
        
        Selection andSelection = CompositeSelection.and(andSelections);
        
        Selection selections = CompositeSelection.and(idSelection, andSelection);

        /**
         * Select tables in database.
         */        
        Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
        types.add(EnumObjectType.TABLE);

        // Tables only, with getParent true; an empty result skips the index query.
        Collection<ObjectIdentifierRecord> tables = getSearchedObjects(serverIdentifier, types, 
                                                                      getObjectsArray(table, schemas, catalog), true);

        if (tables.isEmpty()) return Collections.emptyList();

        /**
         * Select from tables indexes (* from Table[tables.ids]/*).
         */
        ParentIdSetSelection tableSelection = new ParentIdSetSelection(new ArrayList<ObjectIdentifierRecord>(tables));
        
        // Index records under the found tables that also pass the filter built above.
        selection = CompositeSelection.and(tableSelection, selections);
        
        Collection<ObjectIdentifierRecord> indexes = getSearchResults(selection, true);
        
        // Returned as a new ArrayList, separate from the listener's collection.
        return new ArrayList<ObjectIdentifierRecord>(indexes);
    }
    
    /**
     * Get only names, not columns for indexes
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getIndexesOnlyNamesForColumns(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.util.Collection, java.lang.String)
     */
    @Override
    public List<ObjectIdentifierRecord> getIndexesOnlyNamesForColumns(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String table)
    {
        // Works like getIndexes, except that each per-schema selection also asks for only the
        // names of index columns.
        if (null == schemas) {schemas = Collections.emptyList();}
        
        Selection selection = null;
        
        if(StringUtils.isBlank(catalog)) catalog = null;
        
        ServerIdentifierSelection idSelection = new ServerIdentifierSelection(serverIdentifier, false);
        
        List<Selection> andSelections = new ArrayList<Selection>();
        
        ObjectTypeSetSelection objectTypeSelection = new ObjectTypeSetSelection();
        objectTypeSelection.add(EnumObjectType.INDEX);
        objectTypeSelection.add(EnumObjectType.PRIMARYKEYINDEX);
        objectTypeSelection.add(EnumObjectType.UNIQUEKEYINDEX);
        andSelections.add(objectTypeSelection);
        
        Selection schemasSelection = null;
        List<Selection> schemaIdSelections = new ArrayList<Selection>(schemas.size());
        for (String schema : schemas)
        {
            ObjectIdentifier schemaId = GenericFactory.eINSTANCE.createObjectIdentifier();
            schemaId.setSchema(schema);
            
            ObjectIdentifierSelection schemaIdSel = new ObjectIdentifierSelection(schemaId, false, false);
            schemaIdSel.setParentTableName(StringUtils.isBlank(table) ? null : table);
            // Set only on the per-schema selections; the catalog selection does not carry it.
            schemaIdSel.setGetOnlyNamesForIndexColumns(true);
            
            schemaIdSelections.add(schemaIdSel);
        }
        
        if      (schemaIdSelections.isEmpty()) {schemasSelection = null;}
        else if (schemaIdSelections.size() == 1) {schemasSelection = schemaIdSelections.get(0);}
        else {schemasSelection = CompositeSelection.or(schemaIdSelections);} 
        
        if (null != schemasSelection) {andSelections.add(schemasSelection);}
        
        if (!StringUtils.isBlank(catalog))
        {
            ObjectIdentifier catalogId = GenericFactory.eINSTANCE.createObjectIdentifier();
            catalogId.setCatalog(catalog);
            
            ObjectIdentifierSelection catalogIdSel = new ObjectIdentifierSelection(catalogId, true, false);
            
            andSelections.add(catalogIdSel);
        }
                
        // Unlike getIndexes, no schema-less selection is added when catalog and schemas are both
        // empty. In that case the filter carries neither a parent table name nor the names-only
        // flag.
        Selection andSelection = CompositeSelection.and(andSelections);
        
        Selection selections = CompositeSelection.and(idSelection, andSelection);

        /**
         * Select tables in database.
         */        
        Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
        types.add(EnumObjectType.TABLE);

        // The table search is the same as in getIndexes: tables only, with getParent true.
        Collection<ObjectIdentifierRecord> tables = getSearchedObjects(serverIdentifier, types, 
                                                                      getObjectsArray(table, schemas, catalog), true);

        if (tables.isEmpty()) return Collections.emptyList();

        /**
         * Select from tables indexes (* from Table[tables.ids]/*).
         */
        ParentIdSetSelection tableSelection = new ParentIdSetSelection(new ArrayList<ObjectIdentifierRecord>(tables));
        
        // Index records under the found tables that also pass the filter built above.
        selection = CompositeSelection.and(tableSelection, selections);
        
        Collection<ObjectIdentifierRecord> indexes = getSearchResults(selection, true);
        
        return new ArrayList<ObjectIdentifierRecord>(indexes);
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getSchemas(com.lanronia.dbconnection.ServerIdentifier, java.lang.String)
     */
    @Override
    public List<ETDatabaseElement> getSchemas(ServerIdentifier serverIdentifier, String catalog)
    {
        // Does not go through getSearchResults. A null server or selector gives an empty list
        // instead of an exception, and the selector's own schema request is used.
        ObjectSelector selector = ETObjectIndexFacadeContainer.getInstance().getObjectIndexFacade().getObjectSelector();     
        if ((null == serverIdentifier) || (null == selector)) {return Collections.emptyList();}
        
        SimpleObjectSelectorRequestCallback listener = new SimpleObjectSelectorRequestCallback();
        // catalog is passed on as given, including null or blank values.
        Request request = selector.getSchemas(serverIdentifier, catalog, listener);
        
        try
        {
            request.waitForTerminate();
        } 
        catch (InterruptedException e)
        {
            // Sets the interrupt flag again and falls through to whatever records were gathered.
            Thread.currentThread().interrupt();
        }
        
        Collection<ObjectIdentifierRecord> schemas = listener.getSearchRecords();
        
        // processRecords turns the schema records into elements and drops duplicates.
        return processRecords(schemas);
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getSchema(com.lanronia.dbconnection.ServerIdentifier, com.lanronia.dbobject.generic.ObjectIdentifier)
     */    
    @Override
    public Collection<ObjectIdentifierRecord> getSchema(ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier)
    {
        // Uses the same null handling and blocking wait as getSchemas, but returns the raw records
        // without conversion or deduplication.
        ObjectSelector selector = ETObjectIndexFacadeContainer.getInstance().getObjectIndexFacade().getObjectSelector();     
        if ((null == serverIdentifier) || (null == selector)) {return Collections.emptyList();}

        SimpleObjectSelectorRequestCallback listener = new SimpleObjectSelectorRequestCallback();
        Request request = selector.getSchema(serverIdentifier, objectIdentifier, listener);

        try
        {
            request.waitForTerminate();
        } 
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        
        return listener.getSearchRecords();
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getCatalogs(com.lanronia.dbconnection.ServerIdentifier)
     */
    @Override
    public List<ETDatabaseElement> getCatalogs(ServerIdentifier serverIdentifier)
    {
        // Uses the same null handling and blocking wait as getSchemas, for the server's catalogs.
        ObjectSelector selector = ETObjectIndexFacadeContainer.getInstance().getObjectIndexFacade().getObjectSelector();     
        if ((null == serverIdentifier) || (null == selector)) {return Collections.emptyList();}
        
        SimpleObjectSelectorRequestCallback listener = new SimpleObjectSelectorRequestCallback();
        Request request = selector.getCatalogs(serverIdentifier, listener);
        
        try
        {
            request.waitForTerminate();
        } 
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        
        Collection<ObjectIdentifierRecord> catalogs = listener.getSearchRecords();
        
        // processRecords turns the catalog records into elements and drops duplicates.
        return processRecords(catalogs);
    }
    
    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getSynonyms(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.lang.String, java.util.Collection)
     */
    @Override
    public List<ETDatabaseElement> getSynonyms(ServerIdentifier serverIdentifier, String catalog, String synonymNamePart, Collection<String> schemas)
    {
        // Synonyms are searched with getParent false. The name part and catalog reach
        // getObjectsArray without normalisation.
        Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
        types.add(EnumObjectType.SYNONYM);
                
        Collection<ObjectIdentifierRecord> synonyms = getSearchedObjects(serverIdentifier, types, 
                                                                         getObjectsArray(synonymNamePart, schemas, catalog), false);
        return processRecords(synonyms);        
    }

    /**
     * @see com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine#getAliases(com.lanronia.dbconnection.ServerIdentifier, java.lang.String, java.lang.String, java.util.Collection)
     */
    @Override
    public List<ETDatabaseElement> getAliases(ServerIdentifier serverIdentifier, String catalog, String aliasNamePart, Collection<String> schemas)
    {
        // Aliases are searched with getParent true, unlike synonyms; otherwise the lookup matches
        // getSynonyms.
        Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
        types.add(EnumObjectType.ALIAS);
                
        Collection<ObjectIdentifierRecord> aliases = getSearchedObjects(serverIdentifier, types, 
                                                                        getObjectsArray(aliasNamePart, schemas, catalog), true);
        return processRecords(aliases);        
    }
}
