/*
 * Signals that no hyperlink builder exists for a fragment type.
 */
package com.lanronia.talon.core.sqlassist.hyperlink;

import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;

import java.text.MessageFormat;

/**
 * The exception notifies that no Hyperlink class is available for a specified fragment
 * type.
 * 
 * 
 */
public class NoHyperlinkException extends SQLAssistException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Calls SQLAssistException() implicitly, so this form carries the default content assist
	 * message and names no type; HyperlinkResolverFactory throws this form.
	 */
	public NoHyperlinkException()
	{
	}

	public NoHyperlinkException(EnumFragmentType fType)
	{
		super(MessageFormat.format(Messages.NoHyperlinkException, fType.name()));
	}

	public NoHyperlinkException(EnumFragmentType fType, Throwable cause)
	{
		super(MessageFormat.format(Messages.NoHyperlinkException, fType.name()), cause);
	}
}
