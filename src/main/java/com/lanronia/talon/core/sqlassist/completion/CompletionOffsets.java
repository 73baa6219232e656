package com.lanronia.talon.core.sqlassist.completion;

import com.lanronia.talon.core.sqlassist.models.IETCompletionOffsets;

/**
 * Smart code completion offsets.
 */
public class CompletionOffsets implements IETCompletionOffsets 
{
	/**
	 * Constructor.
	 * @param firstIdentifierOffset the startOfWord offset
	 * @param offset the input offset
	 * @param startOfCompletion the startOfCompletionReplacement which we need
	 * @param endOfCompletion the endOfCompletion
	 */
	public CompletionOffsets(int firstIdentifierOffset, int offset, int startOfCompletion, int endOfCompletion)
	{
		this.firstIdentifierOffset = firstIdentifierOffset;
		this.offset = offset;
		this.startOfCompletion = startOfCompletion;
		this.endOfCompletion = endOfCompletion;
	}

	/**
	 *  instantiates a new CompletionOffsets
	 * @param firstIdentifierOffset the startOfWord offset
	 * @param offset the input offset
	 */
	public CompletionOffsets(int firstIdentifierOffset, int offset)
	{
		// With only a cursor offset, the replacement range collapses to the cursor. For example,
		// (10, 14) gives start and end of completion 14, so a completion is inserted rather than
		// replacing text.
		this(firstIdentifierOffset, offset, offset, offset);
	}

	/**
	 * @return the offset in the string
	 */
	public int getOffset()
	{
		return offset;
	}
	
	/**
	 * @return the startOfWord offset
	 */
	public int getFirstIdentifierOffset()
	{
		return firstIdentifierOffset;
	}
	
	/**
	 * @return the offset in the string we got the completion from
	 */
	public int getStartOfCompletion()
	{
		return startOfCompletion;
	}
	
	/**
	 * @return the endOfCompletion
	 */
	public int getEndOfCompletion()
	{
		return endOfCompletion;
	}

	/**
	 * Sets the endOfCompletion
	 * @param endOfCompletion
	 */
	public void setEndOfCompletion(int endOfCompletion)
	{
		// This is the only offset that can change after construction.
		this.endOfCompletion = endOfCompletion;		
	}

	/*The offsets.*/
	private int offset;
	private int firstIdentifierOffset;
	private int startOfCompletion;
	private int endOfCompletion;
	
}
