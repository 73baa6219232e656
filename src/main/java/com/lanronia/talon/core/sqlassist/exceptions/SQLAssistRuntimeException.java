/*
 * Unchecked counterpart of SQLAssistException with the same four constructors; only the
 * no-argument one supplies a default text, read from the exceptions bundle when the class
 * initialises.
 */
package com.lanronia.talon.core.sqlassist.exceptions;

public class SQLAssistRuntimeException extends RuntimeException
{

	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_MESSAGE = Messages.ContentAssistRuntimeException_defaultMessage;

	public SQLAssistRuntimeException()
	{
		super(DEFAULT_MESSAGE);
	}

	public SQLAssistRuntimeException(String message)
	{
		super(message);
	}

	public SQLAssistRuntimeException(Throwable cause)
	{
		super(cause);
	}

	public SQLAssistRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
