/*
 * Base for SQL assists: it stores the context set through ISQLAssist and decides whether function
 * suggestions fit the current position. Setting the provider also picks the ETModelUtil for the
 * provider's native datasource, so it should happen before code that uses fUtil. getServerType and
 * getServerVersion ask the provider again on every call and need it set.
 * shouldAddFunctionsAsSuggestions climbs from fFragment through its parents and compares stream
 * positions against getToken(), so the fragment, token and offset must be set first. Subclasses
 * supply getTokenText.
 */
package com.lanronia.talon.core.sqlassist;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

public abstract class SQLAssist implements ISQLAssist 
{
	protected ISQLAssistProvider        fSQLAssistProvider = null;
	protected ISQLFragment              fStatement = null;
	protected ISQLFragment              fFragment = null;
	protected IFragmentManager          fFragmentManager = null;
	protected ITokenDescriptor          fToken = null;
	/**
	 * Offset in the whole document, read when matching SET assignments.
	 */
	protected int                       fOffset;
	/**
	 * Offset measured within the current statement.
	 */
	protected int 						fOffsetInStmt; 
	/**
	 * Default instance, used until setSQLAssistProvider replaces it.
	 */
	protected ETModelUtil 				fUtil = new ETModelUtil();
	/**
	 * Never assigned in this class; it stays null unless a subclass sets it.
	 */
	protected SQLStatementAnalyzer 		fAnalyzer;

	
    /*---------------------------------------------------------------------------*/
    /* setSQLAssistProvider
    /*---------------------------------------------------------------------------*/
    /**
     * @param sQLAssistProvider the SQL assist provider to use
     */
	@Override
    public void setSQLAssistProvider(ISQLAssistProvider sQLAssistProvider) 
    {
    	this.fSQLAssistProvider = sQLAssistProvider;
    	
    	// See if there is an active datasource and if so, get the server type
    	// so that the matching model util can be set...
    	ServerIdentifier si = sQLAssistProvider.getNativeDatasource();
    	// With no native datasource, fUtil is set to null, replacing the default instance created
    	// at construction.
    	if (si != null) {
    		fUtil = ETModelUtil.getInstance(si.getServerType(), si.getServerVersion());
    	}
    	else {
    		fUtil = null;
    	}
    	
    }
   
    /*---------------------------------------------------------------------------*/
    /* getSQLAssistProvider
    /*---------------------------------------------------------------------------*/
    /**
     * @return the SQL assist provider
     */
	@Override
    public ISQLAssistProvider getSQLAssistProvider() 
    {
		return fSQLAssistProvider;
    }

    /*---------------------------------------------------------------------------*/
    /* fragment
    /*---------------------------------------------------------------------------*/
	@Override
    public void setFragment(ISQLFragment fragment) 
    {
    	this.fFragment = fragment;
    }
    
	@Override
    public ISQLFragment getFragment() 
    {
    	return this.fFragment;
    }

   
    /*---------------------------------------------------------------------------*/
    /* fragmentManager
    /*---------------------------------------------------------------------------*/
	@Override
    public void setFragmentManager(IFragmentManager fragmentManager) 
    {
    	this.fFragmentManager = fragmentManager;
    }
    
	@Override
    public IFragmentManager getFragmentManager() 
    {
    	return this.fFragmentManager;
    }

   
    /*---------------------------------------------------------------------------*/
    /* offset
    /*---------------------------------------------------------------------------*/
	@Override
    public void setOffset(int offset) 
    {
    	this.fOffset = offset;
    }
    
	@Override
    public int getOffset() 
    {
    	return this.fOffset;
    }

   
    /*---------------------------------------------------------------------------*/
    /* fOffsetInStmt
    /*---------------------------------------------------------------------------*/
	@Override
    public void setOffsetInStatement(int offset) 
    {
    	this.fOffsetInStmt = offset;
    }
    
	@Override
    public int getOffsetInStatement() 
    {
    	return this.fOffsetInStmt;
    }

   
    /*---------------------------------------------------------------------------*/
    /* fragmentStatement
    /*---------------------------------------------------------------------------*/
	@Override
    public void setStatement(ISQLFragment fragmentStatement) 
    {
    	this.fStatement = fragmentStatement;
    }
    
	@Override
    public ISQLFragment getStatement() 
    {
    	return this.fStatement;
    }
   
    /*---------------------------------------------------------------------------*/
    /* token
    /*---------------------------------------------------------------------------*/
	@Override
    public void setToken(ITokenDescriptor token) 
    {
    	this.fToken = token;
    }
    
	@Override
    public ITokenDescriptor getToken() 
    {
    	return this.fToken;
    }
   
    /**
     * Returns null when the provider has no native datasource. The provider must already be set,
     * since getSQLAssistProvider() is dereferenced directly.
     */
    protected EnumServerType getServerType()
    {
    	EnumServerType serverType = null;
    	ServerIdentifier si = getSQLAssistProvider().getNativeDatasource();
    	if (si != null) {
    		serverType = si.getServerType();
    	}
    	return serverType;
    }
   
    /**
     * Same lookup as getServerType: null without a native datasource, and the provider must
     * already be set.
     */
    protected ServerVersion getServerVersion()
    {
    	ServerVersion serverVersion = null;
    	ServerIdentifier si = getSQLAssistProvider().getNativeDatasource();
    	if (si != null) {
    		serverVersion = si.getServerVersion();
    	}
    	return serverVersion;
    }
   
    protected boolean isDot(ITokenDescriptor token) 
    {
    	return ETModelUtil.isDot(token);
    }
   
    protected abstract String getTokenText(ITokenDescriptor token);

    /*
     * Walks up from the current fragment to decide whether functions
     * should be offered as suggestions.
     */
   	public  boolean shouldAddFunctionsAsSuggestions(){

   		// The walk ends when a case sets tmpStmt to null; cases that leave it set let the loop
   		// climb to the parent. SELECTCLAUSE sets true but keeps climbing, so an enclosing
   		// SELECTSTATEMENT can still turn the result back to false. E.g. in a select list whose
   		// SELECTSTATEMENT has an INSERTINTOCLAUSE ancestor, SELECTCLAUSE gives true and the
   		// SELECTSTATEMENT then gives false.
   		boolean result = false;
   		ISQLFragment tmpStmt = fFragment;
        while(tmpStmt != null){
        	switch(tmpStmt.getType()){
        	    // Suggest functions within a where clause.
        	    case WHERECLAUSE:
		        // Suggest functions within a having clause.
        	    case HAVINGCLAUSE: 
        	    // Suggest functions within a values clause.
        	    case VALUESCLAUSE: 
        	    // Suggest functions within a returning clause.
        	    case RETURNINGCLAUSE: 
        	    // Suggest functions within a hierarchical query clause.
        	    case HIERARCHICALQUERYCLAUSE: 
        	    // Suggest functions within udf definition.
        	    case USERDEFINEDFUNCTION:
        	    case FUNCTIONBODY:
        	        result = true;
        	        tmpStmt = null;
        	    break;

        	    // Suggest functions within an order by clause, except for InterBase and Firebird.
        	    case ORDERBYCLAUSE:
        	        // For InterBase or Firebird, tmpStmt is left set, so the walk continues upward
        	        // and an enclosing clause can still decide.
        	        if(!EnumServerType.INTERBASE.equals(getServerType()) && 
        	        		!EnumServerType.FIREBIRD.equals(getServerType())){
        	            result = true;
        	            tmpStmt = null;
        	        }
        	    break;

    	        // If we're after an equals in a set assignment clause
        	    // then suggest functions.
        	    case SETASSIGNMENTCLAUSE:
        	        // True only when the "=" token lies before the current token, and the walk
        	        // stops either way. E.g. "=" at stream position 5 and the token at 7 gives
        	        // true; with the token at 3, on the assigned column, it gives false.
        	        ITokenDescriptor equality = tmpStmt.getTokenByTokenClassAndValue(EnumTokenClass.TOKEN, "="); //$NON-NLS-1$
        	        if(equality != null && equality.getStreamPosition() < getToken().getStreamPosition() ){
        	            result = true;
        	        }
        	        tmpStmt = null;
        	    break;
        	    
        	    // If we're after an equals in a set column clause
        	    // then suggest functions.
        	    case SETCOLUMNCLAUSE:
        	    	// The token tested here comes from fFragment, the starting fragment, not from
        	    	// this SETCOLUMNCLAUSE. It is the last token that is not whitespace or
        	    	// comment, at or before the current token, and its type is compared against
        	    	// 51. Otherwise the assignment containing fOffset gets the same "=" position
        	    	// test as above.
        	    	if(fFragment.getTokenAtIndex(getLastTokenNotWS()).getType() == 51){
        	            result = true;
        	        }
                    else {
    	            	ISQLFragment [] assigments = tmpStmt.getFragments(EnumFragmentType.SETASSIGNMENTCLAUSE);
                    	
                    	if (assigments != null && assigments.length > 0) {
                    		for (ISQLFragment assignment : assigments) {
                    			// Only the first assignment containing fOffset is tested; the
                    			// break ends the search whether or not it set the result.
                    			if (assignment.containsStreamPosition(fOffset)) {
			        	            ITokenDescriptor tokenDesc = assignment.getTokenByTokenClassAndValue(EnumTokenClass.TOKEN, "="); //$NON-NLS-1$
			        	            
			        	            if(tokenDesc != null && tokenDesc.getStreamPosition() < getToken().getStreamPosition() ){
			        	                result = true;
			        	            }
			        	            break;
                    			}
                    		}
                    	}
                    }
                    
        	        tmpStmt = null;
        	    break;
        	    
	    	    // This case always stops the walk, keeping any result set lower down unless an
	    	    // INSERTINTOCLAUSE ancestor clears it.
	    	    case SELECTSTATEMENT:
	    	    	// No functions within a INSERT ... SELECT statement.
	    	    	ISQLFragment stmtIntoStmt = FragmentUtils.getAncestorFragment(
	    	    			tmpStmt, EnumFragmentType.INSERTINTOCLAUSE, false);

	    	    	if(stmtIntoStmt != null) {
	    	    		result = false; 
	    	    	}
	    	    	tmpStmt = null;
	    	    break;
        	        
        	    // No break from the walk here, so enclosing fragments can still change the result.
        	    case SELECTCLAUSE : 
    	            result = true;
    	        break;

        	    default:
        	    break;
        	    }
        	    
        	    if(tmpStmt != null){
        	        tmpStmt = tmpStmt.getParent();
        	    }
        	}
   		
   		return result;
   	}

   	/**
   	 * Returns the index in fFragment's token list of the last token that is neither whitespace nor
   	 * a comment and does not start after the current token, or -1 when none qualifies. E.g. for
   	 * tokens "SET", " ", "x", " " with the current token at "x", the scan stops at index 3 and
   	 * returns 2.
   	 */
   	protected int getLastTokenNotWS() {

   		int tokenIndex = -1;
   		for(int i = 0; i < this.fFragment.getTokens().size(); i++){
   			ITokenDescriptor token = this.fFragment.getTokens().get(i);
   			if(token.getStreamPosition() > getToken().getStreamPosition()){
    			break;
     		}

 		    if(!TokenUtils.isWS(token) && !TokenUtils.isComment(token)){
     			tokenIndex = i;
     		}
 		}
 		return tokenIndex;
   	}
}
