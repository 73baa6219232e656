/*
 * Lists the targets that may follow INTO: tables of the current catalog, plus schemas, catalogs
 * and, inside an INSERT ... INTO clause, common table expressions. Guards first raise
 * NoCompletionsAvailableException in these cases: the cursor is inside the keyword, the fragment
 * starts with a dot the dialect utility disallows, the cursor follows a database object, or a
 * SELECT ... INTO dialect cannot refer to tables. Subclasses override getStartingKeywordLength to
 * reuse this logic under a different leading keyword.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.Collections;

public class GenericIntoClausePredictor extends BaseDMLPredictor {
	private static final int STARTING_KEYWORD_LENGTH = 4; // "INTO".length(); 
	private static final String STAR = "*";
	/**
	 * Hook used by the keyword-offset check; subclasses return the length of their own leading
	 * keyword.
	 */
	protected int getStartingKeywordLength(){
	    return STARTING_KEYWORD_LENGTH;
	}

	public Collection<IETCompletionElement> getCompletions()
			throws SQLAssistException {		
		if(isOffestInStartingKeyword(getStartingKeywordLength())){
		    throw new NoCompletionsAvailableException();
		} 
		else if(isFragmentStartingWithDot() && !fUtil.canFragmentStartWithDot() || isCursorAfterDBObject()){
			throw new NoCompletionsAvailableException();
		}

        if(fFragment.getType() == EnumFragmentType.SELECTINTOCLAUSE && 
           !fUtil.canIntoReferTables()){
            throw new NoCompletionsAvailableException();
        }
        
		if(null == fAnalyzer) {
			analyze();
		}
		
		Collection<IETCompletionElement> result = Collections.emptyList();
		// The completion range starts and ends at the cursor offset, so it is empty.
		setCompetionsBounds(new CompletionOffsets(fOffset,fOffset));

		ObjectIdentifier tableId = GenericFactory.eINSTANCE.createObjectIdentifier();
		tableId.setType_(EnumObjectType.TABLE);
		tableId.setCatalog(getCurrentCatalog());
		
		// Under isInterBase() or isFirebird() the table identifier's name is set to "*" before the
		// lookup; other dialects leave the name unset.
		if(isInterBase() || isFirebird()){
			tableId.setName(STAR);
		}
		result =  getTables(tableId);

		// MySQL does not support another schemas from INTO clause.
		if (!(isMySQL() || isInterBase() || isFirebird())) {
			result.addAll(getSchemas(null,null));
		}
		result.addAll(getCatalogs(null));
		
		if (fFragment.getType() == EnumFragmentType.INSERTINTOCLAUSE) {
			result.addAll(getCommonTableExpressionTables());
		}
		
		// Schemas, catalogs and CTEs may all be absent, so the combined list can still be empty
		// here.
		if(result.isEmpty()){
		    throw new NoCompletionsAvailableException();
		}
		
		return result;
	}

}
