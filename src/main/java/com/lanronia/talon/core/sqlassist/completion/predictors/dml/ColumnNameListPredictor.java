/*
 * Builds completion proposals for a column-name list in a DML statement from the tables the
 * analyzer finds referenced. getCompletions first refuses a cursor after a dot or after a database
 * object. It then runs the analysis if needed and checks that the fragment is a column-name list
 * that is not directly under a common table expression. It gathers columns, then tables, then
 * schemas and catalogs. It skips the later groups on Sybase inside a select-into clause, and skips
 * schemas and catalogs when every referenced table is a CTE. An empty result ends in
 * NoCompletionsAvailableException rather than an empty collection.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.List;

/**
 * Column-name list predictor.
 * 
 */
public class ColumnNameListPredictor extends BaseDMLPredictor {

    @Override
    public Collection<IETCompletionElement> getCompletions()
        throws SQLAssistException {

        if (isFragmentEndingWithDot() == true ||
            isCursorAfterDBObject() == true) {

            throw new NoCompletionsAvailableException();
        }

        // Analysis runs only when no analyzer exists yet, so getReferencedTables below needs an
        // analyzer from this call or an earlier one.
        if (null == fAnalyzer) {
            analyze();
        }

        // List that stores table names in from clause
        List<ETDatabaseElement> fromTables = fAnalyzer.getReferencedTables(null, null);

        // With no referenced tables there is nothing to draw columns from, and a list whose parent
        // fragment is a CTE is refused as well.
        if (fromTables.isEmpty() == true ||
            fFragment.getType() != EnumFragmentType.COLUMNNAMELIST ||
            fFragment.getParent().getType() == EnumFragmentType.COMMONTABLEEXPRESSION) {

            throw new NoCompletionsAvailableException();
        }

        // Set replacement length to 0
        setCompetionsBounds(new CompletionOffsets(fOffset, fOffset));

        // Return the columns
        ObjectIdentifier identifier = GenericFactory.eINSTANCE.createObjectIdentifier();
        // No name is set on the identifier, so no single table is singled out and the null prefix
        // in the next call applies no name filter.
        identifier.setType_(EnumObjectType.TABLE);
        List<IETCompletionElement> completions = getColumnsUsingFromClause(identifier, null);

        boolean addFurtheredCompletions = true;

        // on Sybase, add tables only if the fragment is not inside a "select into" clause
        if (isSybase() == true) {

            // Fragment under SELECTINTOCLAUSE
            ISQLFragment selectIntoFrag = FragmentUtils.getAncestorFragment(fFragment,
                EnumFragmentType.SELECTINTOCLAUSE, false);

            if (selectIntoFrag != null) {

                // Do not provide any further completions
                addFurtheredCompletions = false;
            }
        }

        if (addFurtheredCompletions == true) {

            // add tables
            List<IETCompletionElement> tables = getTablesUsingFromClause(identifier);
            completions.addAll(tables);

            boolean canAddSchemas = false;

            // Schemas and catalogs are added only if some referenced table is not a CTE
            for (ETDatabaseElement tableElem : fromTables) {

                // One non-CTE table is enough: with tables [cte1, orders], the flag turns true at
                // orders and the loop stops there.
                if (tableElem.isCommonTableExpression() == false) {

                    canAddSchemas = true;

                    break;
                }
            }

            if (canAddSchemas == true) {

                // add schemas
                List<IETCompletionElement> schemas =
                    getSchemasUsingFromClause(null, null);
                completions.addAll(schemas);

                // add catalogs
                List<IETCompletionElement> catalogs = getCatalogsUsingFromClause(null);
                completions.addAll(catalogs);
            }
        }

        if (completions.isEmpty() == false) {

            // return completions
            return completions;
        }

        // Throw exception
        throw new NoCompletionsAvailableException();
    }
}
