/*
 * Exposes the NoHyperlinkException text from this package's Messages bundle, loaded at class
 * initialisation; NoHyperlinkException passes a fragment type name as its first argument, and
 * format fills such placeholders.
 */
package com.lanronia.talon.core.sqlassist.hyperlink;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages
{

    private static final String BUNDLE_NAME = Messages.class.getPackage()
            .getName() + ".Messages"; //$NON-NLS-1$

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static final String NoHyperlinkException = BUNDLE.getString("NoHyperlinkException");

    public static final String format(final String message,
            final Object... arguments)
    {
        return MessageFormat.format(message, arguments);
    }
}
