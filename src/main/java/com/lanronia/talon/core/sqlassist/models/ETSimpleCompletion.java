package com.lanronia.talon.core.sqlassist.models;

/**
 * This is a holder for the completion element.
 */
public class ETSimpleCompletion implements IETCompletionElement {
	/**
	 * Null until setReplacementString is called, because the constructor does not set it.
	 */
	private String fCompletionString;
	private String fReplacementString;

	private IETDatabaseObject fModel;
	private IETCompletionOffsets fBounds;
	
	/**
	 * Used to determine if the completion is a complete string that this element
	 * represents or requires parent nodes to complete it. For an example of the
	 * later, consider the following example: a fully qualified table that starts
	 * to autocomplete to 'schema.table_part.' which is followed by another string
	 * that starts to autocomplete, like more part of a name. Since the 
	 * 'schema.table_part.' is not a complete string, and according to the 
	 * CompletionLevel, a parent completion will be needed and will be prefixed to
	 * the necessary completion, allowing the full element (i.e. 'schema.table_part.'
	 * and the rest of the tablename) to be properly autocomplete.
	 * <br/><br/>
	 * Here is a description of each of the levels:
	 * 
	 * <ul>
	 * <li><b>SIMPLE_COMPLETION</b><br/>
	 * 		The string is a complete string that requires no parent nodes.
	 * <li><b>NECESSARY_COMPLETION</b><br/>
	 * 		The string can autocomplete by itself, but should have its lower parent
	 * 		nodes appended to it in order to have a full string element that can
	 * 		be used to represent it. For example, a fully qualified table name
	 * 		requires a schema piece so that tools know which table
	 * 		it is referring to.
	 * 
	 * <li><b>FULL_COMPLETION</b><br/>
	 * 		The string is an unresolved token.
	 * 
	 * </ul>
	 */
	public static enum CompletionLevel {
		SIMPLE_COMPLETION,
		NECESSARY_COMPLETION,
		FULL_COMPLETION,
		PARENT_COMPLETION
	}
	
	/**
	 * Null until setCompletionLevel is called, because the constructor does not set it.
	 */
	private CompletionLevel fCompletionLevel;
	
	public ETSimpleCompletion(String completionString, IETCompletionOffsets bounds, IETDatabaseObject dbObject) {
		super();
		fCompletionString = completionString;
		fBounds = bounds;
		fModel = dbObject;
	}

	public String getCompletion() {
		return fCompletionString;
	}
	
	public void setCompletion(String completionString) {
		fCompletionString = completionString;
	}
	
	public IETDatabaseObject getModel() {
		return fModel;
	}
	
	/**
	 * Returns this completion as an IETCompletionElement.
	 */
	public IETCompletionElement getCompletionElement() {
		return this;
	}
	
	@Override
	public String toString(){
		return fCompletionString;
	}

	public IETCompletionOffsets getBounds() {
		return fBounds;
	}

	public void setBounds(IETCompletionOffsets bounds) {
		fBounds = bounds;
	}

	public CompletionLevel getCompletionLevel() {
		return fCompletionLevel;
	}

	public void setCompletionLevel(CompletionLevel completionLevel) {
		fCompletionLevel = completionLevel;
	}
	
	public String getReplacementString() {
		return fReplacementString;
	}
	
	public void setReplacementString(String replacementString) {
		fReplacementString = replacementString;
	}

	/**
	 * Only the completion string and the model take part, so bounds, level and replacement string
	 * are ignored. Two completions of the same text for the same object at different offsets are
	 * equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fCompletionString == null) ? 0 : fCompletionString
				.hashCode());
		result = prime * result + ((fModel == null) ? 0 : fModel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ETSimpleCompletion other = (ETSimpleCompletion) obj;
		if (fCompletionString == null) {
			if (other.fCompletionString != null)
				return false;
		} else if (!fCompletionString.equals(other.fCompletionString))
			return false;
		if (fModel == null) {
			if (other.fModel != null)
				return false;
		} else if (!fModel.equals(other.fModel))
			return false;
		return true;
	}

}
