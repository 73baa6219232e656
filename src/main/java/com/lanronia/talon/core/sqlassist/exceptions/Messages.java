/*
 * Holds the localized texts for the content assist exceptions, read once from this package's
 * Messages bundle when the class is initialised; a missing key makes that initialisation fail with
 * MissingResourceException.
 */
package com.lanronia.talon.core.sqlassist.exceptions;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages
{

    /**
     * Resolves to com.lanronia.talon.core.sqlassist.exceptions.Messages, the base name looked up
     * on the class path.
     */
    private static final String BUNDLE_NAME = Messages.class.getPackage()
            .getName() + ".Messages"; //$NON-NLS-1$

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static final String ETNoCompletionsAvailableException = BUNDLE.getString("ETNoCompletionsAvailableException");

    public static final String ETNoPredictorException = BUNDLE.getString("ETNoPredictorException");

    public static final String ContentAssistRuntimeException_defaultMessage = BUNDLE.getString("ContentAssistRuntimeException_defaultMessage");

    public static final String ContentAssistException_defaultMessage = BUNDLE.getString("ContentAssistException_defaultMessage");

    public static final String ContentAssistException_CommentMessage = BUNDLE.getString("ContentAssistException_CommentMessage");

    /**
     * Substitutes the arguments into the {n} placeholders of a text taken from this class.
     */
    public static final String format(final String message,
            final Object... arguments)
    {
        return MessageFormat.format(message, arguments);
    }
}
