/*
 * Loads this package's Messages resource bundle when the class is first used and exposes its
 * BuiltInFunctionsFactory_0 text as a constant; format fills MessageFormat placeholders in such a
 * text.
 */
package com.lanronia.talon.core.sqlassist.config;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages
{

    private static final String BUNDLE_NAME = Messages.class.getPackage()
            .getName() + ".Messages"; //$NON-NLS-1$

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static final String BuiltInFunctionsFactory_0 = BUNDLE.getString("BuiltInFunctionsFactory_0");

    public static final String format(final String message,
            final Object... arguments)
    {
        return MessageFormat.format(message, arguments);
    }
}
