/*
 * Contract for one completion proposal: its text, replacement string, offsets, level and database
 * object; ETSimpleCompletion implements it and compares by text and model only.
 */
package com.lanronia.talon.core.sqlassist.models;

public interface IETCompletionElement {
	
	public String getCompletion();
	
	public void setCompletion(String completionString);
	
	public IETDatabaseObject getModel();
	
	public IETCompletionOffsets getBounds();
	
	public void setBounds(IETCompletionOffsets bounds);

	/**
	 * The level enum is nested in ETSimpleCompletion, so every implementation depends on that
	 * class.
	 */
	public ETSimpleCompletion.CompletionLevel getCompletionLevel();

	public void setCompletionLevel(ETSimpleCompletion.CompletionLevel completionLevel);
	
	public String getReplacementString();
	
	public void setReplacementString(String replacementString);

}
