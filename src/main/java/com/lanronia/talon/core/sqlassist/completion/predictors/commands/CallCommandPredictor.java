package com.lanronia.talon.core.sqlassist.completion.predictors.commands;

import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * Predicts completions for CALL commands.
 */
public class CallCommandPredictor extends RoutinesCallBasePredictor {

	/**
	 * Length of the leading keyword, four characters as in CALL; an offset inside it yields no
	 * completions.
	 */
	private static final int STARTING_KEYWORD_LENGTH = 4;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.commands.RoutinesCallBasePredictor#getStartingKeywordLength()
	 */
	@Override
	public int getStartingKeywordLength() {
		return STARTING_KEYWORD_LENGTH;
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
		return fFragment.getType() == EnumFragmentType.CALL;
	}

}
