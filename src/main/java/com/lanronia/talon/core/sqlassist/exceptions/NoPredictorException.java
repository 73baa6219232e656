/*
 * Signals that no predictor exists for a fragment type and names that type in the message.
 * fragmentType.name() is passed as the first format argument, so a null type fails with
 * NullPointerException.
 */
package com.lanronia.talon.core.sqlassist.exceptions;

import com.lanronia.sql.model.infrastructure.EnumFragmentType;

import java.text.MessageFormat;

public class NoPredictorException extends SQLAssistException
{
    private static final long serialVersionUID = 1L;
    private static final String MESSAGE = Messages.ETNoPredictorException;

    public NoPredictorException(EnumFragmentType fragmentType)
    {
        super(MessageFormat.format(MESSAGE, fragmentType.name()));
    }

    public NoPredictorException(EnumFragmentType fragmentType, Throwable cause)
    {
        super(MessageFormat.format(MESSAGE, fragmentType.name()), cause);
    }
}
