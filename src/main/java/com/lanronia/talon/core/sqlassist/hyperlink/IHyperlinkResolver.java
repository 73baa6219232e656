package com.lanronia.talon.core.sqlassist.hyperlink;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;

import java.util.Collection;

/**
 * resolveHyperlink returns a collection because one selection can yield several candidate targets.
 */
public interface IHyperlinkResolver
{
	/**
	 * The region on the editor document to which this hyperlink resolver applies to
	 * 
	 * @return HyperlinkRegion
	 */
	public HyperlinkRegion getHyperlinkRegion() throws SQLAssistException;

	/**
	 * Provides the hyperlink objects for a particular editor selection.
	 * 
	 * @return hyperlink objects
	 */
	public Collection<SQLObjectHyperlink> resolveHyperlink() throws SQLAssistException;

	/**
	 * Supports the ability for the implementing class to expose the schema type of the
	 * object it is tracking.
	 * 
	 * @return schema type of the referred object
	 */
	public EnumObjectType getObjectType();
}
