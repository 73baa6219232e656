/*
 * Base checked exception of content assist; subclasses pass their own message, and the no-argument
 * constructor falls back to the bundle's default text.
 */
package com.lanronia.talon.core.sqlassist.exceptions;

/**
 * Represents any exception that occurs during the content assist process.
 * 
 */
public class SQLAssistException extends Exception
{

    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_MESSAGE = Messages.ContentAssistException_defaultMessage;

    /**
     * Public localized text for other classes to use; nothing in this class reads it.
     */
    public static final String COMMENT_MESSAGE = Messages.ContentAssistException_CommentMessage;

    public SQLAssistException()
    {
        super(DEFAULT_MESSAGE);
    }

    public SQLAssistException(String message)
    {
        super(message);
    }

    public SQLAssistException(Throwable cause)
    {
        super(cause);
    }

    public SQLAssistException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
