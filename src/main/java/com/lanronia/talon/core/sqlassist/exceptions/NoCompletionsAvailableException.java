/*
 * Signals that content assist found no completions; both constructors use the same localized text
 * from the exceptions bundle, one also keeping a cause.
 */
package com.lanronia.talon.core.sqlassist.exceptions;

public class NoCompletionsAvailableException extends SQLAssistException
{

    private static final long serialVersionUID = 1L;
    private static final String MESSAGE = Messages.ETNoCompletionsAvailableException;

    public NoCompletionsAvailableException()
    {
        super(MESSAGE);
    }

    public NoCompletionsAvailableException(Throwable cause)
    {
        super(MESSAGE, cause);
    }
}
