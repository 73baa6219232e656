/*
 * Resolves a column reference into hyperlinks to matching database columns and, for some dotted
 * forms, to functions or package functions. resolveHyperlink first rejects names that are only
 * empty brackets or quotes. It then strips the dots from the identifier tokens and chooses a
 * lookup by the number of name parts, from one to four. Column matches and function matches are
 * converted separately, using the same start and end positions, and merged into one result. For
 * unqualified and table-qualified names, getColumnElements picks the analyzer query based on
 * whether the fragment sits inside a common table expression or the statement references any
 * tables.
 */
package com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.ICommonTableExpression;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.BaseHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.HyperlinkElementUtil;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.util.PlaceHolderTokenDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * {@link IColumnName} - hyperlink builder.
 */
public class ColumnNameHyperlink extends BaseHyperlinkResolver {

    /**
     * Matches text that is only an empty pair of square brackets, with optional whitespace around
     * or inside, such as "[ ]" or " []".
     */
    private static final Pattern EMPTY_SQUARE_BRACKETS = Pattern.compile("^\\s*\\[\\s*\\]\\s*$");
    /**
     * Matches text that is only an empty pair of double quotes, with optional whitespace, such as
     * "\"\"" or " \" \" ".
     */
    private static final Pattern EMPTY_QUOTES = Pattern.compile("^\\s*\"\\s*\"\\s*$");

    @Override
    public Collection<SQLObjectHyperlink> resolveHyperlink() throws SQLAssistException {
        Collection<ETDatabaseColumnElement> elements = null;
        // Stays null in the four-part case, and the null check before conversion relies on that,
        // so only columns are returned there.
        Collection functions = null;
        Collection packageFunctions = null;

        calculateRegion();

        String sql = ((IColumnName) fFragment).getSQL();

        // The whole SQL text of the fragment is tested. "[]" ends with NoHyperlinkException, while
        // a name with only dots fails below with a runtime exception instead.
        if (EMPTY_SQUARE_BRACKETS.matcher(sql).matches() || EMPTY_QUOTES.matcher(sql).matches()) {
            // If the string looks like a symbol, quit the proposal process...
            throw new NoHyperlinkException();
        }

        // With the dots removed, the length is the number of name parts, so "s.t.c" gives three
        // tokens and selects case 3.
        ITokenDescriptor[] tokens = fUtil.filterDots(getIdentifierTokens());
        if ((null == tokens) || tokens.length == 0) {
            // This is most likely a one column without a name (as in an expression for example)
            // which should not be considered a valid hyperlink target
            throw new SQLAssistRuntimeException(
                    "preceeding tokens does not contain anything other than dots");
        }

        ITokenDescriptor column = null;
        ITokenDescriptor table = null;
        ITokenDescriptor schema = null;
        ITokenDescriptor catalog = null;

        switch (tokens.length) {
        case 1:
            // Format: <Column>
            column = tokens[0];
            // No qualifier, so the table name passed to getColumnElements is null and the CTE,
            // from-clause or plain lookup decides which columns match.
            elements = getColumnElements(column, null);
            functions = getFunctions(getTokenText(column), null, null);
            break;

        case 2:
            table = tokens[0];
            column = tokens[1];

            // Format: <Table>.<Column>
            String tableStr = getTokenText(table);
            elements = getColumnElements(column, tableStr);
            String columnStr = getTokenText(column);
            functions = getFunctions(columnStr, tableStr, null);
            packageFunctions = getPackageFunctions(columnStr, tableStr, null);
            // For "t.c", the plain functions named c qualified by t and the package functions c in
            // package t are combined into one list.
            functions.addAll(packageFunctions);
            break;

        case 3:
            // possible cases
            // Format: <Schema>.<Table>.<Column> (rare)
            // : <Schema>.<Package>.<Function>

            String columnName = null;
            String packageName = null;
            String schemaName = null;

            // The middle part is searched both as a table and as a package.
            columnName = getTokenText(column = tokens[2]);
            packageName = getTokenText(table = tokens[1]);
            schemaName = getTokenText(schema = tokens[0]);

            // For the column lookup, the middle part is treated as a table in the given schema,
            // matched exactly against the current catalog.
            ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
            id.setType_(EnumObjectType.TABLE);
            id.setName(packageName);
            id.setSchema(schemaName);

            elements = fAnalyzer.getColumnsFromReferencedTables(id, columnName,
                    getCurrentCatalog(), ETStringMatcher.EqualsMatcher.getInstance());

            // On Oracle, the middle part is searched only as a package. Other servers search plain
            // functions, passing the same three names.
            if (getServerType() == EnumServerType.ORACLE) {
                functions = getPackageFunctions(columnName, packageName, schemaName);
            } else {
                functions = getFunctions(columnName, packageName, schemaName);
            }
            break;

        case 4:
            // Format: <Catalog>.<Schema>.<Table>.<Column>
            column = tokens[3];
            table = tokens[2];
            schema = tokens[1];
            catalog = tokens[0];

            ObjectIdentifier tableIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
            tableIdentifier.setType_(EnumObjectType.TABLE);
            tableIdentifier.setName(getTokenText(table));
            tableIdentifier.setSchema(getTokenText(schema));
            tableIdentifier.setCatalog(getTokenText(catalog));

            // This is a reference comparison. Only the shared placeholder schema object, not a
            // schema the user typed, switches the lookup to the schema path.
            if (PlaceHolderTokenDescriptor.SCHEMA == schema) {
                elements =
                        fAnalyzer.getColumnsFromSchemaPath(tableIdentifier, getTokenText(column),
                                getCurrentCatalog(), ETStringMatcher.EqualsMatcher.getInstance());
            } else {
                elements =
                        fAnalyzer.getColumnsFromReferencedTables(tableIdentifier,
                                getTokenText(column),
                                getCurrentCatalog(), ETStringMatcher.EqualsMatcher.getInstance());
            }
            break;

        default:
            // More than four parts gives null rather than an empty collection, so callers must
            // allow for null.
            return null;
        }

        // Columns and functions use different converters, but both get the same start and end
        // positions, so every link covers the same text span.
        Collection<SQLObjectHyperlink> builtElements =
                HyperlinkElementUtil.convertColumns(elements,
                        getSQLAssistProvider().getNativeDatasource(), getStartPos(), getEndPos());
        if (functions != null) {
            Collection<SQLObjectHyperlink> functionElements =
                    HyperlinkElementUtil.convertElements(functions,
                            getSQLAssistProvider().getNativeDatasource(),
                            getStartPos(), getEndPos());
            builtElements.addAll(functionElements);
        }

        return builtElements;
    }

    /**
     * Looks up columns named by the column token, optionally restricted to tableName, and picks
     * one of four analyzer queries by context.
     */
    private Collection<ETDatabaseColumnElement> getColumnElements(ITokenDescriptor column,
            String tableName) {
        Collection<ETDatabaseColumnElement> elements = new ArrayList<ETDatabaseColumnElement>();

        ISQLFragment fragment = FragmentUtils.getAncestorFragment(fFragment,
                EnumFragmentType.COMMONTABLEEXPRESSION, true);
        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setType_(EnumObjectType.TABLE);
        id.setName(tableName);
        String columnAlias = getTokenText(column);
        if (null != fragment) {
            ICommonTableExpression ast = (ICommonTableExpression) fragment;
            List<ITokenDescriptor> tokens = ast.getFragment(EnumFragmentType.SELECTSTATEMENT).getTokens();
            String cteTableName = getTokenText(ast.getTableName());
            // True when the column token appears in the CTE's own SELECT statement. In that case
            // the lookup combines the statement's from clause and alias with the CTE name.
            // Otherwise the column is searched as a field of the CTE table by name.
            if (tokens.contains(column)) {
                // Handle the predicate in the fragments (the parts right out of the CTE table).
                elements =
                        fAnalyzer.getColumnsUsingCommonTableExpressionFromClauseAndAlias(id,
                                cteTableName, columnAlias, getCurrentCatalog());
            } else {
                // Handle accessing the fields that are out of the CTE Table clause (in the predicate)
                elements =
                        fAnalyzer.getColumnsUsingCommonTableExpressionTableName(cteTableName,
                                columnAlias, getCurrentCatalog());
            }
        } else if (!fAnalyzer.getReferencedTables(null, null).isEmpty()
                || !fAnalyzer.getExternalTableReferences(null, null).isEmpty()) {
            // Used when the statement has referenced or external tables, so aliases and the from
            // clause can narrow the match. The plain exact-match lookup is left for statements
            // with neither.
            elements = fAnalyzer.getColumnsUsingAliasAndFromClause(id, getCurrentCatalog(),
                    columnAlias);
        } else {
            // Regular column reference
            elements = fAnalyzer.getColumns(id, columnAlias, getCurrentCatalog(),
                    ETStringMatcher.EqualsMatcher.getInstance());
        }
        return elements;
    }

    @Override
    public ITokenDescriptor[] getIdentifierTokens() {
        IColumnName cn = (IColumnName) fFragment;

        // The slots hold catalog, schema, table and name at indices 0 to 3. This is the same
        // left-to-right order that the switch in resolveHyperlink reads once the dots are removed.
        ITokenDescriptor[] descriptors = new ITokenDescriptor[4];
        // the descriptors aren't sorted by position!!
        descriptors[3] = cn.getName(); // can be column/pseudocolumn/Aster
        descriptors[2] = cn.getTable(); // can be null/schema/table/alias
        descriptors[1] = cn.getSchema(); // can be schema/table/null
        descriptors[0] = cn.getCatalog();// can be catalog/table/null

        return fUtil.getIdentifierTokens(cn, descriptors);
    }

    @Override
    public EnumObjectType getObjectType() {
        return EnumObjectType.COLUMN;
    }
}
