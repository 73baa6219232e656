/*
 * Answers questions about one DML statement: which tables, columns, schemas, catalogs and
 * select-list aliases fit a partly typed name, using table and column lists set through the
 * setters. Table questions pass the referenced and external lists to an ObjectResolver with a
 * schema path, then filter the matches. Column questions build on those tables, asking the lookup
 * engine once per resolution or deriving columns from nested selects, common table expressions and
 * database-link tables. Schema and catalog questions are rebuilt from resolved tables or from the
 * expanded select list. Queries change the shared elements: they narrow resolutions, fill in
 * catalogs and overwrite parents and aliases.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Builds on the inherited accessors for server type and version, lookup engine, server identifier
 * and schema path; the dialect choices below branch on getServerType() directly or on the
 * ETModelUtil instance for the server type and version.
 */
public class DMLStatementAnalyzer extends SQLCommandAnalyzer
{
    /**
     * Table elements searched after referencedTables: getTablesUsingFromClause resolves and
     * filters them second, and sets a schema path from them only when referencedTables set none.
     */
    private List<ETDatabaseElement> externalTableReferences;
    /**
     * Common table expressions; getTables appends those matching a bare name to the engine's
     * tables, resolving any unresolved entry first, and the CTE column lookups search this list
     * with an equals matcher.
     */
    private List<ETDatabaseElement> commonTableExpressions;
    /**
     * Table elements of the FROM clause, handed to the resolver by getTablesUsingFromClause and
     * getResolvedReferencedTablesInFromClause; several lookups iterate it directly, and
     * getColumnsFromReferencedTables uses the whole list as its tables when the identifier has no
     * name.
     */
    private List<ETDatabaseElement> referencedTables;
    /**
     * Select-list columns that carry an alias; getReferencedColumnAliases overwrites their parents
     * with matching referenced tables, and getColumnsUsingAliasAndFromClause scans them for a
     * wanted alias.
     */
    private List<ETDatabaseColumnElement> aliasedColumns;
    /**
     * Select-list entries as parsed: star entries, named columns and nameless expressions;
     * getColumns hands out this same list object.
     */
    private List<ETDatabaseColumnElement> columns;
    private static final String STAR = "*";

    /**
     * Returns what DMLAnalyzerUtil.getFilteredTables gives for referencedTables with this parent
     * and matcher; the two getters below call the same helper on the external and CTE lists, so
     * the three differ only in the source list.
     */
    public List<ETDatabaseElement> getReferencedTables(ETDatabaseElement parent, TableInfoMatcher matcher)
    {
        return DMLAnalyzerUtil.getFilteredTables(referencedTables, parent, matcher, getServerType(), getServerVersion());
    }

    public List<ETDatabaseElement> getExternalTableReferences(ETDatabaseElement parent, TableInfoMatcher matcher)
    {
        return DMLAnalyzerUtil.getFilteredTables(externalTableReferences, parent, matcher, getServerType(), getServerVersion());
    }

    public List<ETDatabaseElement> getCommonTableExpressions(ETDatabaseElement parent, TableInfoMatcher matcher)
    {
        return DMLAnalyzerUtil.getFilteredTables(commonTableExpressions, parent, matcher, getServerType(), getServerVersion());
    }

    /**
     * Yields the aliased select-list columns whose alias starts with the prefix, compared after
     * uppercasing both sides and passing them through stripDelimiters; a blank prefix yields all
     * of them. For example prefix "to" becomes "TO" and matches alias "total" as "TOTAL". The
     * prefix result is a HashSet, so it keeps no select-list order and drops elements that are
     * equal to each other.
     */
    private Collection<ETDatabaseColumnElement> getReferencedColumnAliases(String partialAliasPrefix)
    {
        // An empty list returns before the parent rewrite below, so nothing is changed.
        if (aliasedColumns.isEmpty())
        {
            return Collections.emptyList();
        }
        // now need to convert any columnelements with parent tables of name to full table references if it matches
        for (ETDatabaseColumnElement ce : aliasedColumns)
        {
            // Each alias whose parent has a smart name gets that parent replaced by the first
            // referenced table that matches it exactly; the change is made on the element itself,
            // so it stays in aliasedColumns for later queries.
            if (ce.getParent() != null && ce.getParent().getSmartName() != null)
            {
                TableInfoMatcher equalsMatcher = TableInfoMatcher.getEqualsMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()));
                List<ETDatabaseElement> tables = getReferencedTables(ce.getParent(), equalsMatcher);
                if (!tables.isEmpty())
                {
                    ce.setParent(tables.get(0));
                }
            }
        }
        // A null, empty or whitespace-only prefix returns a new list with every alias in
        // select-list order.
        if (StringUtils.isBlank(partialAliasPrefix))
        {
            return new ArrayList<ETDatabaseColumnElement>(aliasedColumns);
        }
        Collection<ETDatabaseColumnElement> prefixedColumnAliases = new HashSet<ETDatabaseColumnElement>();
        ETModelUtil modelUtil = ETModelUtil.getInstance(getServerType(), getServerVersion());
        String partialAliasPrefixStripped = modelUtil.stripDelimiters(null, partialAliasPrefix.toUpperCase());
        for (ETDatabaseColumnElement ce : aliasedColumns)
        {
            // Every aliased column must have a non-null alias here, since it is uppercased without
            // a check before the prefix test.
            String aliasStripped = modelUtil.stripDelimiters(null, ce.getAlias().toUpperCase());
            if (aliasStripped.startsWith(partialAliasPrefixStripped))
            {
                prefixedColumnAliases.add(ce);
            }
        }
        return prefixedColumnAliases;
    }

    /**
     * Stores the caller's list itself, not a copy, so the parent rewrites done by
     * getReferencedColumnAliases show in the caller's list too.
     */
    public void setAliasedColumns(List<ETDatabaseColumnElement> aliasedColumns)
    {
        this.aliasedColumns = aliasedColumns;
    }

    /**
     * Stores the caller's list itself; getColumns returns that same object.
     */
    public void setColumns(List<ETDatabaseColumnElement> columns)
    {
        this.columns = columns;
    }

    /**
     * Stores the caller's list itself; getTablesUsingFromClause and
     * getResolvedReferencedTablesInFromClause pass it to the resolver.
     */
    public void setReferencedTables(List<ETDatabaseElement> referencedTables)
    {
        this.referencedTables = referencedTables;
    }

    /**
     * Stores the caller's list itself; getTables may pass its entries to
     * ObjectResolver.resolveCte.
     */
    public void setCommonTableExpressions(List<ETDatabaseElement> commonTableExpressions)
    {
        this.commonTableExpressions = commonTableExpressions;
    }

    /**
     * Stores the caller's list itself; getTablesUsingFromClause passes it to the resolver after
     * the referenced tables.
     */
    public void setExternalTableReferences(List<ETDatabaseElement> externalTableReferences)
    {
        this.externalTableReferences = externalTableReferences;
    }

    /**
     * Expands the select list into concrete columns, in select-list order. A star entry becomes
     * the FROM-clause columns, for t.* those of the named table; a named column is looked up
     * through the FROM table whose alias or name equals its qualifier, or through its own parent
     * when none does; a nameless expression is kept as it is. For example SELECT e.id AS k FROM
     * emp e finds the FROM table with alias e, looks up column id in it and gives each result the
     * alias k.
     */
    public List<ETDatabaseColumnElement> getColumnsUsingSelectClause(String defaultCatalog)
    {
        List<ETDatabaseColumnElement> results = new ArrayList<ETDatabaseColumnElement>();

        for (ETDatabaseColumnElement ce : columns)
        {
            // Entries with no name and no star are expressions; they reach the result unchanged
            // through the final else branch.
            ETDatabaseElement parent = ce.getParent();
            if (ce.isStar())
            {
                // A new TABLE identifier per star entry; its name stays unset for a bare star, and
                // for t.* the parent's name, schema and catalog are copied in. Both calls pass a
                // null partial column name with the starts-with matcher.
                ObjectIdentifier table = GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE);
                if (parent == null || parent.getName() == null)
                {
                    results.addAll(getColumnsUsingFromClause(table, null, defaultCatalog, ETStringMatcher.StartsWithMatcher.getInstance()));
                }
                else
                {
                    table.setName(parent.getName());
                    table.setSchema(parent.getSchema());
                    table.setCatalog(parent.getCatalog());
                    results.addAll(getColumnsUsingFromClause(table, null, defaultCatalog, ETStringMatcher.StartsWithMatcher.getInstance()));
                }
            }
            else
            {
                //add all columns that this table references
                if (ce.getName() != null)
                {
                    List<ETDatabaseColumnElement> columns = new ArrayList<ETDatabaseColumnElement>();
                    if (parent == null || parent.getName() == null)
                    {
                        // no parent specified, might be column name or temp variable
                        if (ce.isSimpleColumn()) //add it
                        {
                            // An unqualified name is looked up by exact name across the FROM
                            // tables only when the entry is a simple column; otherwise columns
                            // stays empty and the entry adds nothing.
                            ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE);
                            columns = getColumnsUsingFromClause(oi, ce.getName(), defaultCatalog, ETStringMatcher.EqualsMatcher.getInstance());
                        }
                    }
                    else
                    {
                        //ce has parent
                        boolean done = false;
                        // Lists FROM tables for an identifier with no name but the qualifier's
                        // schema and catalog, then keeps those whose alias equals the qualifier,
                        // or which have no alias and whose name equals it, ignoring case. In
                        // SELECT e.x FROM emp e the qualifier e matches the alias; in SELECT emp.x
                        // FROM emp it matches the name. Each matching table adds its columns, so
                        // two matches add both sets.
                        for (ETDatabaseElement table : getTablesUsingFromClause(GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE, null, parent.getSchema(), parent.getCatalog()),
                                                                                defaultCatalog))
                        {
                            if ((table.getAlias() != null && table.getAlias().equalsIgnoreCase(parent.getName()))
                                    || (table.getAlias() == null && parent.getName().equalsIgnoreCase(table.getName())))
                            {
                                done = true;
                                columns.addAll(getColumnsUsingLookupEngine(ce, table, defaultCatalog));
                            }
                        }
                        // No FROM table matched the qualifier, so the select column's own parent
                        // element is passed to the lookup instead.
                        if (!done)
                        {
                            // try current parent as an object
                            columns.addAll(getColumnsUsingLookupEngine(ce, ce.getParent(), defaultCatalog));
                        }
                    }
                    // Each returned column gets the select-list alias, replacing whatever alias it
                    // had.
                    if (ce.getAlias() != null)
                    {
                        for (int i = 0; i < columns.size(); i++)
                        {
                            // set the alias the user has given them if one exists
                            columns.get(i).setAlias(ce.getAlias());
                        }
                    }
                    results.addAll(columns);
                }
                else
                {
                    // unknown column references as well
                    results.add(ce);
                }
            }
        }
        return results;
    }

    /**
     * Looks up the column by exact name for one table element. An unresolved table, or one
     * resolved to nothing, is searched in its own catalog or the default one, under its schema
     * when written or else under the provider's schema path. A resolved table is searched once per
     * resolution, with the resolution's own catalog, schema and name.
     */
    private List<ETDatabaseColumnElement> getColumnsUsingLookupEngine(ETDatabaseColumnElement ce, ETDatabaseElement parent, String defaultCatalog)
    {
        List<ETDatabaseColumnElement> results = new ArrayList<ETDatabaseColumnElement>();
        // if they have resolved this table, then try look it up in the schema cache
        IETLookupEngine engine = getLookupEngine();
        if (!parent.isResolved() || parent.getResolutions().length == 0)
        {
            // if not resolved, use default lookup engine 
            String catalog = parent.getCatalog() == null ? defaultCatalog : parent.getCatalog();
            if (parent.getSchema() != null)
            {
                results.addAll(engine.getColumns(getServerIdentifier(),
                                                 catalog,
                                                 parent.getSchema(),
                                                 parent.getName(),
                                                 ce.getName(),
                                                 ETStringMatcher.EqualsMatcher.getInstance()
                                                )
                              );
            }
            else
            {
                results.addAll(engine.getColumns(getServerIdentifier(),
                                                 catalog,
                                                 Arrays.asList(getSQLAssistProvider().getSchemaPath(catalog)),
                                                 parent.getName(),
                                                 ce.getName(),
                                                 ETStringMatcher.EqualsMatcher.getInstance()
                                                )
                              );
            }
        }
        else
        {
            for (ETDatabaseElement resolvedtbl : parent.getResolutions())
            {
                List<ETDatabaseColumnElement> list = engine.getColumns(getServerIdentifier(),
                                                                       resolvedtbl.getCatalog(),
                                                                       resolvedtbl.getSchema(),
                                                                       resolvedtbl.getName(),
                                                                       ce.getName(),
                                                                       ETStringMatcher.EqualsMatcher.getInstance()
                                                                      );
                for (ETDatabaseColumnElement column : list)
                {
                    // When the qualifier as written on the select column differs from the resolved
                    // name, the result's parent takes that qualifier as alias: qualifier e
                    // resolved to EMPLOYEES gives parents aliased e, while qualifier EMPLOYEES
                    // leaves the alias alone. The comparison is case-sensitive.
                    if (!StringUtils.equals(ce.getParent().getName(), resolvedtbl.getName()))
                    {
                        column.getParent().setAlias(ce.getParent().getName()); // not using alias on query, but unresolved name
                    }
                }
                results.addAll(list);
            }
        }
        return results;
    }

    /**
     * Returns the select-list entries with no name that are not stars, in list order; an empty
     * select list returns the immutable shared empty list instead of a new one.
     */
    public List<ETDatabaseColumnElement> getExpressionsUsingSelectClause()
    {
        if (columns.isEmpty())
        {
            return Collections.emptyList();
        }
        List<ETDatabaseColumnElement> results = new ArrayList<ETDatabaseColumnElement>();
        for (ETDatabaseColumnElement ce : columns)
        {
            if (ce.getName() == null && !ce.isStar())
            {
                results.add(ce);
            }
        }
        return results;
    }

    /**
     * Collects the columns of the FROM tables that match the identifier, with schemaName put first
     * on the schema path used to resolve them. Nested selects and common table expressions give
     * their columns through DMLAnalyzerUtil; other resolved tables are looked up in the engine
     * once per distinct resolution. The three groups are merged in the order engine columns, CTE
     * columns, nested columns, and a column equal to an earlier one is dropped.
     */
    public List<ETDatabaseColumnElement> getColumnsUsingFromClause(ObjectIdentifier table, String partialColName, String dbName, String schemaName, ETStringMatcher matcher)
    {
        List<ETDatabaseElement> tables = getTablesUsingFromClause(table, dbName, schemaName, TableInfoMatcher.getSpecifiedInformationMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()), dbName));

        if (tables.isEmpty())
        {
            return Collections.emptyList();
        }

        // Resolutions are de-duplicated with WITH_ALIAS_COMPARATOR while references keeps them in
        // first-seen order, so FROM entries whose resolutions compare equal cause one engine
        // lookup.
        Set<ETDatabaseElement> unqualifiedSet = new TreeSet<ETDatabaseElement>(DMLAnalyzerUtil.WITH_ALIAS_COMPARATOR);
        List<ETDatabaseElement> references = new ArrayList<ETDatabaseElement>();
        List<ETDatabaseColumnElement> cteColumns = new ArrayList<ETDatabaseColumnElement>();
        List<ETDatabaseColumnElement> nestedColumns = new ArrayList<ETDatabaseColumnElement>();
        // Stays the immutable empty list when no resolved table is found; it is only read
        // afterwards.
        List<ETDatabaseColumnElement> columnsWeNeedToLookUp = Collections.emptyList();
        for (ETDatabaseElement tbl : tables)
        {
            // Fills a missing catalog with dbName on the returned table element itself.
            if (tbl.getCatalog() == null)
            {
                tbl.setCatalog(dbName);
            }
            if (tbl.isNestedTable() && tbl.getNestedSelectColumns() != null)
            {
                // When a partial column name is given and the identifier names no table, a nested
                // select that has an alias contributes nothing.
                if (partialColName != null && table.getName() == null && tbl.getAlias() != null)
                {
                    continue;
                }
                DMLAnalyzerUtil.getColumnsFromNestedTable(tbl, partialColName, dbName, matcher, nestedColumns);
                continue;
            }
            else if (tbl.isCommonTableExpression())
            {
                DMLAnalyzerUtil.getColumnsFromCte(tbl, partialColName, dbName, matcher, cteColumns);
                continue;
            }
            else if (tbl.isResolved() && tbl.getResolutions().length > 0)
            {
                // Tables that are neither nested selects with select columns, nor CTEs, nor
                // resolved to at least one object add nothing; the resolved ones contribute each
                // resolution.
                for (ETDatabaseElement resolution : tbl.getResolutions())
                {
                    if (unqualifiedSet.add(resolution))
                    {
                        references.add(resolution);
                    }
                }
            }
        }
        if (!references.isEmpty())
        {
            List<ETDatabaseColumnElement> columns = new ArrayList<ETDatabaseColumnElement>();
            IETLookupEngine engine = getLookupEngine();
            for (ETDatabaseElement reference : references)
            {
                columns.addAll(engine.getColumns(getServerIdentifier(), new ETDatabaseElement[]{reference}, partialColName, matcher));
            }
            columnsWeNeedToLookUp = columns;
        }
        // The set is sized for all three groups; a LinkedHashSet keeps insertion order while
        // dropping equal columns, and the copy gives the caller a new ArrayList it can change.
        int size = columnsWeNeedToLookUp.size() + cteColumns.size() + nestedColumns.size();
        Collection<ETDatabaseColumnElement> unqualifiedColumnSet = new LinkedHashSet<ETDatabaseColumnElement>(size);
        unqualifiedColumnSet.addAll(columnsWeNeedToLookUp);
        unqualifiedColumnSet.addAll(cteColumns);
        unqualifiedColumnSet.addAll(nestedColumns);
        return new ArrayList<ETDatabaseColumnElement>(unqualifiedColumnSet);
    }

    /**
     * Finds the columns of a named table by searching the schema path, after mapping the name
     * through the FROM clause. Blank catalog, name and partial column become null, and the
     * caller's identifier is changed in place. A FROM match that has a name replaces the
     * identifier's name and scanning continues, so the last named match wins; a match known only
     * by alias is a subquery, handled below. The final lookup uses the identifier's catalog and
     * name with the de-duplicated schema path for that catalog.
     */
    public List<ETDatabaseColumnElement> getColumnsFromSchemaPath(ObjectIdentifier table, String partialColumnName, String dbName, ETStringMatcher matcher)
    {
        if (StringUtils.isBlank(table.getCatalog()))
        {
            // A blank dbName leaves the catalog null rather than empty.
            table.setCatalog(StringUtils.isBlank(dbName) ? null : dbName);
        }
        if (StringUtils.isBlank(table.getName()))
        {
            table.setName(null);
        }
        if (StringUtils.isBlank(partialColumnName))
        {
            partialColumnName = null;
        }
        if (table.getName() != null)
        {
            ETDatabaseElement objectModel = new ETDatabaseElement(table);
            TableInfoMatcher tiMatcher = TableInfoMatcher.getSpecifiedInformationMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()), dbName);
            search:
            for (ETDatabaseElement tbl : referencedTables)
            {
                if (tiMatcher.matches(objectModel, tbl))
                {
                    if (tbl.getName() != null)
                    {
                        table.setName(tbl.getName());
                        continue;
                    }
                    else if (tbl.getAlias() != null)
                    {
                        //try get it using the subselect alias and then get actual subselect column
                        ETDatabaseColumnElement foundCol = null;
                        // The subquery's analyzer is searched for the partial column by alias or
                        // name in its expanded select list. If that column's parent has a name,
                        // the identifier takes it and the search stops; if the parent has none,
                        // the answer comes from the alias-based lookup instead. For a subquery s
                        // over table a whose select list has a.x AS y, asking for y gives the
                        // identifier the name of that column's parent.
                        SQLStatementAnalyzer analyzer = (SQLStatementAnalyzer) tbl.getAnalyzer();
                        for (ETDatabaseColumnElement schemacol : analyzer.getColumnsUsingSelectClause(table.getCatalog()))
                        {
                            // A null partial column never matches, because equalsIgnoreCase(null)
                            // is false, so that case always falls to the nested FROM lookup below.
                            if (columnMatch(schemacol, partialColumnName))
                            {
                                foundCol = schemacol;
                                break;
                            }
                        }
                        if (foundCol != null && foundCol.getParent() != null)
                        {
                            if (foundCol.getParent().getName() != null)
                            {
                                // found the table name they were referencing
                                table.setName(foundCol.getParent().getName());
                                // The inner loop has finished here, so this break leaves the
                                // referencedTables loop, like the labelled break below.
                                break;
                            }
                            else
                            {
                                // lookup the columns for this table
                                return getColumnsUsingAliasAndFromClause(table, dbName, partialColumnName);
                            }
                        }
                        else
                        {
                            // No select-list column matched, so the identifier takes the name of
                            // the subquery's first FROM table that matches, and the scan of
                            // referencedTables ends.
                            List<ETDatabaseElement> nestedTables = analyzer.getTablesUsingFromClause(table, dbName, tiMatcher);
                            if (!nestedTables.isEmpty())
                            {
                                table.setName(nestedTables.get(0).getName());
                                break search;
                            }
                        }
                    }
                }
            }
        }
        // Runs with whatever name the scan left; when no FROM entry matched, the identifier's own
        // name is used.
        return getLookupEngine().getColumns(getServerIdentifier(),
                                            table.getCatalog(),
                                            SQLAssistUtils.getUniqueSchemaPath(getSchemaPath(table.getCatalog())),
                                            table.getName(),
                                            partialColumnName,
                                            matcher);
    }

    /**
     * True when the column's alias or name equals the partial name, ignoring case; a null partial
     * name gives false.
     */
    private boolean columnMatch(ETDatabaseColumnElement col, String partialColumnName)
    {
        return (col.getAlias() != null && col.getAlias().equalsIgnoreCase(partialColumnName)) || (col.getName() != null && col.getName().equalsIgnoreCase(partialColumnName));
    }

    /**
     * Lists tables for the identifier from the lookup engine and, for an identifier with neither
     * schema nor catalog, also the common table expressions whose names start with its name,
     * appended after the engine's tables. An identifier naming a catalog on a dialect without
     * catalogs gives an empty list. The schema path is the configured path for an unqualified name
     * and the written schema otherwise; Interbase and Firebird search with the name * when none is
     * given.
     */
    public List<ETDatabaseElement> getTables(ObjectIdentifier table, String dbName, boolean includeColumns)
    {
        if (isWrongTable(table))
        {
            return Collections.emptyList();
        }
        List<ETDatabaseElement> cteList = null;
        // check common table expressions
        if (table.getSchema() == null && table.getCatalog() == null)
        {
            // CTEs are only candidates for fully unqualified names; each unresolved one is
            // resolved with dbName before it is returned.
            cteList = getCommonTableExpressions(new ETDatabaseElement(table), TableInfoMatcher.getStartsWithMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion())));
            for (ETDatabaseElement cte : cteList)
            {
                if (!cte.isResolved())
                {
                    ObjectResolver.resolveCte(cte, dbName);
                }
            }
        }
        // Runs after the CTE check, so a catalog filled in from dbName here does not stop CTE
        // matching.
        if (null == table.getCatalog() && !StringUtils.isBlank(dbName))
        {
            table.setCatalog(dbName);
        }
        List<String> userPath = Collections.emptyList();
        if (null == table.getSchema())
        {
            if (getSchemaPath(table.getCatalog()) != null)
            {
                userPath = Arrays.asList(getSchemaPath(table.getCatalog()));
            }
        }
        else
        {
            // On MySQL the written schema is not put in the path; userPath is still the empty list
            // at this point, so an empty path is passed.
            userPath = (getServerType() == EnumServerType.MYSQL) ? userPath : Arrays.asList(table.getSchema());
        }
        if ((getServerType() == EnumServerType.INTERBASE || getServerType() == EnumServerType.FIREBIRD) && table.getName() == null)
        {
            table.setName("*");
        }
        // CTEs are added to the list the engine returned, after its own entries.
        List<ETDatabaseElement> otherTableList = getLookupEngine().getTables(getServerIdentifier(), table.getCatalog(), userPath, table.getName(), includeColumns);
        if (cteList != null)
        {
            otherTableList.addAll(cteList);
        }
        return otherTableList;
    }

    /**
     * Concatenates columns of the matching FROM tables with those of matching common table
     * expressions; the two groups are not de-duplicated against each other.
     */
    public List<ETDatabaseColumnElement> getColumns(ObjectIdentifier table,
                                                    String partialColumnName,
                                                    String dbName,
                                                    ETStringMatcher matcher
                                                   )
    {
        List<ETDatabaseColumnElement> columns = new ArrayList<ETDatabaseColumnElement>();
        columns.addAll(getColumnsFromReferencedTables(table, partialColumnName, dbName, matcher));
        columns.addAll(getCommonTableExpressionColumns(table, partialColumnName, dbName));
        return columns;
    }

    /**
     * Same lookup with nested selects expanded into their tables' columns rather than
     * placeholders.
     */
    public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(ObjectIdentifier table,
                                                                        String partialColumnName,
                                                                        String dbName,
                                                                        ETStringMatcher matcher
                                                                       )
    {
        return getColumnsFromReferencedTables(table, partialColumnName, dbName, matcher, false);
    }
    
    /**
     * Uses the complex starts-with table matcher from the server's ETModelUtil.
     */
    public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(ObjectIdentifier table,
                                                                        String partialColumnName,
                                                                        String dbName,
                                                                        ETStringMatcher matcher,
                                                                        boolean placeHolderForNested
                                                                       )
    {
        return getColumnsFromReferencedTables(table, partialColumnName, dbName, matcher, placeHolderForNested,
                TableInfoMatcher.getComplexStartsWithMatcher(ETModelUtil.getInstance(getServerType(),
                        getServerVersion())));
    }

    /**
     * Returns columns for the tables the identifier selects. With no table name and a non-empty
     * FROM list, every referenced table is used as is; otherwise the tables come from
     * getTablesUsingFromClause, and when none match the engine is asked directly with the
     * identifier's catalog, path and name. Each table then gives columns by its kind, and a table
     * in a database-link schema also gets a placeholder column named by the partial name.
     */
    public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(ObjectIdentifier table,
                                                                        String partialColumnName,
                                                                        String dbName,
                                                                        ETStringMatcher matcher,
                                                                        boolean placeHolderForNested,
                                                                        TableInfoMatcher tableMatcher
                                                                       )
    {
        // A blank catalog becomes dbName, or null when dbName is blank too; the identifier is
        // changed in place.
        if (StringUtils.isBlank(table.getCatalog()))
        {
            table.setCatalog(StringUtils.isBlank(dbName) ? null : dbName);
        }
        List<String> path = null;
        // A written schema is the only schema searched; otherwise the de-duplicated schema path
        // for the catalog is used.
        if (StringUtils.isBlank(table.getSchema()))
        {
            path = SQLAssistUtils.getUniqueSchemaPath(getSchemaPath(table.getCatalog()));
        }
        else
        {
            path = Arrays.asList(table.getSchema());
        }

        // Blank partial names become null before every engine call below.
        if (StringUtils.isBlank(partialColumnName))
        {
            partialColumnName = null;
        }

        List<ETDatabaseElement> tbls;
        if (table.getName() == null && !referencedTables.isEmpty())
        {
            tbls = referencedTables;
        }
        else
        {
            tbls = getTablesUsingFromClause(table, dbName, tableMatcher);
            if (tbls.isEmpty())
            {
                // use default lookup if not resolved from our list
                return getLookupEngine().getColumns(getServerIdentifier(), table.getCatalog(), path, table.getName(), partialColumnName, matcher);
            }
        }


        List<ETDatabaseColumnElement> results = new ArrayList<ETDatabaseColumnElement>();
        for (ETDatabaseElement tbl : tbls)
        {
            List<ETDatabaseColumnElement> columns = new LinkedList<ETDatabaseColumnElement>();
            // A resolved table gives the columns of each of its resolutions, and none when it has
            // no resolutions.
            if (tbl.isResolved())
            {
                for (ETDatabaseElement resolved : tbl.getResolutions())
                {
                    columns.addAll(getLookupEngine().getColumns(getServerIdentifier(),
                                                                resolved.getCatalog(),
                                                                resolved.getSchema(),
                                                                resolved.getName(),
                                                                partialColumnName,
                                                                matcher
                                                               )
                                  );
                }
                // set alias for the parent to the alias used, don't display alias, but show alias as parent

                for (ETDatabaseColumnElement column : columns)
                {
                    // The parent takes the FROM alias, so columns of employees e show parent alias
                    // e; an unaliased table passes null.
                    column.getParent().setAlias(tbl.getAlias());
                }
            }
            else if (tbl.isNestedTable() && !placeHolderForNested)
            {
                // load the columns from the nested table
                SQLStatementAnalyzer analyzer = (SQLStatementAnalyzer) tbl.getAnalyzer();
                // Without placeholders, a nested select is expanded into the engine columns of
                // every table referenced inside it.
                for (ETDatabaseElement unqualifiedTbl : analyzer.getReferencedTables(null, null))
                {
                    columns.addAll(getLookupEngine().getColumns(getServerIdentifier(),
                                                                unqualifiedTbl.getCatalog(),
                                                                unqualifiedTbl.getSchema(),
                                                                unqualifiedTbl.getName(),
                                                                partialColumnName,
                                                                matcher
                                                               )
                                  );
                }
            }
            else if (tbl.isNestedTable())
            {
                // With placeholders requested, a nested select gives one synthetic column named by
                // the partial name, at position 0, whose parent is the nested table; the name is
                // null when no partial name was given.
                ETDatabaseColumnElement newCol = new ETDatabaseColumnElement();
                newCol.setName(partialColumnName);
                newCol.setPosition(0);
                newCol.setType(EnumObjectType.COLUMN);
                newCol.setParent(tbl);
                columns.add(newCol);
            }
            else
            {
                // A plain unresolved table is looked up by its own name, but with the identifier's
                // catalog and path rather than any the table carries.
                columns.addAll(getLookupEngine().getColumns(getServerIdentifier(), table.getCatalog(), path, tbl.getName(), partialColumnName, matcher));
                // set alias for the parent to the alias used, don't display alias, but show alias as parent
                for (ETDatabaseColumnElement column : columns)
                {
                    column.getParent().setAlias(tbl.getAlias());
                }
            }
            
            
            // Database-link tables get the same kind of synthetic column in addition to anything
            // found above.
            if (RemoteObjectsCacheUtil.isDBLinkSchema(tbl.getSchema()))
            {
                // need to get columns from db link table as unknown
                ETDatabaseColumnElement newCol = new ETDatabaseColumnElement();
                newCol.setName(partialColumnName);
                newCol.setPosition(0);
                newCol.setType(EnumObjectType.COLUMN);
                newCol.setParent(tbl);
                columns.add(newCol);
            }
            results.addAll(columns);
        }
        return results;
    }

    private List<ETDatabaseColumnElement> getCommonTableExpressionColumns(ObjectIdentifier table,
                                                                          String partialColumnName,
                                                                          String dbName
                                                                         )

    {
        // Passes this analyzer to DMLAnalyzerUtil along with the identifier, partial name and
        // catalog as given.
        return DMLAnalyzerUtil.getCommonTableExpressionColumns(table, partialColumnName, dbName, this);
    }

    /**
     * Returns an empty list for a catalog-qualified identifier on a dialect without catalogs;
     * otherwise DMLAnalyzerUtil answers with this analyzer.
     */
    public List<ETDatabaseElement> getTablesUsingSelectClause(ObjectIdentifier table, String dbName)
    {
        if (isWrongTable(table))
        {
            return Collections.emptyList();
        }
        return DMLAnalyzerUtil.getTablesUsingSelectClause(table, dbName, this);
    }


    /**
     * Defaults to the complex starts-with matcher.
     */
    public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier table, String dbName, String schemaName)
    {
        return getTablesUsingFromClause(table, dbName, schemaName, TableInfoMatcher.getComplexStartsWithMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion())));
    }

    /**
     * No extra schema and the complex starts-with matcher.
     */
    public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier table, String dbName)
    {
        return getTablesUsingFromClause(table, dbName, null, TableInfoMatcher.getComplexStartsWithMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion())));
    }

    /**
     * No extra schema to put first on the path.
     */
    public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier table, String dbName, TableInfoMatcher matcher)
    {
        return getTablesUsingFromClause(table, dbName, null, matcher);
    }

    /**
     * Resolves the statement's tables and returns those matching the identifier. The schema path
     * comes from the catalog the identifier names, or dbName; it is set on the resolver only when
     * some referenced or external table lacks a schema. Referenced tables are resolved and matched
     * first, external tables second, and filterTables then narrows resolutions against delimited
     * names and drops elements that SQLAssistUtils.shouldNotAddTable rejects.
     */
    public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier table, String dbName, String schemaName, TableInfoMatcher matcher)
    {
        if (isWrongTable(table))
        {
            return Collections.emptyList();
        }
        boolean referencesFound = false;
        // if a fully qualified name then return that
        String catalogName = null;
        // catalogName only selects the schema path; the resolver itself is built with dbName.
        if (table != null && table.getCatalog() != null)
        {
            catalogName = table.getCatalog();
        }
        else
        {
            catalogName = dbName;
        }
        ObjectResolver resolver = new ObjectResolver(getLookupEngine(), getServerIdentifier(),
                                                     dbName // may be part of statement, lookup engine handles, below though for temp tables
                                                    );
        ETDatabaseElement objectModel = new ETDatabaseElement(table);
        List<ETDatabaseElement> completeResults = new ArrayList<ETDatabaseElement>();
        if (referencedTables != null && referencedTables.size() > 0)
        {
            // Only the first referenced table without a schema triggers the path setup; if every
            // table has a schema, no path is set here and referencesFound stays false.
            for (ETDatabaseElement etde : referencedTables)
            {
                if (etde.getSchema() == null)
                {
                    String[] schemaPath = getSchemaPath(catalogName); // just using any table to get its schema path

                    // if a dblink schema is specified assume that the schema path includes it
                    if (schemaName != null && !RemoteObjectsCacheUtil.isDBLinkSchema(schemaName))
                    {
                        List<String> newPath = new ArrayList<String>();
                        if (schemaPath != null && schemaPath.length > 0)
                        {
                            newPath.addAll(Arrays.asList(schemaPath));
                        }
                        // The entry is removed before being inserted at the front, so it appears
                        // once. For example, path [A, B, C] with schemaName B becomes [B,
                        // A, C], and path [A] becomes [B, A].
                        newPath.remove(schemaName);
                        newPath.add(0, schemaName);
                        schemaPath = newPath.toArray(new String[newPath.size()]);

                    }
                    // referencesFound tells the external-table block that a path is already set,
                    // so the schemaName ordering above is kept for it.
                    resolver.setSchemaPath(schemaPath);
                    referencesFound = true;
                    break;
                }
            }
            // Every referenced table is passed to the resolver whether or not a path was set, and
            // matching then runs over the whole list.
            resolver.resolveToDatabaseElement(referencedTables);
            completeResults.addAll(getReferencedTables(objectModel, matcher));
        }
        if (externalTableReferences != null && externalTableReferences.size() > 0)
        {
            // The external path is the plain path for catalogName; schemaName is not moved to the
            // front here.
            if (!referencesFound)
            {
                for (ETDatabaseElement etde : externalTableReferences)
                {
                    if (etde.getSchema() == null)
                    {
                        String[] schemaPath = getSchemaPath(catalogName); // just using any table to get its schema path
                        resolver.setSchemaPath(schemaPath);
                        break;
                    }
                }
            }
            resolver.resolveToDatabaseElement(externalTableReferences);
            completeResults.addAll(getExternalTableReferences(objectModel, matcher));
        }

        {
            // filterTables returns a new list, so completeResults is replaced rather than edited.
            completeResults = filterTables(completeResults, dbName, objectModel);
        }

        return completeResults;
    }

    /**
     * Keeps each candidate table whose resolutions agree with what was written. For a resolved
     * table, a delimited catalog, schema or table name must equal the resolution's part exactly, a
     * null part counts as agreeing, and an alias on a dialect where aliases hide table names skips
     * the name test. Survivors replace the element's resolutions and an element with none left is
     * dropped. When the target element is empty, the shouldNotAddTable test is skipped.
     */
    private List<ETDatabaseElement> filterTables(List<ETDatabaseElement> completeResults, String dbName, ETDatabaseElement tbl)
    {
        List<ETDatabaseElement> results = new ArrayList<ETDatabaseElement>();
        for (ETDatabaseElement etde : completeResults)
        {
            if (etde.isResolved() && etde.getResolutions().length > 0)
            {
                // Example: a delimited name Emp with resolutions EMP and Emp keeps only Emp, since
                // equals is case-sensitive; an undelimited Emp keeps both.
                boolean catalogSpecified = etde.hasCatalogDelimiters();
                boolean schemaSpecified = etde.hasSchemaDelimiters();
                boolean tableSpecified = etde.hasTableOrAliasDelimiters();
                List<ETDatabaseElement> etdes = new ArrayList<ETDatabaseElement>();
                for (ETDatabaseElement resolvedTbl : etde.getResolutions())
                {
                    boolean isAliasHidingTables = etde.getAlias() != null && ETModelUtil.getInstance(getServerType(), getServerVersion()).isAliasHidingTableNames();
                    boolean checkTableName = !tableSpecified || isAliasHidingTables || etde.getName() == null || resolvedTbl.getName() == null || resolvedTbl.getName().equals(etde.getName());
                    // only check the specified info does not match on this test, leave the representation up to the text formatter functions
                    boolean checkSchemaNameIsSpecified = !schemaSpecified || resolvedTbl.getSchema() == null || resolvedTbl.getSchema().equals(etde.getSchema());
                    boolean checkCatalogName = !catalogSpecified || resolvedTbl.getCatalog() == null || resolvedTbl.getCatalog().equals(etde.getCatalog());

                    if (checkTableName && checkSchemaNameIsSpecified && checkCatalogName)
                    {
                        if (tbl.isEmpty() || !SQLAssistUtils.shouldNotAddTable(resolvedTbl, tbl,
                                                                               etde.isNestedTable(),
                                                                               dbName, this))
                        {
                            etdes.add(resolvedTbl);
                        }
                    }
                }
                if (!etdes.isEmpty())
                {
                    // The element itself is changed, so later reads of its resolutions see only
                    // the survivors.
                    etde.setResolutions(etdes.toArray(new ETDatabaseElement[etdes.size()]));
                    results.add(etde);
                }
            }
            else
            {
                // Unresolved tables, and resolved ones with no resolutions, are kept whole when
                // the target is empty or when shouldNotAddTable, called without the nested flag,
                // does not reject them.
                if (tbl.isEmpty())
                {
                    results.add(etde);
                }
                else if (!SQLAssistUtils.shouldNotAddTable(etde, tbl,
                                                           dbName, this))
                {
                    results.add(etde);
                }
            }
        }
        return results;
    }

    public List<ETDatabaseColumnElement> getColumns()
    {
        // Returns the stored select-list object itself, so changes by the caller reach this
        // analyzer.
        return columns;
    }

    /**
     * Finds the table columns behind a select-list alias. For each aliased column whose alias
     * equals selectListAlias, ignoring case and delimiters, a named column is looked up through
     * the FROM tables by its name and parent; an expression is parsed and each column name inside
     * it is looked up with its own qualifiers. Results are sorted and de-duplicated by
     * COLUMN_COMPARATOR. If nothing is found, selectListAlias is tried as a plain column name of
     * the identifier's table.
     */
    public List<ETDatabaseColumnElement> getColumnsUsingAliasAndFromClause(ObjectIdentifier table, String dbName, String selectListAlias)
    {
        Set<ETDatabaseColumnElement> aliasColumnSet = new TreeSet<ETDatabaseColumnElement>(DMLAnalyzerUtil.COLUMN_COMPARATOR);
        TableInfoMatcher matcher = TableInfoMatcher.getComplexEqualsMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()), dbName);
        List<ETDatabaseElement> tables = getTablesUsingFromClause(table, dbName, matcher);
        List<ETDatabaseElement> tableReferences = new LinkedList<ETDatabaseElement>();

        for (ETDatabaseColumnElement ac : aliasedColumns)
        {
            // tableReferences is reset per aliased column, so a nested column's inner tables only
            // apply to that column.
            tableReferences.clear();
            tableReferences.addAll(tables);
            String columnAlias = DMLAnalyzerUtil.stripDelimiters(ac.getAlias());
            String wantedAlias = DMLAnalyzerUtil.stripDelimiters(selectListAlias);
            // An alias that strips to empty never matches, and an empty wanted alias finds nothing
            // in this loop.
            if (StringUtils.isNotEmpty(columnAlias) && columnAlias.equalsIgnoreCase(wantedAlias))
            {
                if (ac.isNestedColumn())
                {
                    //if a column alias
                    tableReferences.addAll(((SQLStatementAnalyzer) ac.getAnalyzer()).getTablesUsingFromClause(table, dbName, matcher));
                }
                if (ac.getName() != null)
                {
                    aliasColumnSet.addAll(getAliasedColumnsUsingFromClause(tableReferences, ac.getName(), ac.getParent(), dbName));
                }
                else
                {
                    // parse this select column expression if possible for the tablereferences used
                    ISelectColumn scol = null;
                    if (ac.isNestedColumn())
                    {
                        // For a nested column the first SELECTCOLUMN fragment of its select column
                        // is parsed; when there is none, the alias is skipped.
                        ISQLFragment[] list = ac.getSelectColumn().getFragments(EnumFragmentType.SELECTCOLUMN);
                        if (list != null && list.length > 0)
                        {
                            scol = (ISelectColumn) list[0];
                        }
                    }
                    else
                    {
                        scol = ac.getSelectColumn();
                    }
                    if (scol == null)
                    {
                        continue;
                    }
                    ISQLFragment[] colnamefrags = scol.getFragments(EnumFragmentType.COLUMNNAME);
                    // One element is reused for all fragments; each fragment overwrites all three
                    // parts, so a missing qualifier becomes null instead of keeping the previous
                    // fragment's value. For a.x + b.y AS total, x is looked up against table a and
                    // y against b.
                    ETDatabaseElement foundTable = new ETDatabaseElement();
                    
                    for (ISQLFragment frag : colnamefrags)
                    {
                        IColumnName colName = (IColumnName) frag;
                        foundTable.setName(getTokenText(colName.getTable()));
                        foundTable.setSchema(getTokenText(colName.getSchema()));
                        foundTable.setCatalog(getTokenText(colName.getCatalog()));
                        
                        
                        aliasColumnSet.addAll(getAliasedColumnsUsingFromClause(tableReferences, getTokenText(colName.getName()), foundTable, dbName));
                    }
                }
            }
        }
        if (aliasColumnSet.isEmpty())
        {
            // Fallback: the alias text is used as a column name in the FROM tables matching the
            // identifier.
            aliasColumnSet.addAll(getAliasedColumnsUsingFromClause(tables, selectListAlias, new ETDatabaseElement(table), dbName));
        }
        return new ArrayList<ETDatabaseColumnElement>(aliasColumnSet);
    }

    /**
     * Looks up columnName in the FROM tables that match table under the complex equals matcher. A
     * nested select is searched through its resolved column references and then through its own
     * select list; a derived table, and a table in a database-link schema, give a synthetic
     * column; a CTE gives its columns through DMLAnalyzerUtil. Only when none of these applies are
     * the table's resolutions looked up in the engine by exact name.
     */
    private List<ETDatabaseColumnElement> getAliasedColumnsUsingFromClause(List<ETDatabaseElement> fromTables,
                                                                           String columnName,
                                                                           ETDatabaseElement table,
                                                                           String catalogName
                                                                          )
    {
        List<ETDatabaseColumnElement> columns = new ArrayList<ETDatabaseColumnElement>();
        String realColumnName = columnName;
        boolean resolvesToColumnReferencesOnly = false;
        for (ETDatabaseElement tableWithColRefs : fromTables)
        {
            resolvesToColumnReferencesOnly = false;
            TableInfoMatcher matcher = TableInfoMatcher.getComplexEqualsMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()), catalogName);
            // Skipped: unresolved tables, and tables with no resolutions unless they are CTEs or
            // nested selects that have select columns.
            if (!tableWithColRefs.isResolved() || (tableWithColRefs.getResolutions().length == 0 && !tableWithColRefs.isCommonTableExpression() &&
                                                   !(tableWithColRefs.isNestedTable() && tableWithColRefs.getNestedSelectColumns() != null && tableWithColRefs.getNestedSelectColumns().length > 0)))
            {
                continue;
            }
            if (matcher.matches(table, tableWithColRefs))
            {
                if (tableWithColRefs.isNestedTable())
                {

                    SQLStatementAnalyzer nestedAnalyzer = (SQLStatementAnalyzer) tableWithColRefs.getAnalyzer();
                    List<ETDatabaseElement> nestedTableParentsForFirstColumn = nestedAnalyzer.getTablesUsingFromClause(null, catalogName);
                    // nestedTableParentsForFirstColumn lists the nested select's own FROM tables;
                    // each column reference takes the resolutions of those whose alias, or name
                    // when unaliased, matches its table qualifier.
                    List<IColumnName> colRefs = DMLAnalyzerUtil.recursivelyFindResolvedNestedColumn(columnName, tableWithColRefs);
                    //check if level below me has a resolution to a table otherwise call lookup engine directly
                    for (IColumnName col : colRefs)
                    {
                        ETDatabaseElement[] resolvedResults = new ETDatabaseElement[0];
                        String partialTableName = getTokenText(col.getTable());
                        for (ETDatabaseElement parent : nestedTableParentsForFirstColumn)
                        {
                            String potentialRealTableName = parent.getAlias() != null ? parent.getAlias() : parent.getName();
                            // if a column alias use it to check, otherwise use default table name or unqualifedname
                            if (ETStringMatcher.SpecifiedInfoMatcher.getInstance().matches(potentialRealTableName, partialTableName) && parent.isResolved() && parent.getResolutions().length > 0)
                            {
                                resolvedResults = (ETDatabaseElement[]) ArrayUtils.addAll(resolvedResults, parent.getResolutions());
                                // Once set, this stays set for the remaining references of the
                                // same table, and it also stops the engine lookup on the outer
                                // table's resolutions at the end.
                                resolvesToColumnReferencesOnly = true;
                            }
                        }
                        String partialColName = getTokenText(col.getName());
                        if (resolvesToColumnReferencesOnly)
                        {
                            List<ETDatabaseColumnElement> nestedTableColumns = getLookupEngine().getColumns(getServerIdentifier(), resolvedResults, partialColName, ETStringMatcher.EqualsMatcher.getInstance());
                            columns.addAll(nestedTableColumns);
                        }
                    }
                    ISelectColumn[] selectColumns = tableWithColRefs.getNestedSelectColumns();
                    if (selectColumns != null)
                    {
                        boolean foundStar = false;
                        for (ISelectColumn col : selectColumns)
                        {
                            if (col.isStar())
                            {
                                foundStar = true;
                                break;
                            }
                        }
                        // Falls back to the nested select list when there is no star and either no
                        // column references were found or no columns have been collected yet;
                        // columns also holds results from earlier tables in this call. An entry id
                        // AS emp_id asked for emp_id gives a column named id, aliased emp_id,
                        // whose parent is the nested table.
                        if (!foundStar && (colRefs.isEmpty() || columns.isEmpty()))
                        {
                            resolvesToColumnReferencesOnly = true;
                            for (ISelectColumn col : tableWithColRefs.getNestedSelectColumns())
                            {
                                if (columnName != null && (columnName.equalsIgnoreCase(getTokenText(col.getAlias())) || columnName.equalsIgnoreCase(getTokenText(col.getName()))))
                                {
                                    ETDatabaseColumnElement newCol = new ETDatabaseColumnElement();
                                    newCol.setName(getTokenText(col.getName()));
                                    newCol.setAlias(getTokenText(col.getAlias()));
                                    newCol.setParent(tableWithColRefs);
                                    newCol.setType(EnumObjectType.COLUMN);
                                    columns.add(newCol);
                                }
                            }
                        }
                    }
                }
                else if (tableWithColRefs.isDerivedTableExpression())
                {
                    // A derived table gives one synthetic column with the requested name and no
                    // engine lookup.
                    resolvesToColumnReferencesOnly = true;
                    ETDatabaseColumnElement newCol = new ETDatabaseColumnElement();
                    newCol.setName(realColumnName);
                    newCol.setParent(tableWithColRefs);
                    newCol.setType(EnumObjectType.COLUMN);
                    columns.add(newCol);
                }
                else if (tableWithColRefs.isCommonTableExpression())
                {
                    List<ETDatabaseColumnElement> nestedTableColumns = DMLAnalyzerUtil.getColumnsUsingCte(tableWithColRefs, realColumnName, catalogName);
                    resolvesToColumnReferencesOnly = true;
                    columns.addAll(nestedTableColumns);
                }
                
                // Not exclusive with the branches above: a database-link table gets this synthetic
                // column as well.
                if (RemoteObjectsCacheUtil.isDBLinkSchema(tableWithColRefs.getSchema()))
                {
                    resolvesToColumnReferencesOnly = true;
                    ETDatabaseColumnElement newCol = new ETDatabaseColumnElement();
                    newCol.setName(realColumnName);
                    newCol.setParent(tableWithColRefs);
                    newCol.setType(EnumObjectType.COLUMN);
                    columns.add(newCol);
                }
                // Reached for ordinary resolved tables, which are looked up by exact name across
                // all their resolutions at once.
                if (!resolvesToColumnReferencesOnly)
                {
                    // look up in ENGINE since this is not nested selectstatement, and just a regular reference
                    List<ETDatabaseColumnElement> cols = getLookupEngine().getColumns(getServerIdentifier(), tableWithColRefs.getResolutions(), realColumnName, ETStringMatcher.EqualsMatcher.getInstance());
                    columns.addAll(cols);
                }
            }
        }
        return columns;
    }

    /**
     * Offers schema names taken from the tables behind the expanded select list. A catalog on a
     * dialect without catalogs gives an empty list. A parent resolved to more than one object
     * offers the schema of each resolution passing the StartsWithMatcher test with
     * partialUserName; any other parent offers its own schema, only when it has no alias and
     * matches an element holding just partialCatalogName. Results are sorted and de-duplicated by
     * WITHOUT_ALIAS_COMPARATOR.
     */
    public List<ETDatabaseElement> getSchemasUsingSelectClause(String dbName, String partialCatalogName, String partialUserName)
    {
        if (partialCatalogName != null && !ETModelUtil.getInstance(getServerType(), getServerVersion()).hasCatalog())
        {
            return Collections.emptyList();
        }
        Set<ETDatabaseElement> unqualifiedSet = new TreeSet<ETDatabaseElement>(DMLAnalyzerUtil.WITHOUT_ALIAS_COMPARATOR);

        List<ETDatabaseColumnElement> columns = getColumnsUsingSelectClause(dbName);
        ETDatabaseElement objectWithUnqualifiedCatalog = new ETDatabaseElement();
        objectWithUnqualifiedCatalog.setCatalog(partialCatalogName);
        for (ETDatabaseColumnElement column : columns)
        {
            if (column.getParent() != null)
            {

                ETDatabaseElement table = column.getParent();
                // grab the resolution
                if (table.isResolved() && table.getResolutions().length > 1)
                {
                    // A parent with a single resolution does not reach this loop; it goes to the
                    // unqualified branch and is judged by its own written schema.
                    for (ETDatabaseElement tbl : table.getResolutions())
                    {
                        String schemaName = tbl.getSchema();
                        if (schemaName != null && ETStringMatcher.StartsWithMatcher.getInstance().matches(partialUserName, schemaName))
                        {
                            unqualifiedSet.add(createSchemaElement(tbl));
                        }
                    }
                }
                else
                {
                    // keep it as unqualified
                    TableInfoMatcher matcher = TableInfoMatcher.getSpecifiedInformationMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()), dbName);
                    if (matcher.matches(table, objectWithUnqualifiedCatalog))
                    {
                        String schemaName = table.getSchema();
                        if (schemaName != null && table.getAlias() == null)
                        {
                            if (ETStringMatcher.StartsWithMatcher.getInstance().matches(partialUserName, schemaName))
                            {
                                unqualifiedSet.add(createSchemaElement(table));
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<ETDatabaseElement>(unqualifiedSet);
    }

    /**
     * Builds a schema entry from a table: catalog and schema come from the table or its single
     * resolution, and the type is USER for Sybase and OS390, SCHEMA otherwise. The table stays
     * attached as the model.
     */
    private ETDatabaseElement createSchemaElement(ETDatabaseElement table)
    {
        ETDatabaseElement schemaFolderElement = new ETDatabaseElement();
        String catalog = extractCatalog(table);
        schemaFolderElement.setCatalog(catalog);
        schemaFolderElement.setName(extractSchema(table));
        schemaFolderElement.setType((getServerType() == EnumServerType.SYBASE || getServerType() == EnumServerType.OS390) ? EnumObjectType.USER : EnumObjectType.SCHEMA);
        schemaFolderElement.setModel(table);
        return schemaFolderElement;
    }

    /**
     * Offers schema names from the FROM tables in a catalog, or in defaultDBName when none is
     * given. Aliased tables and CTEs are skipped unless the dialect accepts qualified aliases or
     * the table is nested, and nested tables are kept only on Sybase. Resolved tables offer the
     * schema of each resolution that passes the catalog and delimiter tests; others offer their
     * own schema. Each name must start with partialUserName, ignoring case.
     */
    public List<ETDatabaseElement> getSchemasUsingFromClause(String dbName,
                                                             String partialUserName,
                                                             String defaultDBName
                                                            )
    {
        if (dbName != null && !ETModelUtil.getInstance(getServerType(), getServerVersion()).hasCatalog())
        {
            return Collections.emptyList();
        }
        ObjectIdentifier table = GenericFactory.eINSTANCE.createObjectIdentifier();
        table.setType_(EnumObjectType.TABLE);
        table.setCatalog(dbName);
        List<ETDatabaseElement> referencedTables = getTablesUsingFromClause(table, defaultDBName);
        if (referencedTables.isEmpty())
        {
            return Collections.emptyList();
        }
        Set<ETDatabaseElement> unqualifiedSet = new TreeSet<ETDatabaseElement>(DMLAnalyzerUtil.WITHOUT_ALIAS_COMPARATOR);
        for (ETDatabaseElement tbl : referencedTables)
        {
            // The empty branch lets a table passing these tests continue; any other is skipped.
            if ((tbl.getAlias() == null && !tbl.isCommonTableExpression())
                    || ETModelUtil.getInstance(getServerType(), getServerVersion()).acceptsQualifiedAlias()
                    || tbl.isNestedTable())
            {
            }
            else
            {
                // a schema name cannot be added when an alias is used
                continue;
            }
            if (tbl.isNestedTable() && (getServerType() != EnumServerType.SYBASE))
            {
                continue;
            }
            // On Sybase a nested table's schema must be in the schema path of defaultDBName.
            boolean nestedSybase = tbl.isNestedTable() && getServerType() == EnumServerType.SYBASE;
            if (!tbl.isCommonTableExpression() && tbl.isResolved() && tbl.getResolutions().length > 0)
            {
                for (ETDatabaseElement resolvedtbl : tbl.getResolutions())
                {
                    // if they specified partial catalog name check whether the table resolved is from that catalog
                    boolean checkCatalogName = dbName != null || resolvedtbl.getCatalog() == null || resolvedtbl.getCatalog().equalsIgnoreCase(defaultDBName);
                    // With no catalog given, a resolution is kept only when it has no catalog or
                    // its catalog equals defaultDBName ignoring case; a given catalog accepts
                    // every resolution.
                    if (checkCatalogName)
                    {
                        String schemaName = extractSchema(resolvedtbl);
                        // When the table's schema was delimited, the resolution's schema must
                        // equal it exactly.
                        boolean checkSchemaNameIsSpecified = !tbl.hasSchemaDelimiters() || schemaName == null || tbl.getSchema().equals(schemaName);
                        if (checkSchemaNameIsSpecified)
                        {
                            if (nestedSybase)
                            {
                                String[] schemaPath = getSchemaPath(defaultDBName);
                                // An empty schema path lets every schema through in this branch.
                                if (schemaPath.length != 0 && !ArrayUtils.contains(schemaPath, schemaName))
                                {
                                    continue;
                                }
                            }                            
                            if (SQLAssistUtils.stringStartsWithIgnoreCase(partialUserName, schemaName))
                            {
                                unqualifiedSet.add(createSchemaElement(resolvedtbl));
                            }
                        }
                    }
                }
            }
            else
            {
                String schemaName = extractSchema(tbl);
                if (nestedSybase)
                {
                    // Here an empty schema path lets no schema through, since contains then finds
                    // nothing.
                    if (!ArrayUtils.contains(getSchemaPath(defaultDBName), schemaName))
                    {
                        continue;
                    }
                }
                if (SQLAssistUtils.stringStartsWithIgnoreCase(partialUserName, schemaName))
                {
                    unqualifiedSet.add(createSchemaElement(tbl));
                }
            }
        }
        return new ArrayList<ETDatabaseElement>(unqualifiedSet);
    }

    /**
     * Returns the element's catalog, or the catalog of its only resolution, else null. SQL
     * Server and Sybase fall through to the default and give null for an aliased
     * element.
     */
    private String extractCatalog(ETDatabaseElement model)
    {
        switch (getServerType())
        {
            case SQLSERVER:
            case SYBASE:
            {
                if (model.getAlias() != null)
                {
                    return null; // catalog is not used when an alias is given
                }
            }
            // SQL Server and Sybase elements without an alias fall through here to the general
            // rule.
            default:
        }
        // A written catalog wins; without one, only an element with exactly one resolution borrows
        // that resolution's catalog, so two resolutions give null.
        if (null == model.getCatalog())
        {
            if (model.isResolved() && model.getResolutions().length == 1)
            {
                return model.getResolutions()[0].getCatalog();
            }
            return null;
        }
        return model.getCatalog();
    }

    /**
     * Like extractCatalog without the alias rule: a written schema wins, a single resolution lends
     * its schema, and none or several give null.
     */
    private String extractSchema(ETDatabaseElement model)
    {
        if (null == model.getSchema())
        {
            if (model.isResolved() && model.getResolutions().length == 1)
            {
                return model.getResolutions()[0].getSchema();
            }
            return null;
        }
        return model.getSchema();
    }

    /**
     * Offers catalog names from the parents of the expanded select-list columns, only those with
     * no alias and a written catalog. Names are compared and de-duplicated in lower case, so MyDb
     * and mydb give one entry, named as first seen; results keep first-seen order. Each entry's
     * model is the table's own parent element.
     */
    public List<ETDatabaseElement> getCatalogsUsingSelectClause(String dbName, String partialName)
    {
        if (!ETModelUtil.getInstance(getServerType(), getServerVersion()).hasCatalog())
        {
            return Collections.emptyList();
        }

        List<ETDatabaseElement> results = new LinkedList<ETDatabaseElement>();
        List<ETDatabaseColumnElement> columns = getColumnsUsingSelectClause(dbName);
        Set<String> catalogs = new TreeSet<String>();
        for (ETDatabaseColumnElement column : columns)
        {
            ETDatabaseElement table = column.getParent();
            if (table != null
                    && table.getAlias() == null
                    && table.getCatalog() != null)
            {
                String cat = table.getCatalog().toLowerCase();
                // The partial name is lowercased too, and a null partial is passed as null to the
                // matcher.
                if (cat != null && ETStringMatcher.StartsWithMatcher.getInstance().matches((partialName == null) ? null : partialName.toLowerCase(), cat.toLowerCase()))
                {
                    if (catalogs.add(cat))
                    {
                        ETDatabaseElement dbModelElement = new ETDatabaseElement();
                        dbModelElement.setType(EnumObjectType.DATABASE);
                        dbModelElement.setName(table.getCatalog());
                        dbModelElement.setModel(table.getParent());
                        results.add(dbModelElement);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Offers catalogs from all referenced tables after resolving them with a fresh resolver for
     * dbName that gets no schema path. Nested tables without alias are skipped except on Sybase. A
     * table resolved to several objects is judged per resolution, anything else as a whole; on
     * Sybase a nested table must be in dbName and its schema path, and other tables need a catalog
     * starting with partialName. Results are DATABASE elements, sorted and de-duplicated by
     * WITHOUT_ALIAS_COMPARATOR.
     */
    public List<ETDatabaseElement> getCatalogsUsingFromClause(String partialName, String dbName)
    {
        if (!ETModelUtil.getInstance(getServerType(), getServerVersion()).hasCatalog())
        {
            return Collections.emptyList();
        }
        List<ETDatabaseElement> tables = getReferencedTables(null, null);
        if (null == tables || tables.isEmpty())
        {
            return Collections.emptyList();
        }

        // The array holds the same element objects as the list, so the resolver works on those
        // elements.
        ETDatabaseElement[] tablesArray = tables.toArray(new ETDatabaseElement[tables.size()]);
        new ObjectResolver(getLookupEngine(), getServerIdentifier(), dbName).resolveToDatabaseElement(tablesArray);
        List<ETDatabaseElement> resolvedTables = new ArrayList<ETDatabaseElement>(tablesArray.length);
        for (ETDatabaseElement etde : tablesArray)
        {
            if (etde.isNestedTable() && etde.getAlias() == null && getServerType() != EnumServerType.SYBASE)
            {
                continue;
            }
            boolean nestedSybase =  etde.isNestedTable() && getServerType() == EnumServerType.SYBASE;

            if (!etde.isCommonTableExpression() && etde.isResolved() && etde.getResolutions().length > 1)
            {
                for (ETDatabaseElement res : etde.getResolutions())
                {
                    if (nestedSybase)
                    {
                        // Nested Sybase resolutions skip the partialName test; they must be in
                        // dbName and, when the path is non-empty, in one of its schemas.
                        if (res.getCatalog() == null || !res.getCatalog().equalsIgnoreCase(dbName))
                        {
                            continue;
                        }
                        String[] schemaPath = getSchemaPath(dbName);
                        String schemaName = extractSchema(res);
                        if (schemaPath.length != 0 && !ArrayUtils.contains(schemaPath, schemaName))
                        {
                            continue;
                        }
                        resolvedTables.add(res);
                    }
                    else
                    {
                        // Each resolution takes the table's alias, changed in place, so
                        // extractCatalog applies the SQL Server and Sybase alias rule to it.
                        res.setAlias(etde.getAlias());
                        String catalog = extractCatalog(res);
                        if (catalog != null)
                        {
                            if (SQLAssistUtils.stringStartsWithIgnoreCase(partialName, catalog))
                            {
                                resolvedTables.add(res);
                            }
                        }
                    }
                }
            }
            else
            {
                if (nestedSybase)
                {
                    // needs to match db
                    if (etde.getCatalog() == null || !etde.getCatalog().equalsIgnoreCase(dbName))
                    {
                        continue;
                    }
                    // need to match catalog and schema
                    String[] schemaPath = getSchemaPath(dbName);
                    String schemaName = extractSchema(etde);
                    if (schemaPath.length != 0 && !ArrayUtils.contains(schemaPath, schemaName))
                    {
                        continue;
                    }
                    resolvedTables.add(etde);
                }
                else
                {
                    // A table with one resolution and no written catalog borrows that resolution's
                    // catalog through extractCatalog.
                    String catalog = extractCatalog(etde);
                    if (!nestedSybase || catalog == null || (catalog.equalsIgnoreCase(dbName)))
                    {
                        if (catalog != null)
                        {
                            if (SQLAssistUtils.stringStartsWithIgnoreCase(partialName, catalog))
                            {
                                resolvedTables.add(etde);
                            }
                        }
                    }
                }
            }
        }
        if (resolvedTables.isEmpty())
        {
            return Collections.emptyList();
        }
        Set<ETDatabaseElement> unqualifiedElements = new TreeSet<ETDatabaseElement>(DMLAnalyzerUtil.WITHOUT_ALIAS_COMPARATOR);
        for (ETDatabaseElement etde : resolvedTables)
        {
            ETDatabaseElement dbModelElement = new ETDatabaseElement();
            dbModelElement.setType(EnumObjectType.DATABASE);
            // A written catalog names the entry; otherwise extractCatalog supplies it.
            dbModelElement.setName(etde.getCatalog() == null ? extractCatalog(etde) : etde.getCatalog());
            dbModelElement.setModel(etde);
            unqualifiedElements.add(dbModelElement);
        }
        return new ArrayList<ETDatabaseElement>(unqualifiedElements);
    }

    /**
     * Goes through getReferencedColumnAliases, so it also rewires the aliased columns' parents.
     */
    public Collection<ETDatabaseColumnElement> getSelectListAliases(String partialAliasPrefix)
    {
        return getReferencedColumnAliases(partialAliasPrefix);
    }

    /**
     * Collects the columns of every CTE named exactly name, through
     * DMLAnalyzerUtil.getColumnsUsingCte for each; a null columnName is passed on as is.
     */
    public List<ETDatabaseColumnElement> getColumnsUsingCommonTableExpressionTableName(String name, String columnName, String dbName)
    {
        ETDatabaseElement dbElement = new ETDatabaseElement();
        dbElement.setName(name);
        List<ETDatabaseElement> ctes = getCommonTableExpressions(dbElement, TableInfoMatcher.getEqualsMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion())));
        List<ETDatabaseColumnElement> columns = new ArrayList<ETDatabaseColumnElement>();
        for (ETDatabaseElement el : ctes)
        {
            columns.addAll(DMLAnalyzerUtil.getColumnsUsingCte(el, columnName, dbName));
        }
        return columns;
    }

    /**
     * Finds CTEs named exactly cteName, then asks each CTE's own analyzer for the columns behind
     * selectListAlias among its FROM tables for the identifier.
     */
    public List<ETDatabaseColumnElement> getColumnsUsingCommonTableExpressionFromClauseAndAlias(ObjectIdentifier table, String cteName, String selectListAlias, String catalogName)
    {
        List<ETDatabaseColumnElement> columnList = new ArrayList<ETDatabaseColumnElement>(1);
        ETDatabaseElement el = new ETDatabaseElement();
        el.setName(cteName);
        TableInfoMatcher matcher = TableInfoMatcher.getEqualsMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()));
        List<ETDatabaseElement> ctes = getCommonTableExpressions(el, matcher);
        // The same element is renamed to the identifier's table name for the per-CTE matching
        // below.
        el.setName(table.getName());
        for (ETDatabaseElement cte : ctes)
        {
            List<ETDatabaseColumnElement> subColumns = new ArrayList<ETDatabaseColumnElement>();
            SQLStatementAnalyzer analyzer = (SQLStatementAnalyzer) cte.getAnalyzer();
            analyzer.getReferencedTables(el, matcher).addAll(analyzer.getExternalTableReferences(el, matcher));
            subColumns.addAll(analyzer.getColumnsUsingAliasAndFromClause(table, catalogName, selectListAlias));
            columnList.addAll(subColumns);
        }
        return columnList;
    }

    /**
     * Returns the token's text without delimiters; a null token gives null, and with no
     * ETModelUtil for the server the raw value is returned.
     */
    public String getTokenText(ITokenDescriptor token)
    {
        if (null == token)
        {
            return null;
        }
        ETModelUtil util = ETModelUtil.getInstance(getServerType(), getServerVersion());
        if (util == null)
        {
            return token.getValue();
        }
        return util.stripDelimiters(token, token.getValue());
    }

    /**
     * Resolves the FROM tables with the schema path for dbName and returns the same list object; a
     * null list is returned as null.
     */
    public List<ETDatabaseElement> getResolvedReferencedTablesInFromClause(String dbName)
    {
        ObjectResolver resolver = new ObjectResolver(getLookupEngine(), getServerIdentifier(), dbName);
        resolver.setSchemaPath(getSchemaPath(dbName));
        if (referencedTables != null)
        {
            resolver.resolveToDatabaseElement(referencedTables);
        }
        return referencedTables;
    }

    public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName name, String dbName)
    {
        // Resolves in list scope.
        return getColumnResolutions(name, dbName, true);
    }

    public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName name, String dbName, boolean scopeList)
    {
        // Uses the specified-information matcher for dbName.
        return getColumnResolutions(name, scopeList, dbName, TableInfoMatcher.getSpecifiedInformationMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()), dbName));
    }

    /**
     * Resolves a column reference to the table columns it can mean. With no schema written it
     * first finds the FROM table named by the qualifier, works out the name to compare parents
     * against, and may switch to a nested select's analyzer, another catalog, or a synonym's
     * catalog. Columns are then fetched with the specified-information matcher; when none are
     * found the select-list aliases starting with the column name are returned, otherwise a
     * qualified reference keeps only columns whose parent matches or can be re-parented to a
     * synonym.
     */
    public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName name,
                                                              boolean scopeList,
                                                              String dbName,
                                                              TableInfoMatcher matcher)
    {
        ETModelUtil modelUtil = ETModelUtil.getInstance(getServerType(), getServerVersion());
        String tableName = null;
        List<ETDatabaseElement> synonyms = null;
        if (name.hasTable())
        {
            tableName = modelUtil.stripDelimiters(name.getTable());
        }

        String schemaName = null;
        if (name.hasSchema())
        {
            schemaName = modelUtil.stripDelimiters(name.getSchema());
        }

        String catalogName = null;
        if (name.hasCatalog())
        {
            catalogName = modelUtil.stripDelimiters(name.getCatalog());
        }

        // Each qualifier part is stripped of delimiters and left null when absent.
        ObjectIdentifier table = GenericFactory.eINSTANCE.createObjectIdentifier();
        table.setType_(EnumObjectType.TABLE);
        table.setName(tableName);
        table.setSchema(schemaName);
        table.setCatalog(catalogName);

        SQLStatementAnalyzer analyzer = this;
        String realTableName = null;
        boolean aliasUsed = false;
        String realColName = modelUtil.stripDelimiters(name.getName());
        if (schemaName == null)
        {
            // try to resolve the table using parent or thru statement
            List<ETDatabaseElement> referencedTables = getReferencedTables(new ETDatabaseElement(table), matcher);
            // With no match, or a qualified reference matching more than one FROM table, there is
            // nothing to resolve; an unqualified reference may match many.
            if (referencedTables == null || referencedTables.size() == 0
                    || tableName != null && referencedTables.size() != 1)
            {
                return Collections.emptyList();
            }
            if (tableName != null)
            {
                ETDatabaseElement foundTable = referencedTables.get(0);
                // An unresolved non-nested table is compared by alias when the qualifier equals
                // it, otherwise by its name, uppercased unless delimited. For an unresolved FROM
                // emp e with qualifier e, realTableName becomes e and aliasUsed is set.
                if (!foundTable.isResolved() || foundTable.getResolutions().length <= 0)
                {
                    if (!foundTable.isNestedTable())
                    {
                        if (foundTable.getAlias() != null && tableName.equalsIgnoreCase(foundTable.getAlias()))
                        {
                            realTableName = foundTable.getAlias();
                            aliasUsed = true;
                        }
                        else
                        {

                            realTableName = foundTable.hasTableOrAliasDelimiters() ? foundTable.getName() : foundTable.getName().toUpperCase();
                        }
                    }
                }
                else if (!foundTable.isNestedTable() || scopeList)
                {
                    // A nested select, or a table in a database-link schema, gives one synthetic
                    // column with the stripped column name and no lookup.
                    if(foundTable.isNestedTable())
                    {
                        List<ETDatabaseColumnElement> results = new LinkedList<ETDatabaseColumnElement>();
                        ETDatabaseColumnElement column = new ETDatabaseColumnElement();
                        column.setName(realColName);
                        column.setPosition(0);
                        column.setType(EnumObjectType.COLUMN);
                        column.setParent(foundTable);
                        results.add(column);
                        return results;
                    }
                    else if ( RemoteObjectsCacheUtil.isDBLinkSchema(foundTable.getSchema()))
                    {
                        List<ETDatabaseColumnElement> results = new LinkedList<ETDatabaseColumnElement>();
                        ETDatabaseColumnElement column = new ETDatabaseColumnElement();
                        column.setName(realColName);
                        column.setPosition(0);
                        column.setType(EnumObjectType.COLUMN);
                        column.setParent(foundTable);
                        results.add(column);
                        return results;
                    }
                    
                    // The compare name keeps its case when delimited or on SQL Server and is
                    // uppercased otherwise; a resolution whose name equals it exactly becomes the
                    // identifier's name.
                    realTableName = foundTable.hasTableOrAliasDelimiters() || getServerType().equals(EnumServerType.SQLSERVER) ? foundTable.getName() : foundTable.getName() != null ? foundTable.getName().toUpperCase() : foundTable.getName() ; 
                    for (ETDatabaseElement resolved : foundTable.getResolutions())
                    {
                        if (foundTable.getAlias() != null && tableName.equalsIgnoreCase(foundTable.getAlias()))
                        {
                            realTableName = foundTable.getAlias();
                            aliasUsed = true;
                        }
                        if (realTableName.equals(resolved.getName()))
                        {
                            table.setName(resolved.getName());
                            break;
                        }
                    }
                }
                else
                {

                    // Outside list scope the column is looked up inside the nested select: its
                    // analyzer is used with no table name.
                    analyzer = (SQLStatementAnalyzer) foundTable.getAnalyzer();
                    table.setName(null);
                }
                // An aliased table from another catalog switches dbName and rebuilds the matcher
                // for that catalog.
                if (aliasUsed && dbName != null && foundTable.getCatalog() != null)
                {
                    if (!dbName.equalsIgnoreCase(foundTable.getCatalog()))
                    {
                        dbName = foundTable.getCatalog();
                        matcher = TableInfoMatcher.getSpecifiedInformationMatcher(modelUtil, dbName);
                    }
                }
            }
            // Synonyms are looked up for the first matched table in its own schema; a synonym in
            // another catalog moves dbName there, and without synonyms the identifier copies the
            // table's schema and catalog.
            if (!aliasUsed || modelUtil.acceptsQualifiedAlias())
            {
                ETDatabaseElement foundTable = referencedTables.get(0);
                if (StringUtils.isNotEmpty(foundTable.getName()))
                {
                    List<String> scope = new ArrayList<String>();
                    scope.add(foundTable.getSchema());
                    synonyms = getLookupEngine().getSynonyms(getServerIdentifier(), foundTable.getCatalog(), foundTable.getName(), scope);
                }
                if (synonyms != null && !synonyms.isEmpty())
                {
                    if (synonyms.get(0).getCatalog() != null && !synonyms.get(0).getCatalog().equalsIgnoreCase(dbName))
                    {
                        dbName = synonyms.get(0).getCatalog();
                    }
                }
                else
                {
                    table.setSchema(foundTable.getSchema());
                    table.setCatalog(foundTable.getCatalog());
                }
            }
        }
        // scopeList is passed as the nested placeholder flag, so in list scope a nested table
        // yields a synthetic column.
        List<ETDatabaseColumnElement> colList = analyzer.getColumnsFromReferencedTables(table, realColName, dbName, ETStringMatcher.SpecifiedInfoMatcher.getInstance(), scopeList, matcher);

        List<ETDatabaseColumnElement> refinedList = null;

        if (colList.isEmpty())
        {
            // getSelectListAliases matches by prefix, so a column name TOT also returns the alias
            // TOTAL.
            refinedList = new LinkedList<ETDatabaseColumnElement>(analyzer.getSelectListAliases(realColName));
        }
        else
        {
            refinedList = new ArrayList<ETDatabaseColumnElement>();
            // Only a qualified reference filters: a column is kept when its parent's alias, if the
            // alias was used, or else its name equals realTableName ignoring case; a column whose
            // parent has no such name is dropped. On dialects allowing synonyms as tables, a
            // non-matching column is re-parented to the synonym when the synonym's name matches.
            if (realTableName != null)
            {
                //remove false match nested column, where column name is table name
                for (ETDatabaseColumnElement col : colList)
                {
                    ETDatabaseElement synonymTable = null;

                    if (synonyms != null && !synonyms.isEmpty())
                    {
                        synonymTable = synonyms.get(0);
                    }
                    ETDatabaseElement origColParent = col.getParent(); // test with original parent chain pre-resolution
                    String parentTable = origColParent.getAlias() != null && aliasUsed ? origColParent.getAlias() : origColParent.getName();
                    boolean sybaseAliasCheckExceptionCondition = getServerType().equals(EnumServerType.SYBASE);
                    if (parentTable != null)
                    {
                        if ((sybaseAliasCheckExceptionCondition && parentTable.equals(realTableName)) || parentTable.equalsIgnoreCase(realTableName))
                        {
                            refinedList.add(col);
                            continue;
                        }
                        if (synonymTable != null && canUseSynonymsAsTables(getServerType(), getServerVersion()))
                        {
                            if (synonymTable.getName().equalsIgnoreCase(realTableName))
                            {
                                col.setParent(synonymTable);
                                refinedList.add(col);
                            }
                        }
                    }
                }
            }
            else
            {
                refinedList = colList;
            }
        }
        return refinedList;
    }

    /**
     * Oracle at any version, SQL Server from major version 9, and OS390; && binds tighter than ||,
     * so the version test applies only to SQL Server.
     */
    private boolean canUseSynonymsAsTables(EnumServerType serverType, ServerVersion serverVersion)
    {
        return serverType.equals(EnumServerType.ORACLE)
                || serverType.equals(EnumServerType.SQLSERVER) && serverVersion.getMajor() >= 9
                || serverType.equals(EnumServerType.OS390);
    }

    /**
     * Parent of the first resolution in list scope, or null when nothing resolves.
     */
    public ETDatabaseElement getColumnParentIncludingNestedTables(IColumnName name, String dbName)
    {
        List<ETDatabaseColumnElement> colList = getColumnResolutions(name, dbName, true);
        return colList.isEmpty() ? null : colList.get(0).getParent();
    }

    public ETDatabaseElement getReferencedTable(ISQLFragment node,
                                                String dbName
                                               )
    {
        return getReferencedTable(node, dbName, TableInfoMatcher.getSpecifiedInformationMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()), dbName));
    }

    /**
     * Only an expression fragment that owns at most one fragment and contains a column name is
     * resolved; anything else gives null.
     */
    public ETDatabaseElement getReferencedTable(ISQLFragment node,
                                                String dbName,
                                                TableInfoMatcher matcher
                                               )
    {
        if (node.getType() != EnumFragmentType.EXPRESSION)
        {
            return null;
        }
        if (node.getOwnedFragments().length > 1)
        {
            return null;
        }
        IColumnName name = (IColumnName) node.getFragment(EnumFragmentType.COLUMNNAME);
        if (name == null)
        {
            return null;
        }
        return getColumnParent(name, dbName, matcher);
    }

    public ETDatabaseElement getColumnParent(IColumnName name,
                                             String dbName
                                            )
    {
        return getColumnParent(name, dbName, TableInfoMatcher.getSpecifiedInformationMatcher(ETModelUtil.getInstance(getServerType(), getServerVersion()), dbName));
    }

    /**
     * Parent of the first resolved column, always in list scope, so a nested select can be the
     * answer.
     */
    public ETDatabaseElement getColumnParent(IColumnName name,
                                             String dbName,
                                             TableInfoMatcher matcher
                                            )
    {
        List<ETDatabaseColumnElement> results = getColumnResolutions(name, true, dbName, matcher);
        if (results.isEmpty())
        {
            return null;
        }
        return results.get(0).getParent();
    }

    /**
     * True only for an identifier naming a catalog on a dialect without catalogs; a null
     * identifier gives false.
     */
    private boolean isWrongTable(ObjectIdentifier table)
    {
        boolean isWrong = false;

        if (table != null && table.getCatalog() != null && !ETModelUtil.getInstance(getServerType(), getServerVersion()).hasCatalog())
        {
            isWrong = true;
        }
        return isWrong;
    }
}
