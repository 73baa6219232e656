/*
 * Offers completions for EXECUTE statements, including the keyword-less form, on top of
 * RoutinesCallBasePredictor. It works out how long the leading keyword text is, so the base checks
 * can suppress completions while the cursor sits inside it. For InterBase and Firebird it replaces
 * the base proposal list with a plain procedure lookup.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.commands;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * execute proc;
 */
public class ExecuteCommandPredictor extends RoutinesCallBasePredictor {

	private static final int EXECUTE_KEYWORD_LENGTH = 7;
	private static final int EXEC_KEYWORD_LENGTH = 4;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.commands.RoutinesCallBasePredictor#getStartingKeywordLength()
	 */
	@Override
	public int getStartingKeywordLength() {
		// Sums the lengths of the non-whitespace, non-comment tokens up to and including the first
		// one reading "procedure" in any case; for "EXECUTE PROCEDURE" this gives 7 + 9 = 16.
		// Without such a token, every non-blank token is counted.
		if (getServerType().equals(EnumServerType.INTERBASE) || getServerType().equals(EnumServerType.FIREBIRD)) {
			int length = 0;
			for (ITokenDescriptor token : fFragment.getTokens()) {
				if (token.getTokenClass().equals(EnumTokenClass.WS) || token.getTokenClass().equals(EnumTokenClass.SINGLE_LINE_COMMENT) || token.getTokenClass().equals(
						EnumTokenClass.MULTI_LINE_COMMENT))
					continue;
				length += token.getLength();
				if (token.getValue().equalsIgnoreCase("procedure"))
					break;
			}
			return length;
		} else {
			// Other servers accept either keyword spelling: 7 when an "execute" keyword token is
			// present, otherwise 4 for "exec".
			if (fFragment.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, "execute") != null)
				return EXECUTE_KEYWORD_LENGTH;
			return EXEC_KEYWORD_LENGTH;
		}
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
		return fFragment.getType() == EnumFragmentType.EXECUTE || fFragment.getType() == EnumFragmentType.EXECUTENOKEYWORD;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.ETCompletionPredictor#getCompletions()
	 */
	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
		// For InterBase and Firebird, nothing is offered once the cursor is past the object name,
		// in leading whitespace or inside the keyword. Otherwise a single procedure lookup with
		// "*" as the name argument is returned, with a zero-width completion range at the cursor.
		// All other servers use the base behaviour.
		if (getServerType() == EnumServerType.INTERBASE || getServerType() == EnumServerType.FIREBIRD) {
			if (isCorrectFragment()) {
				if (isCursorAfterDBObject())
					throw new NoCompletionsAvailableException();
				if (ETModelUtil.isInPreceedingWS(fFragment, fOffsetInStmt) || isOffestInStartingKeyword(getStartingKeywordLength()))
					throw new NoCompletionsAvailableException();

				if (fAnalyzer == null)
					analyze();

				setCompetionsBounds(new CompletionOffsets(fOffset, fOffset));

				Collection<EnumObjectType> objectTypes = new LinkedHashSet<EnumObjectType>();
				objectTypes.add(EnumObjectType.PROCEDURE);
				Collection<IETCompletionElement> proposals = getRoutines("*", null, null, objectTypes, true);

				if (proposals.isEmpty())
					throw new NoCompletionsAvailableException();
				return proposals;

			}
			throw new NoCompletionsAvailableException();
		} else {
			return super.getCompletions();
		}
	}

}
