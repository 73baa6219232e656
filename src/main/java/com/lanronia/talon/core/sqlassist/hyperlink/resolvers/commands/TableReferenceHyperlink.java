/*
 * Resolves a table reference in a parsed SQL statement to the database objects it names, and
 * returns them as hyperlinks. resolveHyperlink splits the catalog, schema and table tokens from
 * getIdentifierTokens and, on MySQL, swaps an alias for the real table name found in the enclosing
 * delete statement's where-from or using clause. It then asks the analyzer for matching tables. On
 * InterBase or Firebird, an empty result inside a select's FROM clause falls back to a procedure
 * lookup. Each found element that names a common table expression is replaced by the tables that
 * expression reads, with repeats removed, and the list is converted to hyperlinks. Nested table
 * references are refused earlier by getHyperlinkResolver.
 */
package com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.commands.ifaces.dml.IDeleteUsingClause;
import com.lanronia.sql.model.commands.ifaces.dml.IFromClause;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.analyzers.framework.DMLAnalyzerUtil;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.BaseHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.HyperlinkElementUtil;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TableReferenceHyperlink extends BaseHyperlinkResolver {
    
    @Override
    public IHyperlinkResolver getHyperlinkResolver() throws SQLAssistException {
        ITableReference fromTableRef = (ITableReference) fFragment;
        
        // A nested table reference gets no link, so NoHyperlinkException is thrown before the base
        // class lookup runs.
        if (fromTableRef.isNestedTable()) {
            // should return no hyperlink
            throw new NoHyperlinkException();
        }
        return super.getHyperlinkResolver();
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public Collection<SQLObjectHyperlink> resolveHyperlink() throws SQLAssistException {
        
        calculateRegion();
        ITokenDescriptor tableNameToken;
        final ITokenDescriptor schemaNameToken;
        final ITokenDescriptor catalogNameToken;
        List result;

        ITokenDescriptor[] preceedingTokens = getIdentifierTokens();
        // Dots are dropped so only name parts remain; for example, the tokens for cat . sch . tbl
        // become the three tokens cat, sch and tbl.
        preceedingTokens = fUtil.filterDots(preceedingTokens);

        // at least one token other than dots is required
        if (null == preceedingTokens || 0 == preceedingTokens.length) {
            throw new SQLAssistRuntimeException("preceeding tokens does not contain anything other than dots");
        }

        // Parts are read left to right: one part is a table, two are schema.table and three are
        // catalog.schema.table. For example, [sales, orders] gives schema sales and table orders.
        // Any other count returns null rather than an empty collection.
        switch (preceedingTokens.length) {
        case 1: {
            tableNameToken = preceedingTokens[0];
            schemaNameToken = null;
            catalogNameToken = null;
            break;
        }
        case 2: {
            schemaNameToken = preceedingTokens[0];
            tableNameToken = preceedingTokens[1];
            catalogNameToken = null;
            break;
        }
        case 3: {
            catalogNameToken = preceedingTokens[0];
            schemaNameToken = preceedingTokens[1];
            tableNameToken = preceedingTokens[2];
            break;
        }
        default: {
            return null;
        }
        }

        final String defaultCatalog = getCurrentCatalog();
        // A catalog written in the statement overrides the current catalog when picking the schema
        // path, but defaultCatalog is still the value passed to getTables and to the conversion.
        final String selectedCatalog = (null == catalogNameToken) ? defaultCatalog : catalogNameToken.getValue();
        final String[] catalogSchemaPath = getSQLAssistProvider().getSchemaPath(selectedCatalog);

        String searchSchema = null;

        if (null != catalogSchemaPath) {
            // The first schema-path entry becomes the search schema handed to the conversion; a
            // null or empty path leaves it null.
            searchSchema = (0 < catalogSchemaPath.length) ? catalogSchemaPath[0] : null;
        }

        /*
         * the following block of code is specifically used to make the
         * HyperLinking work for the Delete Statements in MySql database.
         * 
         * If the from table reference in the Delete statement does not match
         * any of the tables in the normal FromClause, then it has to resolve to
         * the deleteUsingClause, if present.
         */
        if (fAnalyzer.getServerType() == EnumServerType.MYSQL) {
            IFromClause fClause = getWhereFromClause();
            if (fClause != null) {
                ITableReference[] tableRefs = ((IFromClause) fClause.getFragment(EnumFragmentType.FROMCLAUSE))
                        .getTablesReferences();
                // If the written name equals an alias in the where-from clause, it is replaced by
                // that reference's real table name token.
                tableNameToken = getTableToken(tableNameToken, tableRefs);
            }

            IDeleteUsingClause deleteUsingClause = getUsingClause();
            if (deleteUsingClause != null) {
                ITableReference[] tableRefs = deleteUsingClause.getTablesReferences();
                // The using clause is checked with the possibly already swapped token, so a match
                // here replaces it again.
                tableNameToken = getTableToken(tableNameToken, tableRefs);
            }
        }
        final ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setType_(EnumObjectType.TABLE);
        id.setName(getTokenText(tableNameToken));
        // use a fallback to the current schema
        id.setSchema((null != schemaNameToken) ? getTokenText(schemaNameToken) : getSchemaFromParent());
        // With no catalog written, catalogNameToken is null here and is passed as such to
        // getTokenText.
        id.setCatalog(getTokenText(catalogNameToken));

        result = fAnalyzer.getTables(id, defaultCatalog, true);

        if ((fAnalyzer.getServerType() == EnumServerType.INTERBASE || fAnalyzer.getServerType() == EnumServerType.FIREBIRD)) {
            ISQLFragment from = FragmentUtils.getAncestorFragment(preceedingTokens[0].getParentFragment(),
                    IFromClause.class, true);
            ISQLFragment select = FragmentUtils.getAncestorFragment(preceedingTokens[0].getParentFragment(),
                    ISelectStatement.class, true);

            // Only when no table matched and the reference sits inside both a FROM clause and a
            // SELECT statement is the name retried as a procedure, matching the routine token that
            // getIdentifierTokens can pick for these servers.
            if (result.isEmpty() && from != null && select != null) {
                List<EnumObjectType> routineTypes = new ArrayList<EnumObjectType>();
                routineTypes.add(EnumObjectType.PROCEDURE);
                // Only the bare name is used for the procedure lookup; schema and catalog are
                // passed as null.
                result = fAnalyzer.getRoutines(id.getName(), null, null, routineTypes);
            }
        }

        final List fixed = new ArrayList(result.size());
        for (final ETDatabaseElement obj : (List<ETDatabaseElement>) result) {
            List<ETDatabaseElement> tableRefs = extractTableRefsFromCte(fAnalyzer, obj);
            // An empty list means the element is not a common table expression, or one that reads
            // no tables, so the element itself is kept. For example, a CTE c over t1 and t2 is
            // replaced by t1 and t2.
            if (tableRefs.isEmpty()) {
                fixed.add(obj);
            } else {
                fixed.addAll(tableRefs);
            }
        }
        return HyperlinkElementUtil.convertResolvedElements(fixed,
                getSQLAssistProvider().getNativeDatasource(), defaultCatalog, searchSchema, getStartPos(), getEndPos());
    }

    /**
     * Returns the WHEREFROMCLAUSE child of the delete statement that encloses the FROM clause
     * around this fragment, or null when either ancestor is absent.
     */
    private IFromClause getWhereFromClause() {
        ISQLFragment fromClause = FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.FROMCLAUSE, false);
        if (fromClause != null) {
            ISQLFragment deleteStatement = FragmentUtils.getAncestorFragment(fromClause,
                    EnumFragmentType.DELETESTATEMENT, true);

            if (deleteStatement == null)
                return null;

            return (IFromClause) deleteStatement.getFragment(EnumFragmentType.WHEREFROMCLAUSE);
        }
        return null;
    }

    /**
     * Same ancestor walk as getWhereFromClause, but returns the delete statement's
     * DELETEUSINGCLAUSE child, or null.
     */
    private IDeleteUsingClause getUsingClause() {
        ISQLFragment fromClause = FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.FROMCLAUSE, false);
        if (fromClause != null) {
            ISQLFragment deleteStatement = FragmentUtils.getAncestorFragment(fromClause,
                    EnumFragmentType.DELETESTATEMENT, true);

            if (deleteStatement == null)
                return null;

            return (IDeleteUsingClause) deleteStatement.getFragment(EnumFragmentType.DELETEUSINGCLAUSE);
        }
        return null;
    }

    /**
     * Compares each alias with the token, with delimiters stripped and case ignored, and the first
     * match wins. For example, the token O matches alias o of orders o and yields the orders
     * token. With no match, the token passed in is returned unchanged.
     */
    private ITokenDescriptor getTableToken(ITokenDescriptor tableNameToken, ITableReference[] tableRefs) {
        for (ITableReference tableRef : tableRefs) {
            ITokenDescriptor alias = tableRef.getAlias();
            if (alias != null
                    && DMLAnalyzerUtil.stripDelimiters(getTokenText(alias)).equalsIgnoreCase(
                            DMLAnalyzerUtil.stripDelimiters(tableNameToken.getValue()))) {
                tableNameToken = tableRef.getTableName();
                break;
            }
        }
        return tableNameToken;
    }

    private static List<ETDatabaseElement> extractTableRefsFromCte(SQLStatementAnalyzer analyzer,
                                                                   ETDatabaseElement databaseElement) {
        final List<ETDatabaseElement> results = new ArrayList<ETDatabaseElement>();
        // Uses one equality matcher, built for the analyzer's server type and version, both to
        // find CTEs and to collect the tables they reference.
        final TableInfoMatcher matcher = TableInfoMatcher.getEqualsMatcher(ETModelUtil.getInstance(
                analyzer.getServerType(), analyzer.getServerVersion()));
        // The loop runs once per CTE definition that matches the element; for a plain table there
        // are none and the method returns an empty list.
        for (final ETDatabaseElement cte : analyzer.getCommonTableExpressions(databaseElement, matcher)) {
            final SQLStatementAnalyzer cteAnalyzer = (SQLStatementAnalyzer) cte.getAnalyzer();
            final List<ETDatabaseElement> tables = cteAnalyzer.getReferencedTables(null, matcher);
            if (!tables.isEmpty()) {
                for (final ETDatabaseElement table : tables) {
                    // is not a CTE
                    final List<ETDatabaseElement> ctes = analyzer.getCommonTableExpressions(table, matcher);
                    // A referenced table that is not itself a CTE is a final result. A referenced
                    // CTE is expanded recursively in turn.
                    if (ctes.isEmpty()) {
                        results.add(table);
                    } else {
                        // Skipping the element being expanded keeps a CTE that refers to itself
                        // from recursing without end.
                        if (!table.equals(databaseElement)) {
                            results.addAll(extractTableRefsFromCte(analyzer, table));
                        }
                    }
                }
            }
        }

        return removeDuplicates(results);

    }

    private static List<ETDatabaseElement> removeDuplicates(List<ETDatabaseElement> results) {
        // The TreeSet keeps the first of any elements the comparator calls equal, since later
        // equal ones are not added. The returned list is sorted by name, then schema, then
        // catalog. For example, ORDERS/dbo and orders/DBO collapse into one entry.
        Set<ETDatabaseElement> dupsRemovedSet = new TreeSet<ETDatabaseElement>(new Comparator<ETDatabaseElement>() {

            private final Comparator<String> order = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

            public int compare(ETDatabaseElement obj1, ETDatabaseElement obj2) {
                // Two elements count as the same when name, schema and catalog each are both null
                // or are equal ignoring case. Others are ordered by name, schema and catalog, null
                // first, so the set finds a repeat wherever it sits in the tree.
                int result = order.compare(obj1.getName(), obj2.getName());
                if (result == 0) {
                    result = order.compare(obj1.getSchema(), obj2.getSchema());
                }
                if (result == 0) {
                    result = order.compare(obj1.getCatalog(), obj2.getCatalog());
                }
                return result;
            }
        });

        dupsRemovedSet.addAll(results);
        return new ArrayList<ETDatabaseElement>(dupsRemovedSet);
    }

    @Override
    public ITokenDescriptor[] getIdentifierTokens() {
        ITableReference tableRef = (ITableReference) fFragment;
        ITokenDescriptor[] identTokens = new ITokenDescriptor[3];
        // On InterBase or Firebird, a reference with no table name takes the first ROUTINE-typed
        // token as its name; if there is none, slot 2 stays null.
        if ((getServerType().equals(EnumServerType.INTERBASE) || getServerType().equals(EnumServerType.FIREBIRD))
                && tableRef.getTableName() == null) {
            // a procedure used as a table has a routine token instead of a table name
            List<ITokenDescriptor> tokenList = tableRef.getTokens();
            for (ITokenDescriptor token : tokenList) {
                if (token.getTokenType() != null && token.getTokenType().equals(EnumSQLTypes.ROUTINE)) {
                    identTokens[2] = token;
                    break;
                }
            }
        } else {
            identTokens[2] = tableRef.getTableName();
        }
        identTokens[1] = tableRef.getSchema();
        identTokens[0] = tableRef.getCatalog();

        return fUtil.getIdentifierTokens(tableRef, identTokens);
    }
    
    @Override
    public EnumObjectType getObjectType() {
        // Always reports TABLE, including references that were resolved as procedures.
        return EnumObjectType.TABLE;
    }
}
