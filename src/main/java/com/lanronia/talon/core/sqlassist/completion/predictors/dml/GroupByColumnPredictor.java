/*
 * Completes column positions in GROUP BY and similar lists. getCompletions runs guards, builds the
 * analyzer lazily and requires referenced tables. It then calls doGetCompletions, which subclasses
 * can also call directly after their own checks. On a delimiter not preceded by a dot,
 * doGetCompletions offers columns and tables from the FROM clause, plus schemas and catalogs when
 * a non-CTE table is referenced. Otherwise it treats the preceding tokens as a dotted identifier
 * and dispatches on how many name parts it has. Completion bounds are set on the predictor before
 * results are gathered.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class GroupByColumnPredictor extends PredictorForColumns {
	
	/**
	 * Keyword texts searched for among the fragment's tokens; ASC and DESC are compared ignoring
	 * case.
	 */
	private static final String WITH = "with";
	private static final String ROLLUP = "rollup";
	private static final String ASC = "asc";
	private static final String DESC = "desc";
	
	/**
	 * 
	 * @return the completions for the current position
	 * @throws SQLAssistException when no completions are available, e.g. after
	 * WITH/ROLLUP, after ASC/DESC or when no tables are referenced
	 */
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException  {
		
		if(isAfterWithOrRollup() || isAfterDescAscNoComma() || isCursorAfterDBObject()){		    
            throw new NoCompletionsAvailableException();
        }
		
		if(null == fAnalyzer){
			analyze();
		}
		
		if(!hasReferencedTables()){
			throw new NoCompletionsAvailableException();
		}
		
		// An empty result is turned into an exception here, whereas doGetCompletions itself may
		// return an empty list.
		Collection result = doGetCompletions();
		if(result != null && !result.isEmpty()){
		    return result;
		}
		
		throw new NoCompletionsAvailableException();
	}
	
	public Collection<IETCompletionElement> doGetCompletions() throws SQLAssistException {
        // The guards are repeated because callers such as the group-by clause subclass call this
        // method directly and bypass getCompletions.
        if(isAfterWithOrRollup() || isAfterDescAscNoComma() || isCursorAfterDBObject()){         
            throw new NoCompletionsAvailableException();
        }
        
        Collection result;		
		int lastTokIndex = getLastTokenNotWS();
		ITokenDescriptor lastTokenNotWS = fFragment.getTokenAtIndex(lastTokIndex);
		
		// A delimiter not preceded by a dot means a fresh name is starting, as in "group by a, "
		// with the cursor at the end; after "t." the identifier path below is taken instead.
		if(TokenUtils.isDelimiter(getToken()) && (isDot(lastTokenNotWS) == false)) { 
		    ObjectIdentifier tableId = GenericFactory.eINSTANCE.createObjectIdentifier();
            tableId.setType_(EnumObjectType.TABLE);
            // The completion range is empty and sits at the cursor.
            setCompetionsBounds(new CompletionOffsets(fOffset,fOffset));
            result = getColumnsUsingFromClause(tableId,null);
			//In MySQL GROUP BY add aliases defined in SELECT clause (if any) 
 			if(isMySQL() && isInGroupBy()) {
 			    // Select-list aliases are added only when isMySQL() holds and the cursor is in a
 			    // group-by fragment.
 			    result.addAll(getColumnAliases(null));
 		    }
			result.addAll(this.getTablesUsingFromClause(tableId));
			// Schemas and catalogs only when some referenced table is not a CTE
	        boolean foundDifferentTables=false;
            // The loop stops at the first referenced table that is not a common table expression;
            // if every table is a CTE the flag stays false.
            for (ETDatabaseElement table : fAnalyzer.getReferencedTables(null, null)) {
                if (!table.isCommonTableExpression()) {
                    foundDifferentTables=true;
                    break;
                }
            }
            if (foundDifferentTables)
            {
	            // Under isMySQL() schemas are skipped, but catalogs are still added.
	            if(!isMySQL()) {
	                result.addAll(this.getSchemasUsingFromClause(getCurrentCatalog(),null));
	            }
				result.addAll(getCatalogsUsingFromClause(null));
            }
		}
        else {
            result = getObjectsFromIdentifier();
        }
		
		return result;
			
	}
	
	/**
	 * Checks present of <BR>"WITH CUBE|ROLLUP" clause
	 * @return true if "WITH CUBE|ROLLUP" clause present
	 */
	private boolean isAfterWithOrRollup(){
		boolean result = false;
		ITokenDescriptor[] tokens = new ITokenDescriptor[]{
				                  fFragment.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, WITH),
				                  fFragment.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, ROLLUP)
		};
		
		for (int i = 0; i < tokens.length; i++) {
            if(tokens[i] != null){
                // Counts as after the keyword only when the offset is strictly past the token's
                // end: WITH at stream position 30 with length 4 ends at 34, so offset 35 is after
                // it but 34 is not.
                if (fOffsetInStmt > (tokens[i].getStreamPosition() + tokens[i].getLength())) {
                    result = true;
                    break;
                }
            }
        }
		
		return result;
	}
	
	/**
	 * Only the last non-whitespace token is checked, so once a comma or any other token follows
	 * ASC or DESC, completions are allowed again.
	 */
	private boolean isAfterDescAscNoComma(){
		boolean result = false;
		int lastTokenNotWS = getLastTokenNotWS();
		ITokenDescriptor token = fFragment.getTokenAtIndex(lastTokenNotWS);
		if(token.getValue().equalsIgnoreCase(ASC)
			|| token.getValue().equalsIgnoreCase(DESC)){
			result = true;
		}
		return result;
	}
	
	/**
	 * True when this fragment, or its direct parent, is a GROUP BY clause.
	 */
	private boolean isInGroupBy(){
	    return (fFragment.getType() == EnumFragmentType.GROUPBYCLAUSE) || 
	           ((fFragment.getParent() != null) && (fFragment.getParent().getType() == EnumFragmentType.GROUPBYCLAUSE));
	}
	
	private Collection<IETCompletionElement> getObjectsFromIdentifier(){
		Collection<IETCompletionElement> result;		
		int lastTokIndex = getLastTokenNotWS();
		ITokenDescriptor lastTokenNotWS = fFragment.getTokenAtIndex(lastTokIndex);
		int numOfIdentifierTokens  = 0;
		ITokenDescriptor replacedToken = null;//Will get set depending on what  gets processed
		ITokenDescriptor[] tokens = null;
		boolean precedingDot = false;
		int fragmentSQLOffset = getFragmentsSqlStart();//Offset in SQL where the current fragment begins
		
		// After a dot, or when the cursor token is a database object, the last non-whitespace
		// token is the one replaced, and identifier parts are gathered back from it. Otherwise the
		// cursor token is replaced, and the tokens before it are used.
		if( (isDot(lastTokenNotWS) == true) || (isDBObject(getToken()) == true) ) { 
			replacedToken = lastTokenNotWS;
			precedingDot = isDot(replacedToken);
			tokens = filterWS(fFragment, replacedToken);
		}
		else {
			replacedToken = getToken();
			precedingDot = isDot(replacedToken);
			//Get the list of tokens preceeding the currently replaced token since these 
			//may affect the set of completions, e.g. FROM a.b.
			tokens = getPreceedingTokens(fFragment, replacedToken);
		}
		
		//Update the completions SQL fromOffset to include the replaced token in the 
		//string being used to correct the SQL, so it gets replaced by the value the
		//user types in from the completions engine
		int[] tokenReplacementBounds = getReplacementBounds(replacedToken);
		// Bounds combine where the fragment starts in the SQL, the cursor offset, and the start
		// and end of the replaced token, so a chosen item overwrites that token.
		setCompetionsBounds(new CompletionOffsets(fragmentSQLOffset, fOffset,tokenReplacementBounds[0], tokenReplacementBounds[1]));		
		
		// Once fUtil accepts the tokens and dots are removed, the number of name parts picks the
		// handler, from one to four. More than four parts, or a sequence fUtil rejects, gives an
		// empty list.
		if (fUtil.isPossibleIdentifier(tokens)){
			
			tokens = fUtil.filterDots(tokens);
			
			switch(tokens.length){
			
				case 1:
					result = doOneIdentifierToken(precedingDot, tokens, false);
					break;
	
				case 2:		
					result = doTwoIdentifierTokens(precedingDot, tokens, false);
					break;
					
				case 3:
					result = doThreeIdentifierTokens(precedingDot, tokens);
					break;
					
				case 4:
					result = doFourIdentifierTokens(precedingDot, tokens);
					break;
	
				default:
					result = Collections.emptyList();
			}
		}
		else{
			result = Collections.emptyList();
		}
		
		return result;
	}
	
	/**
	 * Walks backwards from the replaced token, including it, towards the fragment start. It
	 * collects non-whitespace tokens in their original order and stops at the first keyword or
	 * non-whitespace word delimiter. Whitespace is skipped, so "a . b" gives the same tokens as
	 * "a.b". Null arguments raise IllegalArgumentException.
	 */
	protected ITokenDescriptor[] filterWS(ISQLFragment sqlFrag, ITokenDescriptor replacedTokenDescriptor){

        if(sqlFrag == null){
            throw new IllegalArgumentException("SQL fragment cannot be null");
        }

        if(replacedTokenDescriptor == null){
            throw new IllegalArgumentException("Token cannot be null");
        }

        List<ITokenDescriptor> tokens = sqlFrag.getTokens();
        int filterStartPos = tokens.indexOf(replacedTokenDescriptor);

        LinkedList<ITokenDescriptor> result = new LinkedList<ITokenDescriptor>();

        // indexOf gives -1 for a token not in the list, and an iterator from 0 would then quietly
        // yield nothing; this makes that case an error instead.
        if (filterStartPos < 0) {
            throw new IllegalStateException("Token not found in fragment");
        }

        // The iterator starts just after the replaced token, so the first previous() returns that
        // token itself.
        for (ListIterator<ITokenDescriptor> iterator = tokens.listIterator(filterStartPos + 1); iterator.hasPrevious();) {         
            ITokenDescriptor currentToken = iterator.previous();    
            if(fUtil.isWordDelimiter(currentToken) && currentToken.getTokenClass() != EnumTokenClass.WS
                    || currentToken.getTokenClass() == EnumTokenClass.KEYWORD){
                break;//stop at delimeter
            }
            else if (currentToken.getTokenClass() != EnumTokenClass.WS) {
                result.addFirst(currentToken);
            }  
        }
        return result.toArray(new ITokenDescriptor[result.size()]);
    }
	
	/**
	 * True for column, table, schema, catalog or database token types.
	 */
	private boolean isDBObject(ITokenDescriptor td) {
		return td.getTokenType() == EnumSQLTypes.COLUMN  || 
		       td.getTokenType() == EnumSQLTypes.TABLE   ||
		       td.getTokenType() == EnumSQLTypes.SCHEMA  ||
		       td.getTokenType() == EnumSQLTypes.CATALOG ||
		       td.getTokenType() == EnumSQLTypes.DATABASE;
	}
	
}
