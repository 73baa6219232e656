/*
 * Predicts completions for one ORDER BY column. The result depends on the fragment type, on
 * whether a GROUP BY clause exists and on whether the SELECT uses DISTINCT. With GROUP BY, it
 * offers the grouped columns and their select-list aliases. Otherwise it offers objects for the
 * typed identifier, or all columns, tables, schemas, catalogs and functions. The overridden
 * lookups read from the SELECT clause when DISTINCT is present, unless fUtil says to ignore
 * DISTINCT, and from the FROM clause otherwise. The DISTINCT check runs once per instance and is
 * cached in two fields.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.IGroupByClause;
import com.lanronia.sql.model.commands.ifaces.dml.IGroupByColumn;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectPreamble;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class OrderByColumnPredictor extends ColumnNamePredictor{
    /**
     * Cached result of isDistinctPresent; it only means something once distinctNotChecked is
     * false.
     */
    private boolean distinct = false;
    /**
     * Stays true until the first isDistinctPresent call, which then reuses the cached answer.
     */
    private boolean distinctNotChecked = true;

    @Override
	public Collection<IETCompletionElement> getCompletions()
	throws SQLAssistException {

    	// A cursor placed right after a complete database object gets no completions.
    	if (isCursorAfterDBObject())
    		throw new NoCompletionsAvailableException();

    	if (fAnalyzer == null)
    		analyze();

    	Collection<IETCompletionElement> combinedCompletions = Collections.emptyList();
    	switch (fFragment.getType()){
    		case ORDERBYCOLUMN:
    			// For an ORDERBYCOLUMN fragment the work goes to the predictor the factory makes
    			// for UNKNOWN from this one.
    			combinedCompletions = PredictorFactory.getFactory().createPredictorFromPredictor(EnumFragmentType.UNKNOWN, this)
    					.getCompletions();
    			break;
    		case COLUMNNAME:
    			combinedCompletions = doGetCompletions();
    			break;
    		default:
    			break;
    	}
    	// An empty result becomes an exception, so a non-empty collection is the only normal
    	// return; fragment types other than the two cases end here too.
    	if (combinedCompletions.isEmpty())
    		throw new NoCompletionsAvailableException();

		return combinedCompletions;
    }

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Collection<IETCompletionElement> doGetCompletions(){
		int offset = fOffset;
		boolean handle = false;
		// For a COLUMNNAME fragment the replacement starts at the fragment's SQL start rather than
		// at the cursor, so the typed text gets replaced.
		if (fFragment.getType() == EnumFragmentType.COLUMNNAME){
			handle = true;
			offset = getFragmentsSqlStart();
		}
		// GROUP BY columns take priority, unless fUtil says to ignore them in ORDER BY.
		if (!fUtil.ignoreColumnsFromGroupByInOrderBy()){
			ISQLFragment selectStmt = FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.SELECTSTATEMENT, true);
			ISQLFragment groupby = (selectStmt != null) ? selectStmt.getFragment(EnumFragmentType.GROUPBYCLAUSE) : null;
			if (groupby != null){
				Collection columns = new HashSet();
				List<IGroupByColumn> gcols = Arrays.asList(((IGroupByClause)groupby).getColumns());
				columns.addAll(transformDMLColumns(gcols));
				//a GROUP BY clause exists -> also offer the select list aliases of the grouped columns unless a dot precedes the cursor
				boolean showAliases = true;
				List<ITokenDescriptor> tDescs = fFragment.getTokens();
				for(ITokenDescriptor tDesc : tDescs){
					// The token loop stops at the first token past the cursor; a dot token before
					// that point turns off alias suggestions.
					if ((showAliases) && (tDesc.getStreamPosition() > fOffsetInStmt))
						break;
					if ((showAliases) && (isDot(tDesc))){
						showAliases = false;
						break;
					}
				}
				if (showAliases){
					for (IGroupByColumn gcol: gcols)
						columns.addAll(fAnalyzer.getSelectListAliases(getTokenText(gcol.getAlias())));
				}
				// With GROUP BY, the bounds run from the computed offset to the cursor, and only
				// grouped columns and aliases are offered.
				setCompetionsBounds(new CompletionOffsets(offset, fOffset));
				return getCompletionsFromColumns(columns);
			}
		}
		Collection<IETCompletionElement> completions = null;
		if (handle){
			// An identifier the user has partly typed is resolved through
			// getObjectsFromIdentifier.
			completions = getObjectsFromIdentifier((IColumnName)fFragment);
		}
		else{
			completions = returnAllColumns();
		}
		return completions;
	}
	/**
	 * Offers every candidate when nothing is typed: columns and tables for an empty TABLE
	 * identifier, then schemas and catalogs, then all functions. The bounds are empty at the
	 * cursor.
	 */
	private Collection<IETCompletionElement> returnAllColumns(){
		setCompetionsBounds(new CompletionOffsets(fOffset,fOffset));
		ObjectIdentifier oid = GenericFactory.eINSTANCE.createObjectIdentifier();
		oid.setType_(EnumObjectType.TABLE);
		Collection<IETCompletionElement> result = getColumnsFromIdentifier(oid, null);
		result.addAll(getTablesFromIdentifier(oid));
		boolean schemasOk = false;
		// Schemas and catalogs are added only if at least one referenced table is not a common
		// table expression.
		for(ETDatabaseElement el : fAnalyzer.getReferencedTables(null, null) ){
			if (!el.isCommonTableExpression()){
				schemasOk = true;
				break;
			}
		}
		if (schemasOk){
			result.addAll(getSchemasFromIdentifier(null, null));
			result.addAll(getCatalogsFromIdentifier(null));
		}
		result.addAll(getAllFunctionsForNoTokens());
		return result;
	}
		 @Override
	    protected List<IETCompletionElement> getColumnsFromIdentifier(ObjectIdentifier oid, String partialName) {
			List<IETCompletionElement> columns = null;
			if (fUtil.ignoreSelectDistinctInOrderBy() || !isDistinctPresent()){
				columns = getColumnsUsingFromClause  (oid, partialName);
			}
			else{
				columns = getColumnsUsingSelectClause(oid, partialName);
			}
	        // Select-list aliases are added only for a fully unqualified identifier. After a
	        // delimiter or dot they are added only if some column was found; otherwise they are
	        // filtered by the current token text.
	        if (oid.getCatalog() == null && oid.getSchema() == null && oid.getName() == null) {
	            if (TokenUtils.isDelimiter(getToken()) ||
	                    isDot(getToken())) {
	                if (!columns.isEmpty())
	                	columns.addAll(getSelectListAliases(null));
	            } else {
	            	columns.addAll(getSelectListAliases(getTokenText(getToken())));
	            }
	        }
	        return columns;
	    }
		@Override
		protected List<IETCompletionElement> getTablesFromIdentifier(ObjectIdentifier oid) {
			List<IETCompletionElement> tables = null;
			// The same DISTINCT rule applies to tables, schemas and catalogs: FROM-clause objects
			// normally, SELECT-clause objects when DISTINCT is present and not ignored.
			if (fUtil.ignoreSelectDistinctInOrderBy() || !isDistinctPresent()){
				tables = getTablesUsingFromClause  (oid);
			}
			else{
				tables = getTablesUsingSelectClause(oid);
			}
			return tables;
		}
		@Override
		public List<IETCompletionElement> getSchemasFromIdentifier(String catalog,String schema ) {
			List<IETCompletionElement> schemas = null;
			if (fUtil.ignoreSelectDistinctInOrderBy() || !isDistinctPresent()){
				schemas = getSchemasUsingFromClause  (catalog, schema);
			}
			else{
				schemas = getSchemasUsingSelectClause(catalog, schema);
			}
			return schemas;
		}
		@Override
		public List<IETCompletionElement> getCatalogsFromIdentifier(String catalog) {
			List<IETCompletionElement> catalogs = null;
			if (fUtil.ignoreSelectDistinctInOrderBy() || !isDistinctPresent()){
				catalogs = getCatalogsUsingFromClause  	(catalog);
			}
			else{
				catalogs = getCatalogsUsingSelectClause	(catalog);
			}
			return catalogs;
		}

		/**
		 * Looks up the enclosing SELECT statement, its SELECT clause and that clause's preamble;
		 * if any of them is missing, the result is false.
		 */
		private boolean isDistinctPresent(){
			if (distinctNotChecked){
				ISQLFragment selectStmt = FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.SELECTSTATEMENT, true);
				ISelectPreamble preamble	= null;
				if (selectStmt != null){
					ISQLFragment selectClause = selectStmt.getFragment(EnumFragmentType.SELECTCLAUSE);
					if (selectClause != null){
						preamble = (ISelectPreamble)selectClause.getFragment(EnumFragmentType.SELECTPREAMBLE);
					}
				}
				distinct = (preamble != null) ? preamble.isDistinctPresent() : false;
				distinctNotChecked = false;
			}
			return distinct;
		}
}
