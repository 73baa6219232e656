/*
 * Produces completion proposals inside condition clauses such as WHERE and HAVING, drawing columns
 * and tables from the statement's FROM clause, plus schemas, catalogs and functions.
 * getCompletions first rules out positions where nothing is offered. It then lists every kind of
 * object when the cursor follows a delimiter, or splits the dotted identifier before the cursor
 * into name parts and hands them to a handler chosen by part count. The handlers read the parts as
 * catalog, schema, table and column prefix, except that on MySQL a lone qualifier is read as a
 * catalog and schema lookups are skipped. A null or empty result ends in
 * NoCompletionsAvailableException.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This predictor is used for objects that contain conditions such as HAVING and WHERE
 * clauses in DML statements.
 *
 */
public class ConditionPredictor extends BaseDMLPredictor {

	/**
	 * The guards run before the analyzer is built, so positions after a complete qualified object
	 * fail fast.
	 */
	@Override
	public Collection<IETCompletionElement> getCompletions()
			throws SQLAssistException {
		// If the cursor is after a DB object such as cat.tab.col don't return completions
		if(isCursorAfterDBObject()) {
			throw new NoCompletionsAvailableException();
		}
		
		// The analyzer is built only when missing, before any FROM-clause lookup needs it.
		if(null == fAnalyzer) {
			analyze();
		}
		// Applies only to the DB2 9 parser: inside a WHERE clause, a fragment holding the keyword
		// current gets no proposals; the token list is checked for null or empty before the
		// keyword lookup.
		if(fFragmentManager.getParserType() == EnumParserVersion.DB2_9) {
			//DB2 9 doesn't support condition completions for "where current of"
			ISQLFragment whereClause = FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.WHERECLAUSE, false);
			if(whereClause != null) {
				List tokens = fFragment.getTokens();
				if(tokens != null && !tokens.isEmpty()) {
					if(fFragment.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD,"current") != null) {
						throw new NoCompletionsAvailableException();
					}
				}
			}
		}
		Collection<IETCompletionElement> completions;
		// A delimiter token means no identifier is being typed, unless the fragment ends in a dot;
		// in that case the dot starts a qualified name and the identifier path handles it.
		if(TokenUtils.isDelimiter(getToken()) && !isFragmentEndingWithDot()) {
			//No ID token, --cursor here
			completions = doNoIdentifierToken();
		} else {
			completions = getObjectsFromIdentifier(fFragment);
		}
		// A null result, such as tokens that cannot form an identifier, is treated the same as an
		// empty one.
		if(completions != null && !completions.isEmpty()) {
			return completions;
		}
		throw new NoCompletionsAvailableException();
		

	}
	
	/*
	 * Handles when cursor is after delimiter
	 *  , cursor here.
	 *  in something like select * from tab1 cursor here
	 */
	private Collection<IETCompletionElement> doNoIdentifierToken() {
		// Nothing is replaced after a delimiter, so the bounds are a zero-width range at the
		// cursor.
		setCompetionsBounds(new CompletionOffsets(fOffset,
												fOffset));
		
		// The collection returned by getColumnsUsingFromClause is appended to below, so that
		// helper has to return a modifiable collection.
		ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
		oi.setType_(EnumObjectType.TABLE);
		
		//columns from the FROM clause
		Collection<IETCompletionElement> completions = getColumnsUsingFromClause(oi, null);
		
		//Tables from FROM clause
		completions.addAll(getTablesUsingFromClause(oi));
		
		//Schemas
		completions.addAll(getSchemasFromIdentifier(null, null));
		
		//Catalogs
		completions.addAll(getCatalogsFromIdentifier(null));
		
		//Functions
		completions.addAll(getAllFunctionsForNoTokens());
		return completions;
	}
	
	/*
	 * Get the objects available for an identifier
	 */
	private Collection<IETCompletionElement> getObjectsFromIdentifier(ISQLFragment currFragment) {
		Collection<IETCompletionElement> completions = null;
		// Gathers the tokens up to the fragment's last non-whitespace token; if they cannot form
		// an identifier, the result stays null.
		ITokenDescriptor[] tokens = getPreceedingTokens(currFragment, fFragment.getTokenAtIndex(getLastTokenNotWS()));
		if(fUtil.isPossibleIdentifier(tokens)) {
			// Both dot flags are read before filterDots removes the dot tokens; after that the
			// array holds only name parts.
			boolean lastTokenIsDot = isDot(fFragment.getTokenAtIndex(getLastTokenNotWS()));
			boolean isDotFirstToken = isDot(tokens[0]);
			tokens = fUtil.filterDots(tokens);
			int[] replacePos = getReplacementBounds(getToken());
			int startPos = fOffset;
			if(tokens.length > 0 && tokens[0] != null) {
				// The start offset is the document position of the first name part. Example:
				// fOffset 200, fOffsetInStmt 50 and a stream position of 40 give 190.
				startPos = fOffset - fOffsetInStmt + tokens[0].getStreamPosition();
			} else {
				startPos = getFragmentsSqlStart();
			}
			setCompetionsBounds(new CompletionOffsets(startPos,
													fOffset,
													replacePos[0],
													replacePos[1]));
			ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
			oi.setType_(EnumObjectType.TABLE);
			// Zero parts, or more than four, give an empty list.
			switch(tokens.length) {
			case 1:
				completions = doOneIdentifierToken(tokens, lastTokenIsDot, isDotFirstToken);
				break;
			case 2:
				completions = doTwoIdentifierTokens(tokens, lastTokenIsDot, isDotFirstToken);
				break;
			case 3:
				completions = doThreeIdentifierTokens(tokens, lastTokenIsDot);
				break;
			case 4:
				completions = doFourIdentifierTokens(tokens, lastTokenIsDot);
				break;
			default:
				completions = Collections.emptyList();
				break;
			}
		}
		return completions;
	}
	
	/*
	 * Handle one identifier token
	 *  a(
	 */
	private List<IETCompletionElement> doOneIdentifierToken(ITokenDescriptor[] tokens, boolean lastTokenIsDot, boolean isDotFirstToken) {
		String s1 = getTokenText(tokens[0]);
		String schema = null;
		String catalog = null;
		ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
		oi.setType_(EnumObjectType.TABLE);

		List<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		// Example p.: columns of table p, then tables qualified by p, then schemas under p except
		// on MySQL.
		if(lastTokenIsDot) {
			// When the sequence opens with a dot, the part is not looked up as a table for its
			// columns.
			if(!isDotFirstToken) { 
				//p.
				oi.setName(s1);
				completions.addAll(getColumnsUsingFromClause(oi, null));
			}
			// MySQL reads a lone qualifier as a catalog; other databases read it as a schema.
			schema = isMySQL() ? null : s1;
			catalog = isMySQL() ? s1 : null;
			oi.setName(null);
			oi.setSchema(schema);
			oi.setCatalog(catalog);
			completions.addAll(getTablesUsingFromClause(oi));
			if(!isMySQL()) {
				completions.addAll(getSchemasFromIdentifier(s1, null));
			}
		} else {
			//p
			if(!isDotFirstToken) {
				// Example p: columns starting with p, tables named p, schemas except on MySQL, and
				// catalogs matching p.
				completions.addAll(getColumnsUsingFromClause(oi, s1));
			}
			oi.setName(s1);
			completions.addAll(getTablesUsingFromClause(oi));
			if(!isMySQL()) {
			    completions.addAll(getSchemasFromIdentifier(null, s1));
	    	}
			completions.addAll(getCatalogsFromIdentifier(s1));
		}
		// Function proposals are added in both branches.
		completions.addAll(getAllFunctionsForOneToken(s1, lastTokenIsDot));
		return completions;
	}
	
	/*
	 * Get completions for two identifiers
	 *  a.b(
	 */
	private List<IETCompletionElement> doTwoIdentifierTokens(ITokenDescriptor[] tokens, boolean lastTokenIsDot, boolean isDotFirstToken) {
		String s1 = getTokenText(tokens[0]);
		String s2 = getTokenText(tokens[1]);
		String schema = null;
		String catalog = null;
		ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
		oi.setType_(EnumObjectType.TABLE);
		
		List<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		// Example a.b.: columns of table b qualified by a (schema, or catalog on MySQL), then
		// tables in schema b of catalog a.
		if(lastTokenIsDot) {
			if(!isDotFirstToken) {
				//Need to prevent cases such as a..b(											
			    //a.b.
				schema = isMySQL() ? null : s1;
				catalog = isMySQL() ? s1 : null;
				oi.setName(s2);
				oi.setSchema(schema);
				oi.setCatalog(catalog);
				//Need to get columns also here
				//e.g. a.b
				completions.addAll(getColumnsUsingFromClause(oi, null));
		    }

			///catalog
		    oi.setName(null);
			// This catalog-and-schema reading for the table lookup applies on every database,
			// MySQL included.
			oi.setSchema(s2);
			oi.setCatalog(s1);
			completions.addAll(getTablesUsingFromClause(oi));
		} else {
			// Example b.p: columns of table b starting with p, then tables named p qualified by b,
			// then schemas except on MySQL.
			if(!isDotFirstToken) {
				//b.p 
				oi.setName(s1);
				completions.addAll(getColumnsUsingFromClause(oi, s2));
			}
			//a.b
			schema = isMySQL() ? null : s1;
			catalog = isMySQL() ? s1 : null;
			oi.setName(s2);
			oi.setSchema(schema);
			oi.setCatalog(catalog);
			completions.addAll(getTablesUsingFromClause(oi));
			
			if(!isMySQL()) {
			    completions.addAll(getSchemasFromIdentifier(s1, s2));
			}
		}
		completions.addAll(getAllFunctionsForTwoTokens(s1, s2, lastTokenIsDot));
		return completions;
	}
	
	/*
	 *   a.b.p
	 */
	private List<IETCompletionElement> doThreeIdentifierTokens(ITokenDescriptor[] tokens, boolean lastTokenIsDot) {
		List<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		
		String s1 = getTokenText(tokens[0]);
		String s2 = getTokenText(tokens[1]);
		String s3 = getTokenText(tokens[2]);

		ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
		oi.setType_(EnumObjectType.TABLE);
		String schema = null;
		String catalog = null;
		// Example a.b.c.: columns of table c in schema b of catalog a, with no functions.
		if(lastTokenIsDot) {
			//a.b.c.
			oi.setName(s3);
			oi.setSchema(s2);
			oi.setCatalog(s1);
			completions.addAll(getColumnsUsingFromClause(oi, null));
		} else {
			//a.b.p
			schema = isMySQL() ? null : s1;
			catalog = isMySQL() ? s1 : null;
			oi.setName(s2);
			oi.setSchema(schema);
			oi.setCatalog(catalog);
			completions.addAll(getColumnsUsingFromClause(oi, s3));	
			if(!isMySQL()) {
				oi.setName(s3);
				oi.setSchema(s2);
				oi.setCatalog(s1);
				completions.addAll(getTablesUsingFromClause(oi));
			}
			completions.addAll(getAllFunctionsForThreeTokens(s1, s2, s3));
		}		
		return completions;
	}
	
	/*
	 *    a.b.c.p
	 */
	private Collection<IETCompletionElement> doFourIdentifierTokens(ITokenDescriptor[] tokens, boolean lastTokenIsDot) {
		List<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		// Proposals come only from a four-part name with no trailing dot, outside MySQL: columns
		// of table tokens[2] in schema tokens[1] of catalog tokens[0], filtered by the fourth
		// part. Otherwise the list is empty.
		if(!lastTokenIsDot && !isMySQL()) {
			ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
			oi.setType_(EnumObjectType.TABLE);
			oi.setName(getTokenText(tokens[2]));
			oi.setSchema(getTokenText(tokens[1]));
			oi.setCatalog(getTokenText(tokens[0]));
			completions.addAll(getColumnsUsingFromClause(oi, getTokenText(tokens[3])));
		}
		return completions;
	}
}
