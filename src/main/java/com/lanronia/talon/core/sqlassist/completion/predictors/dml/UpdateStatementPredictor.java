package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.commands.ifaces.dml.IUpdateStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.Collection;

/**
 * UPDATE statement completions.
 */
public class UpdateStatementPredictor extends TableReferencePredictor
{
	//Length of the starting keyword UPDATE.
	private static final int STARTING_KEYWORD_LENGTH = "update".length(); // NON-NLS-1

	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{
		Collection<IETCompletionElement> retCompletions;
		// No completions are offered in the whitespace before the statement or inside the UPDATE
		// keyword.
		if( ETModelUtil.isInPreceedingWS( fFragment, fOffsetInStmt ) )
		{
			throw new NoCompletionsAvailableException();
		}
		else if( isOffestInStartingKeyword( STARTING_KEYWORD_LENGTH ) )
		{
			throw new NoCompletionsAvailableException();
		}
		//If the completions are not available 
		//or if the last non-whitespace token is of type 38
		//throw exception
		if( areNoComplAvailable() || 
				fFragment.getTokenAtIndex( getLastTokenNotWS() ).getType() == 38 )
		{
			throw new NoCompletionsAvailableException();
		}

		ISQLFragment topClause = ( (IUpdateStatement) fFragment ).getTopClause();
		// While the cursor is at or before the end of the TOP clause, no table names are offered.
		// The clause offsets are relative to the statement, as the cursor offset is.
		if( topClause != null && ( topClause.getSQLStart() + topClause.getSQLLength() ) >= fOffsetInStmt )
		{
			throw new NoCompletionsAvailableException();
		}
		// Unlike the base getCompletions, an empty result here is returned as it is rather than
		// thrown.
		retCompletions = super.getUnfilteredCompletions();

		return retCompletions;
	}


}
