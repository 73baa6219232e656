/*
 * Suggests completions while the cursor is in the VALUES part of an INSERT statement.
 * getCompletions picks a path by fragment type. The clause itself gets zero-width bounds and a
 * broad list of schemas, catalogs and functions, plus tables and columns from the FROM clause for
 * MySQL. A value or column name is split into its dotted name parts and handed to one of four
 * helpers by part count. Before either path the predictor may refuse completion inside the opening
 * keyword or right after a database object, and it runs analysis only when fAnalyzer is still
 * null.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>Completion engine - values() clause of insert statement</p>
 * 
 */
public class ValuesClausePredictor extends BaseDMLPredictor
{
	/**
	 * Fallback length returned by getStartingKeywordLength when the backward walk collects no
	 * text.
	 */
	private static final int STARTING_KEYWORD_LENGTH = 7;

	/**
	 * Works out how many characters at the start of the fragment count as the opening keyword. It
	 * walks backward from the last non-whitespace token, collecting whitespace, the keyword
	 * "values" and "(" tokens. Other keywords and plain tokens are skipped, and the first token of
	 * any other class stops the walk. With a "(" the length is the collected text minus one, so
	 * "(", a space and "values" (8 characters) give 7. Without one, DB2 uses the full collected
	 * length and other servers get the maximum int.
	 */
	private int getStartingKeywordLength()
	{
		List<ITokenDescriptor> tokens = fFragment.getTokens();
		StringBuilder sb = new StringBuilder(); 
		boolean foundParen = false;
		int lastTokenNotWS = this.getLastTokenNotWS();
		if(lastTokenNotWS != -1 && tokens != null && !tokens.isEmpty()){
			if(fFragment.getTokenAtIndex(lastTokenNotWS) != null){
				boolean foundNonWS = false;
				for (int i = lastTokenNotWS; i > 0 && foundNonWS == false; i--) {
					ITokenDescriptor token = tokens.get(i);
					switch (token.getTokenClass())
					{
					case WS:
						sb.append(token.getValue());
						break;
					case KEYWORD:
						if("values".equalsIgnoreCase(token.getValue())){
							sb.append(token.getValue());
						}
						break;
					case TOKEN:
						if("(".equalsIgnoreCase(token.getValue())){
							foundParen = true;
							sb.append(token.getValue());
						}
						
						break;
					default:
						foundNonWS = true;
						break;
					}
				}
			}
		}
		
		int len = STARTING_KEYWORD_LENGTH;
		if(sb.length() > 0){
			if(foundParen){
				len = sb.length() - 1;
			}else{
				if(getServerType() == EnumServerType.DB2){
					len = sb.length();
				}else{
					len = Integer.MAX_VALUE;
				}
			}
		}else{
			len = STARTING_KEYWORD_LENGTH;
		}
		
		return len;
	}
	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{
		Collection<IETCompletionElement> completions = null;
		switch (fFragment.getType())
		{
		case VALUESLISTS:
		case VALUESCLAUSE:
			int lastTokenNotWS = getLastTokenNotWS();
			
			ITokenDescriptor lastToken = fFragment.getTokenAtIndex(lastTokenNotWS);
			
			// When the last non-whitespace token has neither of these two types, the keyword and
			// after-object checks can end completion early; otherwise both checks are skipped.
			if(lastToken.getType() != 38 && lastToken.getType() != 35){
				if(isOffestInStartingKeyword(getStartingKeywordLength())){ 
					throw new NoCompletionsAvailableException();
				}

				if (isCursorAfterDBObject())
				{
					throw new NoCompletionsAvailableException();
				}
			}
			
			if (null == fAnalyzer) {
				analyze();
			}
			completions = getCompletionsForTheMainClause();
			break;
		// Only MySQL treats an expression like the whole clause; for other servers there is no
		// break, and control falls through to the VALUE and COLUMNNAME handling below.
		case EXPRESSION:
			if(isMySQL()){
				if (null == fAnalyzer) {
					analyze();
				}
				completions = getCompletionsForTheMainClause();
				break;
			}
		case VALUE:
		case COLUMNNAME:
			// Because && binds tighter than ||, a leading dot ends completion only when the
			// dialect does not allow columns to start with a dot, while a cursor after a database
			// object always ends it.
			if (isCursorAfterDBObject() ||
				isFragmentStartingWithDot() && fUtil.canColumnsStartWithDot() == false)
			{
				throw new NoCompletionsAvailableException();
			} 
			if (null == fAnalyzer) {
				// Unlike the clause case, analysis here is given the cursor offset within the
				// statement.
				analyze(fOffsetInStmt);
			}
			completions = getCompletionsForSubFragments();
			break;
		// Unknown fragment types get an empty list rather than an exception.
		default:
			completions = Collections.emptyList();
		}
		return completions;
	}
	
	/**
	 * Builds suggestions for the bare clause. Start and end bounds both sit at the cursor, so a
	 * chosen item is inserted without replacing text. MySQL adds columns and tables found through
	 * the FROM clause, using a table-typed identifier with no name. Schemas and catalogs are left
	 * out for old Sybase versions, and functions are always added.
	 */
	private Collection<IETCompletionElement> getCompletionsForTheMainClause()
	{
		CompletionOffsets offsetPair = new CompletionOffsets(fOffset, fOffset);
		setCompetionsBounds(offsetPair);
		
		Collection<IETCompletionElement> results = new ArrayList<IETCompletionElement>();

		if(isMySQL()){
			ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
			objectIdentifier.setType_(EnumObjectType.TABLE);
			results.addAll(getColumnsUsingFromClause(objectIdentifier, null));
			results.addAll(getTablesUsingFromClause(objectIdentifier));
		}
		
		if (isNotOldSybaseVersion())
		{
			results.addAll(getSchemasFromIdentifier(null, null));
			results.addAll(getCatalogsFromIdentifier(null));
		}
		results.addAll(getAllFunctionsForNoTokens());
		return results;
	}

	/**
	 * Resolves the dotted name before the cursor. Replacement bounds come from the current token,
	 * so a chosen item covers the partly typed name. Dots are filtered out and the count of
	 * remaining parts picks a helper: typing "s.t." yields two parts with isDotTerminating true.
	 * More than four parts, or tokens that cannot form an identifier, give an empty result.
	 */
	private Collection<IETCompletionElement> getCompletionsForSubFragments()
	{
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		
		int lastTokenNotWS = getLastTokenNotWS();
		ITokenDescriptor lastToken = fFragment.getTokenAtIndex(lastTokenNotWS);
		boolean isDotTerminating = isDot(lastToken);
		int[] bounds = getReplacementBounds(getToken());
		
		CompletionOffsets offsetPair = new CompletionOffsets(getFragmentsSqlStart(), fOffset, bounds[0], bounds[1]);
		setCompetionsBounds(offsetPair);

		ITokenDescriptor[] lastTokens = getPreceedingTokens(fFragment, lastToken);
		if (fUtil.isPossibleIdentifier(lastTokens))
		{
			// filter out any dot tokens
			ITokenDescriptor[] tokens = fUtil.filterDots(lastTokens);
			switch(tokens.length)
			{
			case 1:
				completions = doOneIdentifierToken(isDotTerminating, tokens);
				break;
			case 2:
				completions = doTwoIdentifierTokens(isDotTerminating, tokens);
				break;
			case 3:
				completions = doThreeIdentifierTokens(isDotTerminating, tokens);
				break;
			case 4:
				completions = doFourIdentifierTokens(isDotTerminating, tokens);
				break;
			default:
				completions = Collections.emptyList();
				break;
			}
		}
		return completions;
	}
	
	/**
	 * At this point, only a table alias, the schema, catalog or table name.
	 */
	private Collection<IETCompletionElement> doOneIdentifierToken(
		boolean isDotTerminating,
		ITokenDescriptor[] lastTokens)
	{
		String term = getTokenText(lastTokens[0]);
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		
		// add objects that exist at the position of the cursor
		if (isDotTerminating) {
			// For MySQL after "x.", x is tried as a catalog for tables, as a qualifier for
			// functions and as a table whose columns are listed; this branch returns before the
			// one-token function lookup at the end.
			if(isMySQL()){
				ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
				objectIdentifier.setType_(EnumObjectType.TABLE);
				objectIdentifier.setCatalog(term);
				completions.addAll(getTables(objectIdentifier));
				
				completions.addAll(getAllFunctionsForTwoTokens(null, term, isDotTerminating));
				
				objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
				objectIdentifier.setType_(EnumObjectType.TABLE);
				objectIdentifier.setName(term);
				completions.addAll(getColumnsUsingFromClause(objectIdentifier, null));
				return completions;
			}else{
				// Other servers list schemas qualified by the term before the dot.
				completions.addAll(getSchemas(term, null));
			}
		}
		else {
			// Without a trailing dot the term is a partial name: MySQL passes it to the column,
			// table and catalog lookups, while other servers pass it to the schema and catalog
			// lookups.
			if(isMySQL()){
				ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
				objectIdentifier.setType_(EnumObjectType.TABLE);
				completions.addAll(getColumnsUsingFromClause(objectIdentifier, term));
				objectIdentifier.setName(term);
				completions.addAll(getTablesUsingFromClause(objectIdentifier));
				completions.addAll(getCatalogs(term));
			}else{
				completions.addAll(getSchemas(null, term));
				completions.addAll(getCatalogs(term));
			}
		}
		completions.addAll(getAllFunctionsForOneToken(term, isDotTerminating));
		
		return completions;
	}
	
	/**
	 * At this point, only table.column or schema.table or schema.function or catalog.schema
	 */
	private Collection<IETCompletionElement> doTwoIdentifierTokens(
		boolean isDotTerminating,
		ITokenDescriptor[] lastTokens)
	{
		String firstToken = getTokenText(lastTokens[0]);
		String secondToken = getTokenText(lastTokens[1]);
		Collection<IETCompletionElement> completions= new ArrayList<IETCompletionElement>();
		
		ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
		objectIdentifier.setType_(EnumObjectType.TABLE);
		// For MySQL, "a.b." lists tables from the FROM clause using an unnamed identifier, so
		// neither token is used; for other servers a trailing dot adds only two-token functions.
		if(isDotTerminating) {
			if(isMySQL()){
				completions.addAll(getTablesUsingFromClause(objectIdentifier));
				return completions;
			}
		}else {
			// Without a trailing dot MySQL reads the pair first as catalog.table and then as
			// table.column, and asks for three-token functions with no middle part; it returns
			// before the two-token function lookup.
			if(isMySQL()){
				objectIdentifier.setCatalog(firstToken);
				objectIdentifier.setName(secondToken);
				completions.addAll(getTablesUsingFromClause(objectIdentifier));
				
				// The same identifier is reused for the column lookup, with firstToken as the
				// table and no catalog.
				objectIdentifier.setCatalog(null);
				objectIdentifier.setName(firstToken);
				completions.addAll(getColumnsUsingFromClause(objectIdentifier, secondToken));
				completions.addAll(getAllFunctionsForThreeTokens(firstToken, null, secondToken));
				return completions;
			}else{
				completions.addAll(getSchemas(firstToken, secondToken));
			}
		}
		completions.addAll(getAllFunctionsForTwoTokens(firstToken, secondToken, isDotTerminating));
		
		return completions;
	}
	
	/**
	 * At this point, only schema.table.column or schema.table.function
	 */
	private Collection<IETCompletionElement> doThreeIdentifierTokens(
		boolean isDotTerminating,
		ITokenDescriptor[] lastTokens)
	{
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		String firstToken = getTokenText(lastTokens[0]);
		String secondToken = getTokenText(lastTokens[1]);
		String thirdToken = getTokenText(lastTokens[2]);
		
		
		ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
		objectIdentifier.setType_(EnumObjectType.TABLE);

		// MySQL reads "a.b.c." as catalog a and table c and lists all its columns, leaving b
		// unused; other servers return nothing after a trailing dot.
		if(isDotTerminating) {
			if(isMySQL()){
				objectIdentifier.setCatalog(firstToken);
				objectIdentifier.setName(thirdToken);
				completions.addAll(getColumnsUsingFromClause(objectIdentifier, null));
				return completions;
			}
		}else {
			// Without a trailing dot MySQL looks up tables named by the last part plus functions
			// matching that part alone; other servers look up functions using all three parts.
			if(isMySQL()){
				objectIdentifier.setName(thirdToken);
				completions.addAll(getTablesUsingFromClause(objectIdentifier));
				completions.addAll(getAllFunctionsForOneToken(thirdToken, isDotTerminating));
				return completions;
			}else{
				completions.addAll(getAllFunctionsForThreeTokens(firstToken, secondToken, thirdToken));
			}
		}
		
		return completions;
	}
	
	/**
	 * At this point, only catalog.owner.table.column
	 */
	private Collection<IETCompletionElement> doFourIdentifierTokens(
		boolean isDotTerminating,
		ITokenDescriptor[] lastTokens)
	{
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		String catalog = getTokenText(lastTokens[0]);
		String tableName = getTokenText(lastTokens[2]);
		String column = getTokenText(lastTokens[3]);
		
		ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
		objectIdentifier.setType_(EnumObjectType.TABLE);
		
		// A trailing dot after four parts yields no completions, and so does any non-MySQL server.
		if(isDotTerminating) {
			return completions;
		}else {
			// The second part is never read; the column lookup uses the first part as catalog, the
			// third as table and the fourth as the partial column name.
			if(isMySQL()){
				objectIdentifier.setCatalog(catalog);
				objectIdentifier.setName(tableName);
				completions.addAll(getColumnsUsingFromClause(objectIdentifier, column));
				return completions;
			}
		}
		
		return completions;
	}
}
