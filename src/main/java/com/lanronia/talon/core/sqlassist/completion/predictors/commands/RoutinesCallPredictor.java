package com.lanronia.talon.core.sqlassist.completion.predictors.commands;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Predictor which is used to analyze routines calls
 */
public class RoutinesCallPredictor extends RoutinesCallBasePredictor {

	/*
	 * Prediction description
	 * ------------------------------
	 * level1 - procedures, functions, packages, schemas, catalogs for the particular server
	 * level2 - procedures, functions, packages of the type1/2, type2/3, type2/4 for the particular server
	 * level3 - procedures, functions of the type1/2/3
	 */

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.ETCompletionPredictor#getCompletions()
	 */
	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
		// Nothing is proposed when the cursor is already past the routine name.
		if (!isCorrectFragment() || isCursorAfterDBObject())
			throw new NoCompletionsAvailableException();

		if (fAnalyzer == null)
			analyze();

		ITokenDescriptor[] identifierTokens = getIdentifierTokens();
		// Only Oracle yields identifier slots. Other servers delegate to the
		// EXECUTENOKEYWORD predictor when inside such a parent, or else return an empty list.
		if (identifierTokens.length == 0) {
			if (isExecuteNoKeyword()) {
				return PredictorFactory.getFactory().createPredictorFromPredictor(
						EnumFragmentType.EXECUTENOKEYWORD, this).getCompletions();
			}
			return Collections.emptyList();
		}

		int tokenPos = getLastTokenNotWS();
		ITokenDescriptor token = fFragment.getTokenAtIndex(tokenPos);

		// A trailing dot means the last name part is complete and the next level is being asked
		// for.
		boolean dotPreceeded = isDot(token);
		int[] replacementBoundaries = getReplacementBounds(token);
		setCompetionsBounds(new CompletionOffsets(getFragmentsSqlStart(), fOffset, replacementBoundaries[0], replacementBoundaries[1]));

		// Filter out . tokens
		ITokenDescriptor[] tokens = fUtil.filterDots(identifierTokens);
		// Strip the delimiters off
		for (ITokenDescriptor t : tokens) {
			// Delimiters are stripped so lookups compare bare names.
			t.setValue(fUtil.stripDelimiters(t));
		}

		boolean startsWithDot = false;
		// A leading dot counts only where a fragment may start with one. Otherwise a name made
		// only of dots is a runtime error.
		if (fUtil.canFragmentStartWithDot())
			startsWithDot = isDot(identifierTokens[0]);

		if (!startsWithDot && (tokens == null || tokens.length == 0))
			throw new SQLAssistRuntimeException("preceeding tokens does not contain anything other than dots");

		Collection<IETCompletionElement> proposals = getCompletionsForTokens(tokens, dotPreceeded);
		if (proposals.isEmpty())
			throw new NoCompletionsAvailableException();
		return proposals;
	}

	private Collection<IETCompletionElement> getCompletionsForTokens(ITokenDescriptor[] tokens, boolean dotPreceeded) {
		Collection<IETCompletionElement> proposals = new LinkedHashSet<IETCompletionElement>();
		EnumServerType dbType = getServerType();
		boolean supportsPackages = (dbType == EnumServerType.ORACLE);
		boolean isMultiDb = (dbType == EnumServerType.INTERBASE || dbType == EnumServerType.FIREBIRD);

		// ---------------------------------------------------------------------------------------------------------
		// Predict procedures, functions, packages, schemas and databases. Ex:
		// SELECT sum().mydb.|
		// sum(|
		// SUM*.mydb.
		// SUM|
		// ---------------------------------------------------------------------------------------------------------
		switch (tokens.length) {
		case 1: { // {{objText}} | {{.}}
			String objText = getTokenText(tokens[0]);
			Collection<EnumObjectType> routineTypes = getRoutineTypes(false);
			if (!dotPreceeded) { // Level1
				if (dbType != EnumServerType.DB2) { // on DB2 we shouldn't suggest routines with locy schema
					proposals.addAll(getRoutines(objText, null, null, routineTypes, false));
				}
				if (supportsPackages) {
					proposals.addAll(getPackages(objText, null, false));
				}
				// Schemas are not proposed on InterBase, Firebird or MySQL.
				if (!isMultiDb && dbType != EnumServerType.MYSQL) {
					proposals.addAll(getSchemas(null, objText));
				}

				if (fUtil.hasCatalog()) {
					proposals.addAll(getCatalogs(objText));
				}
			} else {
				// Level 2
				proposals.addAll(getRoutines(null, objText, null, routineTypes, true));
				if (supportsPackages) {
					proposals.addAll(getPackageRoutines(null, null, objText, getRoutineTypes(true), true));
					proposals.addAll(getPackages(null, objText, true));
				}
				if (fUtil.hasCatalog() && !isMultiDb) {
					proposals.addAll(getSchemas(objText, null));
				}
			}
			break;
		}
		case 2: { // {{firstIdentifierText}} . {{secondIdentifierText}} | {{.}}
			String firstIdentifierText = getTokenText(tokens[0]); // first identifier in qualified name
			String secondIdentifierText = getTokenText(tokens[1]); // second identifier in qualified name
			Collection<EnumObjectType> packageRoutineTypes = getRoutineTypes(true);
			// We have to predict next predictLevels:
			// -> Level3 - procedures, functions of the type1/2/3
			if (!dotPreceeded) {
				// Without a trailing dot the second part is a partial name and the first part is
				// its qualifier.
				proposals.addAll(getRoutines(secondIdentifierText, firstIdentifierText, null, getRoutineTypes(false), false));
				if (supportsPackages) {
					proposals.addAll(getPackageRoutines(secondIdentifierText, null, firstIdentifierText, packageRoutineTypes, false));
					proposals.addAll(getPackages(secondIdentifierText, firstIdentifierText, false));
				}
				if (fUtil.hasCatalog() && !isMultiDb) {
					proposals.addAll(getSchemas(firstIdentifierText, secondIdentifierText));
				}

			} else {
				// With two parts and a trailing dot both parts are qualifiers. On Oracle they are
				// passed as package-routine qualifiers; on catalog servers they are passed to a
				// routine lookup in reverse order.
				if (supportsPackages) {
					proposals.addAll(getPackageRoutines(null, firstIdentifierText, secondIdentifierText, packageRoutineTypes, true));
				}
				if (fUtil.hasCatalog())
					proposals.addAll(getRoutines(null, secondIdentifierText, firstIdentifierText, getRoutineTypes(false), true));
			}
			break;
		}
		case 3: {
			// Three parts followed by a dot give no proposals.
			if (!dotPreceeded) { // Level3, identifierText3 - procedure/function
				String identifierText1 = getTokenText(tokens[0]);
				String identifierText2 = getTokenText(tokens[1]);
				String identifierText3 = getTokenText(tokens[2]);
				// Predict procedures and functions
				if (supportsPackages) {
					// On Oracle the parts go to a package-routine lookup; on catalog servers they
					// go in reverse order to a plain routine lookup.
					proposals.addAll(getPackageRoutines(identifierText3, identifierText1, identifierText2, getRoutineTypes(true), false));
				} else if (fUtil.hasCatalog()) {
					proposals.addAll(getRoutines(identifierText3, identifierText2, identifierText1, getRoutineTypes(false), false));
				}
			}
			break;
		}
		}
		return proposals;
	}

	private boolean isExecuteNoKeyword() {
		boolean retval = false;
		ISQLFragment parent = fFragment.getParent();
		// Only true when the cursor is at or before the start of the EXECUTENOKEYWORD parent.
		if (parent != null && parent.getType() == EnumFragmentType.EXECUTENOKEYWORD && parent.getSQLStart() >= fOffsetInStmt) { // it checks that this parse
																																															// output element should to be
																																															// predicted
			retval = true;
		}
		return retval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.ETCompletionPredictor#isCorrectFragment()
	 * 
	 * evaluates if the fragment can be handled by this prediction.
	 */
	@Override
	public boolean isCorrectFragment() {
		return fFragment.getType() == EnumFragmentType.ROUTINECALL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.BasePredictor#getIdentifierTokens()
	 */
	@Override
	public ITokenDescriptor[] getIdentifierTokens() {
		ITokenDescriptor[] identifiers;
		List<ITokenDescriptor> tokens = fFragment.getTokens();
		switch (getServerType()) {
		// For Oracle the slots hold schema, package and routine. Scanning stops at the
		// first routine token, and a later schema or package token overwrites an earlier one.
		// Slots with no matching token stay null.
		case ORACLE:
			identifiers = new ITokenDescriptor[3];
			for (ITokenDescriptor token : tokens) {
				if (token.getTokenType() == EnumSQLTypes.SCHEMA) {
					identifiers[0] = token;
				} else if (token.getTokenType() == EnumSQLTypes.PACKAGE) {
					identifiers[1] = token;
				} else if (token.getTokenType() == EnumSQLTypes.ROUTINE) {
					identifiers[2] = token;
					break;
				}
			}
			break;
		default:
			identifiers = new ITokenDescriptor[0];
			break;
		}

		return fUtil.getIdentifierTokens(fFragment, identifiers, fOffsetInStmt);
	}

	/**
	 * Package lookups get only package procedures; plain lookups add functions only on SQL Server.
	 */
	protected Collection<EnumObjectType> getRoutineTypes(boolean isPackage) {
		Collection<EnumObjectType> types = new LinkedHashSet<EnumObjectType>();
		if (isPackage) {
			types.add(EnumObjectType.PACKAGEPROCEDURE);
		} else {
			if (getServerType() == EnumServerType.SQLSERVER) {
				types.add(EnumObjectType.FUNCTION);
			}

			types.add(EnumObjectType.PROCEDURE);
		}

		return types;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.commands.RoutinesCallBasePredictor#getStartingKeywordLength()
	 */
	@Override
	public int getStartingKeywordLength() {
		// This predictor has no starting keyword, and its getCompletions never asks for one.
		throw new UnsupportedOperationException();
	}

}
