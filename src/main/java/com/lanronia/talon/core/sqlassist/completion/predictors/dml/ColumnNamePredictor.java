package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.talon.core.sqlassist.analyzers.framework.DMLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.completion.predictors.ICompletionPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorUtil;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETDatabaseObject;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.util.PlaceHolderTokenDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Column name predictor
 * 
 */
public class ColumnNamePredictor extends BaseDMLPredictor {

    /**
     * Delegates to a clause-specific predictor when an enclosing clause needs one. Otherwise it
     * resolves the identifier under the cursor into columns, tables, schemas, catalogs and
     * functions. An empty result is reported by throwing NoCompletionsAvailableException.
     */
    @Override
    public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {

        if (isCursorAfterDBObject() == true) {

            throw new NoCompletionsAvailableException();
        }

        boolean orderByColumnFound = false;
        boolean outputIntoClauseFound = false;
        ICompletionPredictor predictor = null;
        PredictorFactory predictorFactory = PredictorFactory.getFactory();
        ISQLFragment fragment = fFragment;

        // Walks from the cursor's fragment up through its ancestors, nearest first. The walk stops
        // at the first enclosing statement, so clauses of an outer statement are never consulted.
        while (fragment != null) {

            switch (fragment.getType()) {

                case COMPUTECLAUSE:
                    predictor = predictorFactory.createPredictorFromPredictor(EnumFragmentType.COMPUTECLAUSE, this);
                    break;
                // An OUTPUT INTO clause met earlier in the walk, closer to the cursor, suppresses
                // this delegation. The normal column resolution below then applies.
                case OUTPUTCLAUSE:

                    if (outputIntoClauseFound == false) {

                        // Asking for UNKNOWN results in mixed columns and tables
                        predictor = predictorFactory.createPredictorFromPredictor(EnumFragmentType.UNKNOWN, this);
                    }

                    break;
                case OUTPUTINTOCLAUSE:
                    outputIntoClauseFound = true;
                    break;
                case GROUPBYCOLUMN:
                    predictor = predictorFactory.createPredictorFromPredictor(EnumFragmentType.GROUPBYCOLUMN, this);
                    break;
                // This is only recorded. A delegating clause found further up still takes
                // precedence over ORDER BY.
                case ORDERBYCOLUMN:
                    orderByColumnFound = true;
                    break;
                case VALUESCLAUSE:
                    predictor = predictorFactory.createPredictorFromPredictor(EnumFragmentType.VALUESCLAUSE, this);
                    break;
                // No completions inside a CTE
                case COMMONTABLEEXPRESSION:
                    throw new NoCompletionsAvailableException();
                // Stop walking up at the enclosing statement
                case INSERTSTATEMENT:
                case UPDATESTATEMENT:
                case DELETESTATEMENT:
                case SELECTSTATEMENT:
                    fragment = null;
                    break;
                // Nothing to do for default case
                default:
                    break;
            }

            // The first delegating clause wins, and ancestors above it are not examined.
            if (predictor != null) {
                break;
            }

            if (fragment != null) {
                fragment = fragment.getParent();
            }
        }

        if (predictor != null) {
            return predictor.getCompletions();
        }

        // Inside an order by column, delegate to the order by predictor
        if (orderByColumnFound == true) {

            // use predictor
            ICompletionPredictor orderByColumnPredictor = predictorFactory.createPredictorFromPredictor(EnumFragmentType.ORDERBYCOLUMN,
                this);
            return orderByColumnPredictor.getCompletions();
        }

        // Analysis runs only when no delegate took over.
        if (null == fAnalyzer) {
            analyze(fOffsetInStmt);
        }

        Collection<IETCompletionElement> completions = null;

        // check if fragments is within an update clause beneath the update statement
        if (FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.UPDATECLAUSE, false) != null) {

            // Filter tokens
            ITokenDescriptor[] tokens = fUtil.filterDots(fFragment.getTokens().toArray(
                new ITokenDescriptor[fFragment.getTokens().size()]));
            // Dots are dropped for the count below, so "a.b" gives two tokens while fFragment
            // still holds the raw ones. The bounds run from the fragment start to the cursor, so
            // the whole typed identifier is replaced.
            completions = new ArrayList<IETCompletionElement>();

            // Set bounds
            setCompetionsBounds(new CompletionOffsets(getFragmentsSqlStart(), fOffset));

            // Create identifier
            ObjectIdentifier identifier = GenericFactory.eINSTANCE.createObjectIdentifier();
            identifier.setType_(EnumObjectType.TABLE);

            switch (tokens.length) {

                // alias or table name
                case 1:

                    // get name
                    String name = getName(tokens[0].getValue(), tokens[0].getStreamPosition());

                    // check current count of tokens
                    if (fFragment.getTokens().size() == 2) {

                        // this is part of a multiple column list of the
                        // update statement
                        completions.addAll(getColumnsUsingFromClause(identifier, name));

                        // The same name serves first as the column prefix above and then as the
                        // table name prefix.
                        identifier.setName(name);
                        completions.addAll(getTablesUsingFromClause(identifier));
                    }

                    else {

                        // alias
                        identifier.setName(name);
                        // Any other raw token count treats the single name as a table or alias and
                        // lists all of its columns with a null prefix.
                        completions.addAll(getColumnsUsingFromClause(identifier, null));
                    }

                    break;

                // first part: table or alias, second part: column
                case 2:

                    // get name
                    name = getName(tokens[0].getValue(), tokens[0].getStreamPosition());

                    // get name
                    String colName = getName(tokens[1].getValue(), tokens[1].getStreamPosition());

                    // The first part names the table or alias, and the second part is the column
                    // prefix.
                    identifier.setName(name);
                    completions.addAll(getColumnsUsingFromClause(identifier, colName));

                    break;

                // Three or more parts give nothing here, which ends in
                // NoCompletionsAvailableException.
                default:
                    break;
            }
        }

        else {

            // retrieve completions
            completions = getObjectsFromIdentifier((IColumnName) fFragment);
        }

        if (completions != null && completions.isEmpty() == false) {

            // return completions
            return completions;
        }

        // Throw exception
        throw new NoCompletionsAvailableException();
    }

    // get substring in case 'name' goes beyond the replacement length
    private String getName(String name, int streamPos) {

        // Cuts the token at the cursor so that only the part already typed acts as the prefix.
        // Example: "customers" at position 10 with fOffsetInStmt 14 gives "cust". When the token
        // ends exactly at the cursor (10 + 4 == 14), the whole token is kept; a token after the
        // cursor gives "".
        String typedPart = name;

        // if token's significant length exceeds the replacement length then
        // use substring
        if (streamPos + name.length() >= fOffsetInStmt) {

            typedPart = name.substring(0, Math.max(0, fOffsetInStmt - streamPos));
        }

        return typedPart;
    }

    /**
     * Retrieve completion elements derived from an identifier
     * 
     * @param id
     *            ColumnName identifier to extract completions from
     * @return completion list, possibly empty
     */
    protected Collection<IETCompletionElement> getObjectsFromIdentifier(
        IColumnName id) {

        // Get tokens
        ITokenDescriptor[] tokens = getIdentifierTokens(id, fOffsetInStmt);

        // Return completions
        return getObjectsFromIdentifier(tokens);
    }

    /**
     * Retrieve completion elements derived from an identifier
     * 
     * @param tokens
     *            tokens making up the identifier.  It can be partial.
     * @return a list of completion elements, possibly empty.
     */
    public Collection<IETCompletionElement> getObjectsFromIdentifier(ITokenDescriptor[] tokens) {

        // Check possible identifier
        if (fUtil.isPossibleIdentifier(tokens) == false) {

            return Collections.emptyList();
        }

        if (tokens.length == 0) {

            return Collections.emptyList();
        }

        // If the last token is a dot
        int index = getLastTokenNotWS();
        // The trailing-dot test looks at the fragment's last non-whitespace token, not at the
        // tokens passed in. It must run before filterDots removes the dots.
        ITokenDescriptor t = fFragment.getTokenAtIndex(index);
        boolean isLastTokenADot = isDot(t);

        // replacement bounds of the partial part of the identifier
        int replacementBounds[] = getReplacementBounds(t);

        // Set bounds
        setCompetionsBounds(new CompletionOffsets(getFragmentsSqlStart(), fOffset,
                replacementBounds[0], replacementBounds[1]));

        // Filter dots out of tokens
        tokens = fUtil.filterDots(tokens);

        // check whether each of the filtered tokens does not consist of quotations
        // if they do consist of quotes then strip the quotes off the value of each token
        for (ITokenDescriptor token : tokens) {

            token.setValue(fUtil.stripDelimiters(token));
        }

        Collection<IETCompletionElement> list = null;

        // Switch on how long the chain is
        switch (tokens.length) {

            // Input made only of dots leaves nothing after filtering. This is raised as a runtime
            // error, not as "no completions".
            case 0:
                throw new SQLAssistRuntimeException("preceeding tokens does not contain anything other than dots");

            case 1:
                list = doOneIdentifierToken(tokens, isLastTokenADot);
                break;

            case 2:
                list = doTwoIdentifierTokens(tokens, isLastTokenADot);
                break;

            case 3:
                list = doThreeIdentifierTokens(tokens, isLastTokenADot);
                break;

            case 4:
                list = doFourIdentifierTokens(tokens, isLastTokenADot);
                break;

            // More than four parts cannot name a column, so nothing is offered.
            default:
                list = Collections.emptyList();
                break;
        }

        return list;
    }

    /**
     * One part. With a trailing dot ("x."), x is a table or alias whose columns are listed, and a
     * schema (a catalog on MySQL) whose tables are listed. Without a dot, x is a prefix for
     * columns, tables, schemas and catalogs.
     */
    private List<IETCompletionElement> doOneIdentifierToken(ITokenDescriptor[] tokens,
        boolean isLastTokenADot) {

        // Create result
        List<IETCompletionElement> list = new ArrayList<IETCompletionElement>();

        // String name
        String name = getTokenText(tokens[0]);

        // Check if last type is a dot
        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setType_(EnumObjectType.TABLE);

        if (isLastTokenADot == true) {

            // A null name means the identifier starts with the dot. Columns are then offered only
            // where the dialect allows that.
            if ((name != null) || ((name == null) && isColumnStartingDotAllowed())) {

                // Add columns
                id.setName(name);

                // Without a from clause the columns come from the analyzer's schema path, which
                // also covers CTE columns.
                if (hasReferencedTables() == true) {
                    list.addAll(getColumnsFromIdentifier(id, null));

                }

                // Load columns from analyzer
                else {

                    list.addAll(getColumnsFromSchemaPath(id, null));
                }
            }

            // Add tables/schemas
            String catalog = null;
            String schema = name;

            // if MySQL and first identifier token is followed by a dot then first token is catalog name or alias
            if (isMySQL() == true) {

                catalog = name;
                schema = null;
            }

            id.setName(null);
            id.setSchema(schema);
            id.setCatalog(catalog);

            list.addAll(getTablesFromIdentifier(id));

            // MySQL returns here, so the one-token functions at the end are not added for "x.".
            if (isMySQL() == true) {

                list.addAll(getAllFunctionsForTwoTokens(null, name, isLastTokenADot));

                return list;
            }

            else {

                list.addAll(getSchemasFromIdentifier(name, null));
            }
        }

        // Last token is not a dot
        else {

            // If has referenced table
            if (hasReferencedTables() == true) {

                // Add matching columns
                list.addAll(getColumnsFromIdentifier(id, name));
            }

            // add tables
            boolean addFurtheredCompletions = true;

            // check if the fragment is on the left side of the "select into" clause
            if (isSybase() == true) {

                // Fragment under Select into
                ISQLFragment selectIntoFrag = FragmentUtils.getAncestorFragment(fFragment,
                    EnumFragmentType.SELECTINTOCLAUSE, false);

                if (selectIntoFrag != null) {

                    // Do not provide any further completions
                    addFurtheredCompletions = false;
                }
            }

            if (addFurtheredCompletions == true) {

                id.setName(name);
                list.addAll(getTablesFromIdentifier(id));

                // add schemas
                List<IETCompletionElement> schemas = null;

                // Schemas are not offered for these dialects; only catalogs follow.
                if (isMySQL() == false && isInterBase() == false && isFirebird() == false) {

                    schemas = getSchemasFromIdentifier(null, name);
                    list.addAll(schemas);
                }

                // add catalogs
                List<IETCompletionElement> catalogs = getCatalogsFromIdentifier(name);
                list.addAll(catalogs);
            }
        }

        // add functions
        Collection<IETCompletionElement> functions = getAllFunctionsForOneToken(name, isLastTokenADot);
        list.addAll(functions);

        // Return created list
        return list;
    }

    /**
     * Two parts. With a trailing dot ("a.b."), b is a table in schema a, and a is also tried as a
     * catalog with schema b. Without a dot, b is a prefix for tables in a, for schemas, and for
     * columns of table or alias a.
     */
    private List<IETCompletionElement> doTwoIdentifierTokens(ITokenDescriptor[] tokens,
        boolean isLastTokenADot) {

        // Create list
        List<IETCompletionElement> list = new ArrayList<IETCompletionElement>();

        String n1 = getTokenText(tokens[0]);
        String n2 = getTokenText(tokens[1]);

        // Create identifier
        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setType_(EnumObjectType.TABLE);
        ITokenDescriptor nameToken = null;

        nameToken = tokens[1];

        // if in fully qualified name form
        if (isLastTokenADot == true) {

            // Add columns or table filtered columns
            if (!isMySQL() && !isInterBase() && !isFirebird() && ((n2 != null) ||
                ((n2 == null) && isColumnStartingDotAllowed()))) {

                // Set columns
                id.setName(n2);
                // No catalog was typed, so the current catalog fills the third level.
                id.setSchema(n1);
                // Catalog name
                id.setCatalog(getCurrentCatalog());
                list.addAll(getColumnsWithResolution(id, null));
            }

            // Set schema and catalog
            id.setName(null);
            id.setSchema(n2);
            id.setCatalog(n1);

            // if in INSERT-INTO clause and if the first token matches referenced table in INSERT INTO
            // then offer no completions at all
            ISQLFragment insertIntoFrag = FragmentUtils.getAncestorFragment(fFragment,
                EnumFragmentType.INSERTINTOCLAUSE, true);

            // When the first part names the INSERT INTO table and the second part is a
            // PlaceHolderTokenDescriptor, the result is empty. This return also skips the
            // functions added below.
            if ((hasReferencedTables() == true) && (insertIntoFrag != null)) {

                ITableReference insertIntoTable = (ITableReference) insertIntoFrag.getFragment(
                    EnumFragmentType.TABLEREFERENCE);

                if ((insertIntoTable != null) && (n1 != null) && (n1.equals(
                    this.getTokenText(insertIntoTable.getTableName())) == true) && (nameToken instanceof PlaceHolderTokenDescriptor)) {

                    return Collections.emptyList();
                }
            }

            list.addAll(getTablesFromIdentifier(id));
        }

        // Last token is not a dot
        else {

            // add tables
            if (!isInterBase() && !isFirebird()) {
                id.setName(n2);

                // On MySQL the first part is taken as the catalog rather than the schema.
                if (isMySQL() == true) {

                    // since mysql does not support schemas
                    id.setCatalog(n1);
                }

                else {
                    id.setSchema(n1);
                }

                list.addAll(getTablesFromIdentifier(id));
            }

            // add schemas
            if (!isMySQL() && !isInterBase() && !isFirebird()) {

                List<IETCompletionElement> schemas = getSchemasFromIdentifier(n1, n2);
                list.addAll(schemas);
            }

            // Create columns
            if (((n1 != null) || ((n1 == null) && isColumnStartingDotAllowed()))) {

                // Set columns
                id.setName(n1);
                id.setSchema(null);
                id.setCatalog(null);
                List<IETCompletionElement> columnList = getColumnsWithResolution(id, n2);
                list.addAll(columnList);
            }
        }

        // Add functions
        if (!isInterBase() && !isFirebird()) {

            // mysql allows three levels, if the first token is not followed by a dot then first token could be
            // schema name
            if ((isMySQL() == true) && (isLastTokenADot == false)) {

                // On MySQL the first part goes into the first slot of a three-level function name,
                // and the middle slot stays null.
                Collection<IETCompletionElement> udfList = getAllFunctionsForThreeTokens(n1, null, n2);
                list.addAll(udfList);
            }

            else {

                Collection<IETCompletionElement> udfList = getAllFunctionsForTwoTokens(n1, n2, isLastTokenADot);
                list.addAll(udfList);
            }
        }

        return list;
    }

    /**
     * Three parts. With a trailing dot they are catalog, schema and table, and only that table's
     * columns are returned, with no tables or functions. Without a dot, n1.n2 is also tried as
     * schema.table with n3 as the column prefix (not on MySQL), and n3 as a table prefix in n1.n2.
     */
    private List<IETCompletionElement> doThreeIdentifierTokens(ITokenDescriptor[] tokens,
        boolean isLastTokenADot) {

        // Create list
        List<IETCompletionElement> list = new ArrayList<IETCompletionElement>();

        String n1 = getTokenText(tokens[0]);
        String n2 = getTokenText(tokens[1]);
        String n3 = getTokenText(tokens[2]);

        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setType_(EnumObjectType.TABLE);

        // if last token is a dot, the three tokens are catalog, schema and table
        if (isLastTokenADot == true) {

            if ((n3 != null) || ((n3 == null) && isColumnStartingDotAllowed())) {

                id.setName(n3);
                id.setSchema(n2);
                id.setCatalog(n1);

                // filterColumns narrows the resolved columns to those owned by this table or
                // reached through an alias, and the result replaces the list.
                List<IETCompletionElement> columns = getColumnsWithResolution(id, null);

                // filter columns (filtered columns are the ones that fragment maps to)
                list = filterColumns(columns, id);
            }
        }

        else {

            list = new ArrayList<IETCompletionElement>();

            // Create columns
            if (((!isMySQL()) && ((n2 != null) || ((n2 == null) && isColumnStartingDotAllowed())))) {

                // Set columns
                id.setName(n2);
                id.setSchema(n1);
                Collection<IETCompletionElement> completions = getColumnsWithResolution(id, n3);
                list.addAll(completions);

                // add functions
                completions = getAllFunctionsForThreeTokens(n1, n2, n3);
                list.addAll(completions);
            }

            id.setName(n3);
            id.setSchema(n2);
            id.setCatalog(n1);
            List<IETCompletionElement> completions = getTablesFromIdentifier(id);
            list.addAll(completions);
        }

        return list;
    }

    /**
     * Four parts means catalog.schema.table.prefix. A trailing dot after the fourth part yields an
     * empty list.
     */
    private Collection<IETCompletionElement> doFourIdentifierTokens(ITokenDescriptor[] tokens,
        boolean isLastTokenADot) {

        // Create list
        List<IETCompletionElement> list = new ArrayList<IETCompletionElement>();
        Collection<IETCompletionElement> columns = null;

        String n3 = getTokenText(tokens[2]);

        if (isLastTokenADot == false && ((n3 != null) || (isColumnStartingDotAllowed() == true))) {

            // Get columns
            ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
            id.setType_(EnumObjectType.TABLE);
            id.setName(n3);
            id.setSchema(getTokenText(tokens[1]));
            id.setCatalog(getTokenText(tokens[0]));

            String partialName = getTokenText(tokens[3]);
            columns = getColumnsWithResolution(id, partialName);

            // filter columns
            list = filterColumns(columns, id);
        }

        return list;
    }

    /**
     * Uses the from-clause tables when the statement has any; otherwise it looks the columns up
     * through the analyzer.
     */
    private List<IETCompletionElement> getColumnsWithResolution(ObjectIdentifier id,
        String partialName) {

        if (hasReferencedTables() == true) {

            return getColumnsFromIdentifier(id, partialName);
        }

        else {
            return this.getColumns(id, partialName);
        }
    }

    /**
     * A lookup without referenced tables is done only inside a select column; elsewhere the result
     * is empty.
     */
    private List<IETCompletionElement> getColumns(ObjectIdentifier id, String partialName) {

        // Fragment under SELECTCOLUMN
        ISQLFragment selectColumn = FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.SELECTCOLUMN, false);

        // If columns fragment does not exist
        if (selectColumn == null) {

            // No need to return something
            return Collections.<IETCompletionElement>emptyList();
        }

        Collection<ETDatabaseColumnElement> columns = fAnalyzer.getColumns(id, partialName,
                getCurrentCatalog(), ETStringMatcher.StartsWithMatcher.getInstance());

        // return completions
        return PredictorUtil.convertColumns(columns, getCompletionsBounds(), fUtil);
    }


    private List<IETCompletionElement> getColumnsFromSchemaPath(ObjectIdentifier id, String partialName) {

        // Fragment under SELECTCOLUMN
        ISQLFragment selectColumn = FragmentUtils.getAncestorFragment(fFragment,
            EnumFragmentType.SELECTCOLUMN, false);

        // If columns fragment does not exist
        if (selectColumn == null) {

            // No need to return something
            return Collections.<IETCompletionElement>emptyList();
        }

        // A CTE whose name matches id's name, ignoring case, supplies its columns first.
        // Schema-path columns are appended after them.
        List<ETDatabaseElement> commonTableElems = fAnalyzer.getCommonTableExpressions(null, null);
        List<ETDatabaseColumnElement> columns = new ArrayList<ETDatabaseColumnElement>();

        if (commonTableElems != null && commonTableElems.isEmpty() == false) {

            // Iterate tables
            for (ETDatabaseElement tableElem : commonTableElems) {

                // Check CTE name
                if (tableElem.getName().equalsIgnoreCase(id.getName()) == true) {

                    if (tableElem.getCommonTableExpressionColumns() != null) {

                        columns = ((DMLStatementAnalyzer) tableElem.getAnalyzer()).getColumns();

                        // Rename the analyzer's columns to the CTE's declared column names
                        for (int i = 0; i < columns.size() && i < tableElem.getCommonTableExpressionColumns().length; ++i) {

                            // Set column name
                            ETDatabaseColumnElement columnElement = columns.get(i);
                            // This relies on the analyzer's columns lining up by position with the
                            // CTE's declared column list. The i-th column takes the i-th declared
                            // name and loses any alias.
                            columnElement.setName(tableElem.getCommonTableExpressionColumns()[i].getName().getValue());
                            columnElement.setAlias(null);
                        }

                        // Only the first matching CTE that has declared columns is used.
                        break;
                    }
                }
            }

            // Add other columns
            List<ETDatabaseColumnElement> nextColumns =
                fAnalyzer.getColumnsFromSchemaPath(id, partialName, getCurrentCatalog(),
                ETStringMatcher.StartsWithMatcher.getInstance());
            columns.addAll(nextColumns);
        }

        else {
            columns.addAll(fAnalyzer.getColumnsFromSchemaPath(id, partialName,
                getCurrentCatalog(), ETStringMatcher.StartsWithMatcher.getInstance()));
        }

        // return completions
        return PredictorUtil.convertColumns(columns, getCompletionsBounds(), fUtil);
    }

    /**
     * Slots run outermost first: 0 catalog, 1 schema, 2 table, 3 column name.
     */
    private ITokenDescriptor[] getIdentifierTokens(IColumnName id, int offsetInStmt) {

        ITokenDescriptor[] tokens = new ITokenDescriptor[4];
        tokens[3] = id.getName();
        tokens[2] = id.getTable();
        tokens[1] = id.getSchema();
        tokens[0] = id.getCatalog();

        return fUtil.getIdentifierTokens(id, tokens, offsetInStmt);
    }

    /**
     * List columns based on tables from identifier
     * 
     * @param id          identifier naming the table
     * @param partialName completion prefix
     * @return List containing completions
     */
    protected List<IETCompletionElement> getColumnsFromIdentifier(ObjectIdentifier id,
        String partialName) {

        return getColumnsUsingFromClause(id, partialName);
    }

    /**
     * List tables based on parameters
     * 
     * @param id Representation of object's full name
     * @return List containing completions
     */
    protected List<IETCompletionElement> getTablesFromIdentifier(ObjectIdentifier id) {

        // Without referenced tables, tables are offered only inside a select column.
        if (hasReferencedTables() == true) {

            return getTablesUsingFromClause(id);
        }

        else {

            // Fragment under SELECTCOLUMN
            ISQLFragment selectColumn = FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.SELECTCOLUMN, false);

            // If columns fragment does not exist
            if (selectColumn == null) {

                // No need to return something
                return Collections.<IETCompletionElement>emptyList();
            }

            // List
            return getTables(id);
        }
    }

    /**
     * Keeps the columns that belong to id's table. A column qualifies if it is usable through an
     * alias, or owned by an equal parent, or owned by a parent whose alias equals id's name, or if
     * it matches once id's missing catalog, schema or name are filled in from the owner.
     */
    private List<IETCompletionElement> filterColumns(Collection<IETCompletionElement> columns,
        ObjectIdentifier id) {

        List<IETCompletionElement> list = new ArrayList<IETCompletionElement>(columns.size());

        // parent is shared by all iterations and is widened for one comparison below. It must be
        // restored after each column, or later columns would be compared against another column's
        // owner.
        ETDatabaseElement parent = new ETDatabaseElement(id);

        // Iterate columns
        Iterator<IETCompletionElement> iterator = columns.iterator();
        IETCompletionElement completionElement;

        while (iterator.hasNext() == true) {

            completionElement = iterator.next();
            IETDatabaseObject targetObject = completionElement.getModel();

            // An element with a usable alias is kept without checking its owner.
            if ((targetObject.canAliasBeUsed() == true) && (targetObject.getAlias() != null)) {

                list.add(completionElement);
            }

            else {

                // Get parent
                ETDatabaseElement targetObjectParent = targetObject.getParent();

                if (targetObjectParent != null) {

                    if (targetObjectParent.equals(parent) == true) {

                        list.add(completionElement);
                    }

                    else {

                        // Compare associated alias
                        String alias = targetObjectParent.getAlias();

                        if ((alias != null) && alias.equals(id.getName()) == true) {

                            list.add(completionElement);
                        }
                        else {

                            // find out if any of the owners match
                            if (id.getCatalog() == null) {

                                parent.setCatalog(targetObjectParent.getCatalog());
                            }

                            if (id.getSchema() == null) {

                                parent.setSchema(targetObjectParent.getSchema());
                            }

                            if (id.getName() == null) {

                                parent.setName(targetObjectParent.getName());
                            }

                            // Compare again
                            if (targetObjectParent.equals(parent) == true) {

                                list.add(completionElement);
                            }

                            // set parent back as it was
                            parent.setName(id.getName());
                            parent.setSchema(id.getSchema());
                            parent.setCatalog(id.getCatalog());
                        }
                    }
                }
            }
        }

        return list;
    }
}
