package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;
import java.util.List;

public class UpdateClausePredictor extends PredictorForColumns
{
	/**
	 * This is 13 characters, used only when the fragment has no FOR keyword or no tokens.
	 */
	private static final int STARTING_KEYWORD_LENGTH = "for update of".length(); // NON-NLS-1


	/**
	 * Measures the leading "for ... of" text; no completions are offered while the offset is
	 * inside it. FOR, UPDATE and non-keyword tokens after FOR are appended by value. Any other
	 * keyword, or a TOKEN-class token, stops the scan; if that happens before OF, the result is
	 * Integer.MAX_VALUE.
	 */
	private int getStartingKeywordLength()
	{
		int result;
		List< ? > tokens = fFragment.getTokens();
		StringBuilder sb = new StringBuilder();
		boolean foundOf = false;

		int forIndex = -1;
		if( tokens != null && !tokens.isEmpty() )
		{
			ITokenDescriptor forTok = fFragment.getTokenByTokenClassAndValue( EnumTokenClass.KEYWORD, "for" );
			if( forTok != null )
			{
				sb.append( forTok.getValue() );
				forIndex = tokens.indexOf( forTok ) + 1;

				// Collect the tokens following "for" up to the "of" keyword
				tokenLoop: for( int i = forIndex; i < tokens.size(); i++ )
				{
					ITokenDescriptor currTok = (ITokenDescriptor) tokens.get( i );
					switch( currTok.getTokenClass() )
					{
						case KEYWORD:
							if( "update".equalsIgnoreCase( currTok.getValue() ) )
							{
								sb.append( currTok.getValue() );
								break;
							}
							else if( "of".equalsIgnoreCase( currTok.getValue() ) )
							{
								foundOf = true;
								sb.append( currTok.getValue() );
							}
							break tokenLoop;
						case TOKEN:
							break tokenLoop;
						default:
							sb.append( currTok.getValue() );
							break;
					}
				}
			}

		}

		if( sb.length() > 0 )

		{
			// If the keyword starts with for but doesn't contain "of" keyword we
			// will return a number that we know the cursor will never be in this
			// range.
			result = foundOf ? sb.length() : Integer.MAX_VALUE;
		}
		else
		{
			// Neither tokens nor a FOR keyword were found, so the fixed length applies.
			result = STARTING_KEYWORD_LENGTH;
		}
		return result;
	}


	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{
		Collection<IETCompletionElement> retCompletions;
		if( isOffestInStartingKeyword( getStartingKeywordLength() ) )
		{
			throw new NoCompletionsAvailableException();
		}
		retCompletions = super.getCompletionsAfterDelimiter();
		if( retCompletions == null || retCompletions.isEmpty() )
			throw new NoCompletionsAvailableException();

		return retCompletions;

	}
}
