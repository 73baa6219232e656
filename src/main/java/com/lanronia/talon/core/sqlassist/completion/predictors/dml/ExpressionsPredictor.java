/*
 * Supplies completions for an expression position by walking from the current fragment up through
 * its parents until it meets a clause it can hand the work to, then returns what that delegate
 * predictor produces. The walk stops at the first compute, group-by, condition-body or values
 * fragment, or at an enclosing select, update, insert or delete statement. If nothing matched, a
 * predictor for the UNKNOWN fragment type is used. Delegates come from the shared PredictorFactory
 * and are given this predictor as their source.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.completion.predictors.ICompletionPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

public class ExpressionsPredictor extends BaseDMLPredictor {

	@Override
	public Collection<IETCompletionElement> getCompletions()
			throws SQLAssistException {
	    // A cursor directly after a database object gets no expression completions, so the
	    // ancestor walk is skipped entirely.
	    if(isCursorAfterDBObject()){
	        throw new NoCompletionsAvailableException();
	    }
	    
		ICompletionPredictor predictor = null;
		ISQLFragment fragmentToCheck = fFragment;
		PredictorFactory factory = PredictorFactory.getFactory();

		while (fragmentToCheck != null) {
			switch (fragmentToCheck.getType()) {
			case COMPUTECLAUSE:
				predictor = factory.createPredictorFromPredictor(EnumFragmentType.COMPUTECLAUSE, this);
				break;

			// A group-by ancestor is mapped to the column-name predictor, not to a group-by
			// predictor.
			case GROUPBYCLAUSE:// e.g. select * from t1 group by
								// <cursorPosition>
				predictor = factory.createPredictorFromPredictor(EnumFragmentType.COLUMNNAME, this);
				break;
			case CONDITIONBODY:
				predictor = factory.createPredictorFromPredictor(EnumFragmentType.CONDITION, this);
				break;
			case SELECTSTATEMENT:
			case UPDATESTATEMENT:
			case INSERTSTATEMENT:
			case DELETESTATEMENT:
				// Reaching a statement ends the search without a delegate, so an expression
				// outside any recognised clause falls through to the UNKNOWN predictor.
				fragmentToCheck = null; // breakout of the while loop
				break;
			case VALUESCLAUSE: {
				predictor = factory.createPredictorFromPredictor(EnumFragmentType.VALUESCLAUSE, this);
				break;
			}
			default:
				break;
			}
			
			// Leaving on the first match means the innermost matching ancestor wins over any outer
			// one.
			if (fragmentToCheck != null && predictor != null) {
				break;
			}
			
			if (fragmentToCheck != null) {
				// Get the next sql fragment in check
				fragmentToCheck = fragmentToCheck.getParent();
			}
		}
		if (null == predictor) {
			predictor = factory.createPredictorFromPredictor(EnumFragmentType.UNKNOWN, this);
		}
		return predictor.getCompletions();
	}

}
