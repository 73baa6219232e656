package com.lanronia.talon.core.sqlassist.hyperlink;

/**
 * Read-only view of a hyperlink target. getTypeLabel may return null, as SQLObjectHyperlink always
 * does.
 */
public interface IETHyperlink
{
	/**
	 * Provides the region or the area to which this hyperlink applies to.
	 * 
	 * @return region of the hyperlink
	 */
	public HyperlinkRegion getRegion();

	/**
	 * Provides the type label for the hyperlink
	 * 
	 * @return type label of the hyperlink target
	 */
	public String getTypeLabel();

	/**
	 * Get the text for this {@link IETHyperlink}
	 */
	public String getHyperlinkText();

}
