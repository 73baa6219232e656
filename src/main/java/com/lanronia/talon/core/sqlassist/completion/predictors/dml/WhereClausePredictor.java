/*
 * Suggests completions inside a WHERE clause by deferring to the column-prediction logic of its
 * superclass. getCompletions first rejects a cursor inside the opening keyword. For a DB2 or SQL
 * Server UPDATE or DELETE whose WHERE is followed by the keyword current, getStartingKeywordLength
 * widens that keyword length. getCompletions then turns a null or empty result from
 * getCompletionsAfterDelimiter into NoCompletionsAvailableException.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.List;

/**
 * <p>Completion engine - where clause of a statement</p>
 * 
 */
public class WhereClausePredictor extends PredictorForColumns
{
	/**
	 * Equals the length of "where" and is returned in every case where "current" is not found.
	 */
	private static final int STARTING_KEYWORD_LENGTH = 5;
	
	private int getStartingKeywordLength()
	{
		EnumServerType dbType = getServerType();
		if((dbType == EnumServerType.DB2 || dbType == EnumServerType.SQLSERVER) && (fFragment.getParent().getType() == EnumFragmentType.UPDATESTATEMENT || fFragment.getParent().getType() == EnumFragmentType.DELETESTATEMENT)){
			List<ITokenDescriptor> tokens = fFragment.getTokens();
			StringBuilder sb = new StringBuilder(); 
			boolean foundCurrentOf = false;
			
			if(tokens != null && !tokens.isEmpty()){
				// Scanning starts right after the first "where" keyword. Tokens that are neither
				// keywords nor plain tokens, such as whitespace, are passed over. The first
				// keyword or plain token ends the scan, and foundCurrentOf is set only when that
				// keyword is "current".
				ITokenDescriptor whereToken = fFragment.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, "where");
				if(whereToken != null){
					sb.append(whereToken.getValue());
					boolean stop = false;
					for (int i = tokens.indexOf(whereToken) + 1 ; i < tokens.size() && stop == false; i++) {
						ITokenDescriptor token = tokens.get(i);
						switch (token.getTokenClass()) {
							case KEYWORD:
								if("current".equalsIgnoreCase(token.getValue())){
									foundCurrentOf = true;
									sb.append(token.getValue());
								}
								stop = true;
								break;
							case TOKEN:
								stop = true;
								break;

							default:
								sb.append(token.getValue());
								break;
						}
					}
				}
			}
			
			int len = STARTING_KEYWORD_LENGTH;
			if(sb.length() > 0){
				if(foundCurrentOf){
					// With "current" found, the maximum int is returned instead of 5.
					len = Integer.MAX_VALUE;
				}
			}else{
				len = STARTING_KEYWORD_LENGTH;
			}
			
			return len;
		}else{
			return STARTING_KEYWORD_LENGTH;
		}
	}

	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{
		if(isOffestInStartingKeyword(getStartingKeywordLength())){ 
			throw new NoCompletionsAvailableException();
		}
		
		Collection<IETCompletionElement> ce = super.getCompletionsAfterDelimiter();
		if (ce != null && ! ce.isEmpty()) {
			return ce;
		} else {
			throw new NoCompletionsAvailableException();
		}
	}
}
