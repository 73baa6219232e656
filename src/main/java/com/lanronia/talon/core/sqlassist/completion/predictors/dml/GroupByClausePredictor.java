package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.List;

/**
 * Completes GROUP BY. Its starting keyword length is measured from the tokens, not fixed.
 */
public class GroupByClausePredictor extends GroupByColumnPredictor {
	
	private static final int STARTING_KEYWORD_LENGTH = 8;
	
	/**
	 * Returns the starting keyword length.
	 *  The starting keyword length is calculated from tokens in the "group by" fragment.
	 *  In case when "group by" is not complete (that means it is a single keyword "group")
	 *  we can not return predictions and return Integer.MAX_VALUE to indicate that we are 
	 *  in the "starting keyword" and prediction will not be available.
	 *  In all other valid cases the function returns the length of the collected keyword text.
	 *  
	 * @return The starting keyword length
	 */
	private int getStartingKeywordLength() {
		
		List<ITokenDescriptor> tokens = fFragment.getTokens();
		StringBuilder sb = new StringBuilder();
		boolean byKeywordExists = false;
		// Scans forward from "group". Whitespace and other non-keyword tokens are counted, and the
		// first keyword or TOKEN stops the scan.
		if (tokens != null && !tokens.isEmpty()) {
			// start right after the "group" keyword
		    
		    ITokenDescriptor groupTokenDescr = fFragment.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, "group");
		    if(groupTokenDescr != null){
			
    			sb.append(groupTokenDescr.getValue());
    			tokenLoop:
    			for (int i = tokens.indexOf(groupTokenDescr) + 1; i < tokens.size(); i++) {
    				ITokenDescriptor token = tokens.get(i);
    				switch (token.getTokenClass()) {
    					case KEYWORD:
    						if ("by".equalsIgnoreCase(token.getValue())){
    							byKeywordExists = true;
    							sb.append(token.getValue());
    						}
    						break tokenLoop;
    					case TOKEN:
    						break tokenLoop;
    					default:
    						sb.append(token.getValue());
    				}
    			}
		    }
		}

		
		// "group" without "by" gives Integer.MAX_VALUE, so the cursor counts as inside the
		// keyword. If no "group" token is found, the fixed length is used.
		if(sb.length() > 0){
			if(byKeywordExists == false){
				return Integer.MAX_VALUE; 
			}
			return sb.length();
		}
		else {
			return STARTING_KEYWORD_LENGTH;
		}
	}

	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
					
		if (isOffestInStartingKeyword(getStartingKeywordLength())) { 
           		throw new NoCompletionsAvailableException();
      	}
		if(null == fAnalyzer){
				analyze();
			}
		
		// Without a referenced table there are no columns to offer.
		if(!hasReferencedTables()){
			throw new NoCompletionsAvailableException();
		}
			
		return (super.doGetCompletions());
	}
}
