/*
 * Shared base for predictors of routine-call statements. Subclasses state which fragment type they
 * handle and how long the leading keyword is, and the base offers the top-level qualifiers a
 * routine name can start with. analyze runs only when fAnalyzer is still null.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.commands;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.completion.predictors.BasePredictor;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Base class which is used to analyze routines calls
 */
public abstract class RoutinesCallBasePredictor extends BasePredictor {

	public abstract int getStartingKeywordLength();

	/*
	 * Prediction description
	 * ------------------------------
	 * level1 - packages, schemas, catalogs for the particular server
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.ETCompletionPredictor#getCompletions()
	 */
	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
		// An object-clause fragment skips these checks. Any other fragment of the wrong type
		// raises an error, while a cursor in leading whitespace or inside the keyword simply
		// yields no completions.
		if (fFragment != null && fFragment.getType() != EnumFragmentType.CALLCOMMANDOBJECTCLAUSE) {
			if (isCorrectFragment()) {
				if (ETModelUtil.isInPreceedingWS(fFragment, fOffsetInStmt) || isOffestInStartingKeyword(getStartingKeywordLength()))
					throw new NoCompletionsAvailableException();
			} else {
				throw new SQLAssistException();
			}
		}
		if (fAnalyzer == null)
			analyze();

		setCompetionsBounds(new CompletionOffsets(fOffset, fOffset));

		// The set keeps insertion order (packages on Oracle only, then schemas, then catalogs when
		// the connection has them) and drops duplicates. An empty result ends in
		// NoCompletionsAvailableException.
		Collection<IETCompletionElement> proposals = new LinkedHashSet<IETCompletionElement>();

		if (getServerType() == EnumServerType.ORACLE) {
			proposals.addAll(getPackages(null, null, true));
		}
		proposals.addAll(getSchemas(null, null));
		if (fUtil.hasCatalog()) {
			proposals.addAll(getCatalogs(null));
		}

		if (proposals.isEmpty())
			throw new NoCompletionsAvailableException();

		return proposals;
	}

	/*
	 * evaluates if the fragment can be handled by this prediction.
	 */
	public abstract boolean isCorrectFragment();

}
