/*
 * Maps a parsed SQL fragment type to a completion predictor, building a new predictor object on
 * every call through one shared factory instance. Several fragment types share a predictor class;
 * for example VALUE, EXPRESSION and the function types all get an expression predictor. Any type
 * with no case raises NoPredictorException. createPredictorFromPredictor builds on
 * createPredictor, then copies the offsets, fragment, statement, provider, fragment manager, token
 * and catalog from an existing predictor. Completion can therefore switch to another fragment kind
 * without working out that context again.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors;

import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.completion.predictors.commands.CallCommandObjectClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.commands.CallCommandPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.commands.ExecuteCommandPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.commands.RoutinesCallPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.ColumnNameListPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.ColumnNamePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.ComputeClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.ConditionPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.DeleteStatementPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.ExpressionsPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.FromClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.GenericIntoClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.GroupByClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.GroupByColumnPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.HavingClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.HierarchicalQueryClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.InsertStatementPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.OnDuplicateClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.OrderByClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.OrderByColumnPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.OutputClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.PlanClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.PredictorForColumns;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.ReturningClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.RowsClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.SelectClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.SelectColumnPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.SetClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.TableReferencePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.TopClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.UpdateClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.UpdateStatementPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.ValuesClausePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.dml.WhereClausePredictor;
import com.lanronia.talon.core.sqlassist.exceptions.NoPredictorException;

public final class PredictorFactory
{
	/**
	 * The one factory instance, left null until the first getFactory call creates it; every later
	 * call reuses it.
	 */
	private static PredictorFactory factory = null;
	
	/**
	 * Private, so the only way to get a factory is through getFactory.
	 */
	private PredictorFactory()
	{
	}

	/**
	 * Creates the instance on the first call and returns that same object on every call after it.
	 */
	public static PredictorFactory getFactory()
	{
		if (factory == null)
			factory = new PredictorFactory();
			
		return factory;
	}
	
	/**
	 * Each call builds a new predictor, so state set on one caller's predictor is never seen by
	 * another caller. A type with no matching case reaches the default and throws
	 * NoPredictorException. Switching on a null enum value throws NullPointerException before any
	 * case is tried.
	 */
	public ICompletionPredictor createPredictor(EnumFragmentType fragmentType) throws NoPredictorException
	{
		// Declared as BasePredictor, so each case must assign a BasePredictor subtype; it is
		// handed back through the ICompletionPredictor return type.
		BasePredictor predictor = null;
		
		switch(fragmentType)
		{
			case CALL:
				predictor = new CallCommandPredictor();
				break;

			// EXECUTE with or without its keyword is completed the same way, so both share one
			// predictor.
			case EXECUTE:
			case EXECUTENOKEYWORD:	
				predictor = new ExecuteCommandPredictor();
				break;

			case CALLCOMMANDOBJECTCLAUSE:
				predictor = new CallCommandObjectClausePredictor();
				break;
				
			// Routine calls get their own predictor, separate from the CALL and EXECUTE command
			// predictors above.
			case ROUTINECALL:
				predictor = new RoutinesCallPredictor();
				break;
				
			case COLUMNNAME:
				predictor = new ColumnNamePredictor();
				break;
		
			case SELECTCLAUSE:
				predictor = new SelectClausePredictor();
				break;
				
			case SELECTCOLUMN:
				predictor = new SelectColumnPredictor();
				break;

			case COLUMNNAMELIST:
				predictor = new ColumnNameListPredictor();
				break;
			
			// UNKNOWN is mapped here rather than left to the default. An unrecognised fragment
			// therefore gets the generic column predictor instead of an exception.
			case UNKNOWN:
			case COLUMNASSIGNCLAUSE:
			case COLUMNASSIGNLISTCLAUSE:
			// SELECTPREAMBLE goes to the column predictor, while INSERTPREAMBLE further down goes
			// to the table reference predictor.
			case SELECTPREAMBLE:
			case SETASSIGNMENTCLAUSE:
			case SETCOLUMNCLAUSE:
				predictor = new PredictorForColumns();
				break;

			case RETURNINGCLAUSE:
				predictor = new ReturningClausePredictor();
				break;

			case OUTPUTCLAUSE:
				predictor = new OutputClausePredictor();
				break;

			case SETCLAUSE:
				predictor = new SetClausePredictor();
				break;

			case HAVINGCLAUSE:
				predictor = new HavingClausePredictor();
				break;

			case HIERARCHICALQUERYCLAUSE:
				predictor = new HierarchicalQueryClausePredictor();
				break;
				
			case ONDUPLICATECLAUSE:
				predictor = new OnDuplicateClausePredictor();
				break;

			case UPDATECLAUSE:
				predictor = new UpdateClausePredictor();
				break;
				
			case WHERECLAUSE:
				predictor = new WhereClausePredictor();
				break;
				
			// Value, expression, variable and both kinds of function fragment all share the
			// expression predictor.
			case VALUE:
			case EXPRESSION:
			case VARIABLEEXPRESSION:
			case BUILTINFUNCTION:
			case USERDEFINEDFUNCTION:
				predictor = new ExpressionsPredictor();
				break;
			
			// Both the VALUES clause and its value lists get the same predictor.
			case VALUESCLAUSE:
			case VALUESLISTS:
				predictor = new ValuesClausePredictor();
				break;
				
			case GROUPBYCLAUSE:
				predictor = new GroupByClausePredictor();
				break;
				
			case GROUPBYCOLUMN:
				predictor = new GroupByColumnPredictor();
				break;
				
			case ORDERBYCLAUSE:
				predictor = new OrderByClausePredictor();
				break;
				
			case ORDERBYCOLUMN:
				predictor = new OrderByColumnPredictor();
				break;
				
			// The condition body and the condition itself both use the condition predictor.
			case CONDITIONBODY:
			case CONDITION:
				predictor = new ConditionPredictor();
				break;
				
			// The COMPUTE clause and all three of its sub-parts share one predictor.
			case COMPUTECLAUSE:
			case COMPUTECLAUSEUNIT:
			case COMPUTECLAUSEEXPRESSION:
			case COMPUTECLAUSEBYCLAUSE:
				predictor = new ComputeClausePredictor();
				break;
				
			case TOPCLAUSE:
				predictor = new TopClausePredictor();
				break;
				
			case DELETESTATEMENT:
				predictor = new DeleteStatementPredictor();
				break;
				
			case UPDATESTATEMENT:
				predictor = new UpdateStatementPredictor();
				break;
				
			case INSERTSTATEMENT:
				predictor = new InsertStatementPredictor();
				break;
				
			case FROMCLAUSE:
				predictor = new FromClausePredictor();
				break;
				
			// INTO clauses under INSERT, OUTPUT and SELECT all share one generic predictor.
			case INSERTINTOCLAUSE:
			case OUTPUTINTOCLAUSE:
			case SELECTINTOCLAUSE:
				predictor = new GenericIntoClausePredictor();
				break;
				
			// New table references and the insert preamble are completed as table references.
			case TABLEREFERENCE:
			case NEWTABLEREFERENCE:
			case INSERTPREAMBLE:
				predictor =  new TableReferencePredictor();
				break;
			
			case ROWSCLAUSE:
				predictor =  new RowsClausePredictor();
				break;

			case PLANCLAUSE:
				predictor =  new PlanClausePredictor();
				break;
				
			// Reached by every enum constant not listed above; the exception carries the type that
			// had no predictor.
			default:
				throw new NoPredictorException(fragmentType);
		}
		
		return predictor;
	}
	
	/**
	 * Creates the predictor first, so a NoPredictorException is thrown before anything is read
	 * from oldPredictor. oldPredictor must be non-null. Only the eight properties copied below are
	 * carried over; any other state comes from the new predictor's constructor.
	 */
	public ICompletionPredictor createPredictorFromPredictor(EnumFragmentType fragmentType, 
			ICompletionPredictor oldPredictor) throws NoPredictorException
	{
		ICompletionPredictor predictor = createPredictor(fragmentType);

		// Copies both the document offset and the offset within the statement, so the new
		// predictor works at the same caret position as the old one.
		predictor.setOffset(oldPredictor.getOffset());
		predictor.setOffsetInStatement(oldPredictor.getOffsetInStatement());	
		predictor.setFragment(oldPredictor.getFragment());
		predictor.setStatement(oldPredictor.getStatement());
		predictor.setSQLAssistProvider(oldPredictor.getSQLAssistProvider());
		predictor.setFragmentManager(oldPredictor.getFragmentManager());
		predictor.setToken(oldPredictor.getToken());
		predictor.setCurrentCatalog(oldPredictor.getCurrentCatalog());
		
		return predictor;
	}
}
