package com.lanronia.talon.core.sqlassist.models;

import com.lanronia.dbobject.generic.EnumObjectType;

/**
 * Completion-side view of a database object. getParent ties it to ETDatabaseElement, which
 * implements it.
 */
public interface IETDatabaseObject {
	
	public String getAlias();
	
	/**
	 * Returns true if use of alias is preferred and alias is set
	 */
	public boolean canAliasBeUsed();
	
	/**
	 * Returns the name to use as an identifier (either the name or alias, depending on if the
	 * element has been set up to return the alias as well
	 */
	public String getSmartName();
	
	
	public String getName();
	
	public ETDatabaseElement getParent();
	
	public void setUseAliasIfAvailable(boolean useAlias);

	public EnumObjectType getType();
	
	public boolean hasTableOrAliasDelimiters();
	
	public void setHasTableOrAliasDelimiters(boolean hasDelimiters);
	
	/**
	 * True when the object carries no identifying name parts.
	 */
	public boolean isEmpty();
}
