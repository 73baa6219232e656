package com.lanronia.talon.core.sqlassist.models;

public interface IETCompletionOffsets {
	public int getOffset();

	public int getFirstIdentifierOffset();
	
	/**
	 * The offset where the completion string begins. This is how much
	 * the string needs to be deleted to prevent duplicate letters.
	 */
	public int getStartOfCompletion();
	
	public int getEndOfCompletion();
	
	/**
	 * The end offset is the only one this interface lets callers change.
	 */
	public void setEndOfCompletion(int offset);
}
