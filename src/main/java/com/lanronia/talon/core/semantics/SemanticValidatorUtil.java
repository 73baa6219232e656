/*
 * Pulls names and sub-fragments out of a parsed SQL fragment tree for semantic checks.
 * getLocalIdentifiers gathers declared parameter, variable, constant and loop-variable names.
 * extractTablesFromFragment and extractColumnChildsFromFragment walk owned fragments recursively,
 * with skipValidation and isDMLStatement deciding which branches to drop. getTokenText and
 * getIdentifierTokens turn column tokens into delimiter-free text or a four-slot qualified name,
 * and getColumnElements combines them with an SQLStatementAnalyzer to find matching column
 * elements. Every method is static and the class keeps no fields.
 */
package com.lanronia.talon.core.semantics;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.IParameter;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.IDMLColumn;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class SemanticValidatorUtil {

	/**
	 * Private so the class cannot be instantiated; it only groups static helpers.
	 */
	private SemanticValidatorUtil() {
	}

	/**
	 * Names come out in a fixed order: parameters, then variables, then constants, then loop
	 * variables. The ArrayList keeps duplicates, so a name found twice appears twice.
	 */
	static Collection<String> getLocalIdentifiers (ISQLFragment fragment) 
	{
		Collection<String> variables = new ArrayList<String>();
		
		// Parameters collected in PARAMETERDECLARATIONLIST
    	ISQLFragment[] paramLists = fragment.getFragments(EnumFragmentType.PARAMETERDECLARATIONLIST);
        for (ISQLFragment fList : Arrays.asList(paramLists)) {
        	if (fList != null) {
            	// PARAMETER under PARAMETERDECLARATIONLIST 
            	ISQLFragment[] params = fList.getFragments(EnumFragmentType.PARAMETER);
            	for (ISQLFragment fParam : Arrays.asList(params)) {
            		if (fParam != null) {
        				// The cast assumes every PARAMETER fragment implements IParameter; any
        				// other type throws ClassCastException here.
        				IParameter parameter = (IParameter) fParam;
        				String name = parameter.getTokenByTypeValue(EnumSQLTypes.PARAMETERNAME);
        				// Parameters that have no PARAMETERNAME token are left out of the result.
        				if (name != null) {
        					variables.add(name);
        				}
            		}
            	}
        	}
        }
        
    	// VARIABLEDECLARATION
    	ISQLFragment[] variableDecls = fragment.getFragments(EnumFragmentType.VARIABLEDECLARATION);
        for (ISQLFragment fVar : Arrays.asList(variableDecls)) {
        	if (fVar != null) {
        		variables.add(fVar.getTokenByTypeValue(EnumSQLTypes.VARIABLE));
        	}
        }
        
    	// CONSTANTSPEC
    	ISQLFragment[] constantSpecs = fragment.getFragments(EnumFragmentType.CONSTANTSPEC);
        for (ISQLFragment fConst : Arrays.asList(constantSpecs)) {
        	if (fConst != null) {
        		variables.add(fConst.getTokenByTypeValue(EnumSQLTypes.VARIABLE));
        	}
        }
        
        // VARIABLEEXPRESSION under LOOPSTATEMENT
    	variables.addAll(getIdentifiersFromLoopStatements(fragment));
        
        return variables;
	}

	/**
	 * For each LOOPSTATEMENT only the first VARIABLEEXPRESSION is read, taking its VARIABLE token.
	 * A loop holding two variable expressions contributes one name, and a loop with none
	 * contributes nothing.
	 */
	public static Collection<String> getIdentifiersFromLoopStatements(ISQLFragment fragment) 
	{
		Collection<String> variables = new ArrayList<String>();

		ISQLFragment[] loops = fragment.getFragments(EnumFragmentType.LOOPSTATEMENT);
        for (ISQLFragment fLoop : Arrays.asList(loops)) {
        	if (fLoop != null) {
        		ISQLFragment[] potentialVariables = fLoop.getFragments(EnumFragmentType.VARIABLEEXPRESSION);
        		if (potentialVariables.length > 0) {
            		variables.add(potentialVariables[0].getTokenByTypeValue(EnumSQLTypes.VARIABLE));
        		}
        	}
		}
		
        return variables;
	}
	
	/**
	 * True when the fragment's last token has type 23 or 21. The fragment must have a last token,
	 * since getLastToken() is dereferenced without a check.
	 */
	static boolean isQuotedLiteral (ISQLFragment fragment) {
		
		return  (fragment.getLastToken().getType() == 23 ||
				fragment.getLastToken().getType() == 21);
	}
	
	/**
	 * Null, or text not starting with the left delimiter, is returned unchanged. With [ and ] as
	 * delimiters, "[Order]" becomes "Order", and "[Order", still unclosed, becomes "Order" too.
	 */
	static String stripDelimiters(String text, ETModelUtil modelUtil) 
	{
		if (text != null) {
			text = modelUtil.stripDelimiters(text, modelUtil.getLeftDelimiter(), modelUtil.getRightDelimiter());
		}
		return text;
	}
	

    /**
     * Depth-first collection of TABLEREFERENCE fragments in tree order, returning an empty list
     * for null. A table reference is added whole and its children are not searched. Child
     * SELECTSTATEMENT subtrees are skipped, so tables inside subqueries are left out, while the
     * start fragment itself is searched even if it is a SELECTSTATEMENT.
     */
    @SuppressWarnings("unchecked")
	static List<ISQLFragment> extractTablesFromFragment(ISQLFragment fragment) 
    {
    	List<ISQLFragment> result = new LinkedList<ISQLFragment>();
    	
    	if (fragment ==  null)   	
    		return result;

    	if (fragment.getType() == EnumFragmentType.TABLEREFERENCE) {
    		result.add(fragment);
    	} else {
    		for (ISQLFragment child : fragment.getOwnedFragments()) {
    			if (child.getType() != EnumFragmentType.SELECTSTATEMENT) {
        			result.addAll(extractTablesFromFragment(child));
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Collects COLUMNNAME fragments, IDMLColumn children and, outside an INSERT, whole
     * SELECTSTATEMENT children, which are kept as one unit and not searched. Any other child is
     * opened one level, and each grandchild is searched recursively as the new parent. E.g. when a
     * WHERECLAUSE child of a non-INSERT statement holds a SELECTSTATEMENT, the WHERECLAUSE itself
     * is added. For an INSERT, skipValidation drops the VALUES clause and the SELECT child.
     */
    @SuppressWarnings("unchecked")
	static List<ISQLFragment> extractColumnChildsFromFragment(ISQLFragment fragment) 
    {
    	List<ISQLFragment> result = new LinkedList<ISQLFragment>();
    	
    	if (fragment ==  null)   	
    		return result;

    	if (fragment.getType() == EnumFragmentType.COLUMNNAME) {
    		result.add(fragment);
    	} else {
    		for (ISQLFragment child : fragment.getOwnedFragments()) {
    			
    			// Only direct children pass through skipValidation. Grandchildren visited in the
    			// loop below are not tested here; only their own children are, once the recursion
    			// reaches them.
    			if (skipValidation(child, fragment))
    				continue;
    			
    			if ((child instanceof IDMLColumn) || (child.getType() == EnumFragmentType.COLUMNNAME) ||
    				// Outside an INSERT a select statement counts as a column
    				(fragment.getType() != EnumFragmentType.INSERTSTATEMENT && 
        			child.getType() == EnumFragmentType.SELECTSTATEMENT)) {
        			result.add(child);
        			
    			} else if (child.getType() != EnumFragmentType.SELECTSTATEMENT) {
    				
    				for (ISQLFragment subchild : child.getOwnedFragments()) {
    					// Skip a nested SELECTSTATEMENT under TABLEREFERENCE
    					if (subchild.getType() == EnumFragmentType.SELECTSTATEMENT && 
    						child.getType() == EnumFragmentType.TABLEREFERENCE)
    						continue;

    					// Save the child holding a SELECTSTATEMENT as column
    					if (subchild.getType() == EnumFragmentType.SELECTSTATEMENT) {
        					result.add(child);
    					} else {
        					result.addAll(extractColumnChildsFromFragment(subchild));
    					}
    				}    				
    				
    			}
    			
    		}
    	}
    	return result;
    }


	/**
	 * True for WITH common-table-expression and chained-query clauses under any parent, and for
	 * VALUES or SELECT under an INSERT. It is also true for a DML statement or MERGE directly
	 * under a TABLEREFERENCE. MERGE is tested on its own because isDMLStatement does not include
	 * it.
	 */
	private static boolean skipValidation(ISQLFragment child, ISQLFragment parent) 
	{
		boolean skip = false;
		
		if (child.getType() == EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE || 
			child.getType() == EnumFragmentType.CHAINEDQUERIESCLAUSE) {
			skip = true;
		} else if (parent.getType() == EnumFragmentType.INSERTSTATEMENT && 
				(child.getType() == EnumFragmentType.VALUESCLAUSE || 
				 child.getType() == EnumFragmentType.SELECTSTATEMENT)) {
			skip = true;
		} else if (parent.getType() == EnumFragmentType.TABLEREFERENCE && 
				(isDMLStatement(child) || child.getType() == EnumFragmentType.MERGE)) {
			skip = true;
		}
		
		return skip;
	}

	/**
	 * Reads the token text through SQLAssistUtils, then strips delimiters with modelUtil, which
	 * receives the token as well as its text.
	 */
	static String getTokenText(ITokenDescriptor token, ETModelUtil modelUtil) {
		String ident = SQLAssistUtils.getTokenText(token, -1);
		return modelUtil.stripDelimiters(token, ident);
	}
	
	/**
	 * Slots 0 to 3 hold catalog, schema, table and name in that order, and
	 * modelUtil.getIdentifierTokens receives both the array and the column. Callers indexing the
	 * result should keep that order in mind.
	 */
	static ITokenDescriptor[] getIdentifierTokens(IColumnName column, ETModelUtil modelUtil)
	{
        // Initialize the fully qualified name.
		ITokenDescriptor[] identifierTokens = new ITokenDescriptor[4];
		identifierTokens[0] = column.getCatalog();
		identifierTokens[1] = column.getSchema();
		identifierTokens[2] = column.getTable();
		identifierTokens[3] = column.getName();
		
        return modelUtil.getIdentifierTokens(column, identifierTokens);
	}
	
	/**
	 * Both analyzer lookups get null for both arguments. The result is true if either the
	 * referenced tables or the external table references are non-empty.
	 */
	static boolean hasTables (SQLStatementAnalyzer fAnalyzer)
	{
		return !fAnalyzer.getReferencedTables(null, null).isEmpty() || 
		       !fAnalyzer.getExternalTableReferences(null, null).isEmpty();
	}

	/**
	 * Token text is stripped with a model util built for the analyzer's server type and version,
	 * not one passed in by the caller. When the statement has tables, the column is resolved
	 * through aliases and the FROM clause. Otherwise the named table's columns are searched with
	 * an exact EqualsMatcher. The two analyzer calls take defaultCatalog and the column name in
	 * opposite argument order.
	 */
	static Collection<ETDatabaseColumnElement> getColumnElements(
			ITokenDescriptor catalogToken, 
			ITokenDescriptor schemaToken,
			ITokenDescriptor tableToken, 
			String defaultCatalog, ITokenDescriptor columnToken, 
			SQLStatementAnalyzer fAnalyzer)
	{
		Collection<ETDatabaseColumnElement> elements = new ArrayList<ETDatabaseColumnElement>();
		
		ETModelUtil util = ETModelUtil.getInstance(fAnalyzer.getServerType(), fAnalyzer.getServerVersion());

		ObjectIdentifier objectId = GenericFactory.eINSTANCE.createObjectIdentifier();
		objectId.setType_(EnumObjectType.TABLE);
		objectId.setName(getTokenText(tableToken, util));
		objectId.setSchema(getTokenText(schemaToken, util));
		objectId.setCatalog(getTokenText(catalogToken, util));

		if (SemanticValidatorUtil.hasTables(fAnalyzer)) {
			elements = fAnalyzer.getColumnsUsingAliasAndFromClause(objectId, defaultCatalog, getTokenText(columnToken, util));
		} else {
			elements = fAnalyzer.getColumns(objectId, getTokenText(columnToken, util), defaultCatalog, ETStringMatcher.EqualsMatcher.getInstance());
		}
		
		return elements;
	}

	/**
	 * Only SELECT, INSERT, DELETE and UPDATE count; every other type, MERGE included, falls
	 * through to false.
	 */
	static boolean isDMLStatement(ISQLFragment fragment) {
		switch (fragment.getType()) {
			case SELECTSTATEMENT:
			case INSERTSTATEMENT: 
			case DELETESTATEMENT: 
			case UPDATESTATEMENT:
				return true;
		}
		return false;
	}



}
