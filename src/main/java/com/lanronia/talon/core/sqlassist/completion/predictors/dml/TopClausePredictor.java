/*
 * Offers completions for a TOP clause by handing off to a predictor chosen by the parent fragment:
 * a SELECT clause parent uses the UNKNOWN-type predictor, a DELETE that has a WHERE/FROM clause
 * gets nothing, and any other parent gets the table reference predictor's unfiltered list. A null
 * or empty result becomes NoCompletionsAvailableException instead of being returned.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

public class TopClausePredictor extends BaseDMLPredictor
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.
	 * BasePredictor#getCompletions()
	 */
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{
		// Nothing is offered while the cursor is inside the clause's own text.
		if( isCursorInTheFragment() )
			throw new NoCompletionsAvailableException();

		ISQLFragment parent = this.fFragment.getParent();
		PredictorFactory factory = PredictorFactory.getFactory();
		Collection<IETCompletionElement> completions = null;
		if( parent.getType().equals( EnumFragmentType.SELECTCLAUSE ) )
		{
			completions = factory.createPredictorFromPredictor( EnumFragmentType.UNKNOWN, this ).getCompletions();
		}
		else if( parent.getType().equals( EnumFragmentType.DELETESTATEMENT ) &&
				parent.getFragment( EnumFragmentType.WHEREFROMCLAUSE ) != null )
		{
			// Don't make completion for "DELETE TOP [no completion] FROM"
			throw new NoCompletionsAvailableException();
		}
		else
		{
			// The cast needs the factory to return a TableReferencePredictor for TABLEREFERENCE.
			// Its areNoComplAvailable guard runs first because getUnfilteredCompletions does not
			// check it.
			TableReferencePredictor predictor = (TableReferencePredictor) factory.createPredictorFromPredictor(
					EnumFragmentType.TABLEREFERENCE,
					this );
			if( predictor.areNoComplAvailable() )
				throw new NoCompletionsAvailableException();

			completions = predictor.getUnfilteredCompletions();
		}
		if( null == completions || completions.isEmpty() )
			throw new NoCompletionsAvailableException();

		return completions;

	}

}
