/*
 * Produces code-completion proposals for a COMPUTE clause and picks the kind of proposal from the
 * fragment under the cursor. In the expression part it offers select-list expressions, followed by
 * columns, tables, schemas and catalogs resolved from the dotted identifier being typed. After BY
 * it offers the ORDER BY columns of a select statement, and inside a compute unit it offers
 * built-in aggregate functions. When the cursor sits on the clause itself, it moves to the last
 * sub-fragment before the cursor and runs the same dispatch again. The analyzer is built on first
 * use, and a null or empty result ends in NoCompletionsAvailableException.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.IDMLColumn;
import com.lanronia.sql.model.commands.ifaces.dml.IOrderByClause;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETSimpleCompletion;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ComputeClausePredictor extends BaseDMLPredictor{

	protected String getStartingKeyword() {
		return "compute"; //$NON-NLS-1$
	}

	@Override
	public Collection<IETCompletionElement> getCompletions()
			throws SQLAssistException {
		// The analyzer is built only when missing; getNonColumnCompletions reads fAnalyzer
		// directly, so this must happen before any branch runs.
		if(null == fAnalyzer) {
			analyze();
		}
		Collection<IETCompletionElement> completions = null;
		// The ancestor checks come first, so a cursor anywhere inside an expression or BY sub-tree
		// is handled there before the fragment's own type is examined.
		if(FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.COMPUTECLAUSEEXPRESSION, false) != null) {
			//Compute <--cursor here.
			completions = doGetCompletionsForExpression();
		} else if(FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.COMPUTECLAUSEBYCLAUSE, false) != null) {
			//compute expression by columns-->cursor here
			completions = doGetCompletionsForByClause();
		} else if(fFragment.getType() == EnumFragmentType.COMPUTECLAUSE) {
			//compute sum(col1),sum(col2) <--cursor here
			ISQLFragment lf = getLastFragment(fOffsetInStmt);
			// The identity check ends the recursion: if the backward scan finds nothing, or only
			// the clause itself, the call falls through to the exception instead of looping.
			if(lf != null && lf != fFragment) {
				setFragment(lf);
				completions = getCompletions();
			}
		} else if(fFragment.getType() == EnumFragmentType.COMPUTECLAUSEUNIT) {
			// Nothing is replaced inside a compute unit, so the bounds are a zero-width range at
			// the cursor.
			setCompetionsBounds(new CompletionOffsets(fOffset,
					  							      fOffset));
			completions = getBuitInAggregateFunctions(null,true);
		}
		// A null result (no matching branch, no ORDER BY, no sub-fragment) and an empty result are
		// both reported as NoCompletionsAvailableException.
		if(completions != null && !completions.isEmpty()) {
			return completions;
		}
		throw new NoCompletionsAvailableException();
	}
	
	/*
	 * Get the last fragment of a string
	 */
	private ISQLFragment getLastFragment(int fragEnd) {
		// Scans backward one stream position at a time and returns the first sub-fragment found;
		// the fragment's own start is never probed. Example: start 10 and fragEnd 14 probe 14, 13,
		// 12, 11, and a fragEnd of 10 or less returns null at once.
		int streamPos = fragEnd;
		ISQLFragment lastFragment = null;
		while(streamPos > fFragment.getStart() && lastFragment == null) {
			lastFragment = fFragment.getFragmentAtStreamPos(streamPos--);
		}
		return lastFragment;
	}
	
	/*
	 * Get columns for a by columns clause
	 * e.g. ...) by (cursor)
	 */
	private Collection<IETCompletionElement> doGetCompletionsForByClause() {
		Collection<IETCompletionElement> completions = null;
		// BY proposals come only from a select statement's ORDER BY columns; any other statement,
		// or no ORDER BY, leaves the result null.
		if(getStatement() instanceof ISelectStatement) {
			IOrderByClause ob = ((ISelectStatement)getStatement()).getOrderByClause();
			if(ob != null) {
				int[] replacementVals = getReplacementBounds();
				List<ETDatabaseColumnElement> cols = transformDMLColumns(Arrays.asList(ob.getColumns()));
				// The first and third arguments are both the replacement start, so the proposal
				// overwrites the column word under the cursor, or inserts at the cursor when there
				// is none.
				CompletionOffsets offs = new CompletionOffsets(replacementVals[0],
						  								fOffset,
														replacementVals[0],
														replacementVals[1]);
				setCompetionsBounds(offs);
				completions = getCompletionsFromColumns(cols);
			}
		}
		return completions;
	}
	
	/*
	 * Get completions for a compute expression.
	 * e.g. compute cursor
	 */
	private Collection<IETCompletionElement> doGetCompletionsForExpression() {
		// Select-list expressions are added before the identifier-based proposals, and the list
		// keeps that order.
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		completions.addAll(getNonColumnCompletions());  
		completions.addAll(getColumnCompletions());
		return completions;
	}
	
	private Collection<IETCompletionElement> getNonColumnCompletions() {
		List<ETDatabaseColumnElement> selectList = fAnalyzer.getExpressionsUsingSelectClause();
		ISQLFragment currFragment = null;
		// When the cursor is on a column word, its trimmed text filters the select-list
		// expressions through the starts-with matcher; otherwise every expression is proposed.
		if(fFragment instanceof IDMLColumn || fFragment instanceof IColumnName) {
			//intellisense started for a specific word
			currFragment = fFragment;
		}
		int[] replacementBounds = getReplacementBounds();
		ETStringMatcher matcher = ETStringMatcher.StartsWithMatcher.getInstance();
		List<IETCompletionElement> returnList = new LinkedList<IETCompletionElement>();
		for(ETDatabaseColumnElement elem : selectList) {
			ISelectColumn col = elem.getSelectColumn();
			// The proposal text is the select column's expression when it has one, otherwise the
			// whole column SQL, trimmed in both cases.
			String expressionString = col.getExpression() != null ? col.getExpression().getSQL().trim() : col.getSQL().trim();
			if(null == currFragment || matcher.matches(currFragment.getSQL().trim(), expressionString)) {
				// Each proposal here carries its own offsets instead of relying on
				// setCompetionsBounds.
				CompletionOffsets offs = new CompletionOffsets(replacementBounds[0],
															   fOffset,
															   replacementBounds[0],
															   replacementBounds[1]);
				ETSimpleCompletion completion = new ETSimpleCompletion(expressionString, offs, elem);
				returnList.add(completion);
			}
		}
		return returnList;
	}
	
	/*
	 * Get the replacement bounds
	 */
	private int[] getReplacementBounds() {
		int start = fOffset;
		int end = fOffset;
		if(fFragment instanceof IDMLColumn || fFragment instanceof IColumnName) {
			// Converts the fragment's statement-relative start into a document offset. Example:
			// fOffset 120, fOffsetInStmt 20, getSQLStart 15 and length 4 give start 115 and end
			// 119, so the whole word is replaced.
			start = fOffset - fOffsetInStmt + fFragment.getSQLStart();
			end = start + fFragment.getSQLLength();
		} 
		return new int[]{start, end};
	}
	
	private List<IETCompletionElement> getColumnCompletions() {
		ITokenDescriptor[] tokens = getIdentifierTokens();
		// The last token is captured before filterDots runs, because filtering drops dot tokens
		// and the trailing dot chooses the branch in getColCompletions.
		ITokenDescriptor lastToken = null;
		if(tokens.length > 0) {
			int lastTokenIndex = tokens.length - 1;
			lastToken = tokens[lastTokenIndex];
		}
		int[] replacementPos = getReplacementBounds(lastToken);
		// Sets the predictor's shared bounds before the lookups: from the fragment's SQL start to
		// the cursor, replacing only the span of the last identifier token.
		setCompetionsBounds(new CompletionOffsets(getFragmentsSqlStart(),
				  								  fOffset,
										    	  replacementPos[0],
										    	  replacementPos[1]));
		tokens = fUtil.filterDots(tokens);
		boolean lastTokenIsDot = lastToken != null ? isDot(lastToken) : false;
		return getColCompletions(tokens,lastTokenIsDot);
	}
	
	private List<IETCompletionElement> getColCompletions(ITokenDescriptor[] tokens, boolean lastTokenIsDot) {
		List<IETCompletionElement> completions = new LinkedList<IETCompletionElement>();
		// One identifier object is reused and mutated between lookups, so each field set for one
		// call must be overwritten or cleared before the next, as the setName(null) calls do.
		ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
		oi.setType_(EnumObjectType.TABLE);
		// Keyed on the number of name parts once dots are removed; more than four parts, or four
		// with a trailing dot, yield an empty list.
		switch(tokens.length) {
		case 0:
			completions.addAll(getColumnsUsingSelectClause(oi, null));
			completions.addAll(getTablesUsingSelectClause(oi));
			completions.addAll(getSchemasUsingSelectClause(null, null));
			completions.addAll(getCatalogsUsingSelectClause(null));
			break;
		case 1:
			String word = getTokenText(tokens[0]);
			// Without a trailing dot the word is a partial name, so it is matched against columns,
			// tables, schemas, catalogs and aggregate functions at once.
			if(!lastTokenIsDot) {
		 		//b(p
				completions.addAll(getColumnsUsingSelectClause(oi, word));
				oi.setName(word);
				completions.addAll(getTablesUsingSelectClause(oi));
				completions.addAll(getSchemasUsingSelectClause(null, word));
				completions.addAll(getCatalogsUsingSelectClause(word));
				completions.addAll(getBuitInAggregateFunctions(word,false));
			} else {
				//b(p.
				oi.setName(word);
    			completions.addAll(getColumnsUsingSelectClause(oi, null));
	    		oi.setName(null);
    			oi.setSchema(word);
    			completions.addAll(getTablesUsingSelectClause(oi));
    			completions.addAll(getSchemasUsingSelectClause(word, null));
			}
			break;
		case 2:
			String s1 = getTokenText(tokens[0]);
			String s2 = getTokenText(tokens[1]);
			// Example a.b: columns of table a starting with b, then tables named b in schema a,
			// then the schema lookup with both parts.
			if(!lastTokenIsDot) {
				oi.setName(s1);
    			completions.addAll(getColumnsUsingSelectClause(oi, s2));
				oi.setName(s2);
    			oi.setSchema(s1);
    			completions.addAll(getTablesUsingSelectClause(oi));
    			completions.addAll(getSchemasUsingSelectClause(s1, s2));
				
			} else {
    			//db.t.
				oi.setName(s2);
    			oi.setSchema(s1);
    			completions.addAll(getColumnsUsingSelectClause(oi, null));
    			oi.setName(null);
    			
    			//catalog
    			oi.setSchema(s2);
    			oi.setCatalog(s1);
    			completions.addAll(getTablesUsingSelectClause(oi));
			}
			break;
		case 3:
			s1 = getTokenText(tokens[0]);
			s2 = getTokenText(tokens[1]);
			String s3 = getTokenText(tokens[2]);
			if(!lastTokenIsDot) {
				// Example a.b.c: columns of table b in schema a starting with c, then tables named
				// c in schema b of catalog a.
				oi.setName(s2);
    			oi.setSchema(s1);
    			completions.addAll(getColumnsUsingSelectClause(oi, s3));

				oi.setName(s3);
    			oi.setSchema(s2);
    			oi.setCatalog(s1);
    			completions.addAll(getTablesUsingSelectClause(oi));
			} else {
				// Example a.b.c.: columns of table c in schema b of catalog a.
				oi.setName(s3);
    			oi.setSchema(s2);
    			oi.setCatalog(s1);
    			completions.addAll(getColumnsUsingSelectClause(oi, null));
			}
			break;
		case 4:
			// Only the four-part column form is handled: catalog, schema and table come from the
			// first three parts, and the column prefix from the fourth.
			if(!lastTokenIsDot) {
				//c.d.t.p
				oi.setName(getTokenText(tokens[2]));
    			oi.setSchema(getTokenText(tokens[1]));
    			oi.setCatalog(getTokenText(tokens[0]));
    			completions.addAll(getColumnsUsingSelectClause(oi, getTokenText(tokens[3])));
			}
			break;
		}
		return completions;
	}
}
