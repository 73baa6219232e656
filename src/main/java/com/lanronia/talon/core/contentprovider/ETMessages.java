/*
 * Loads this package's ETMessages bundle once, when the class initialises, and exposes its strings
 * as constants, such as the default schema path load error. The format method fills the
 * placeholders of a pattern through MessageFormat.
 */
package com.lanronia.talon.core.contentprovider;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Utility class offering String translations from <code>ResourceBundle</code>.
 */
public class ETMessages {

    // Bundle
    private static final String BUNDLE_NAME = ETMessages.class.getPackage().getName() + ".ETMessages"; //$NON-NLS-1$

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    //
    // Return & Error messages
    public static final String ETSchemaPathLoadException_0 = BUNDLE.getString( "ETSchemaPathLoadException_0" ); //$NON-NLS-1$

    public static final String format( String pattern, Object... arguments ) {
        return MessageFormat.format( pattern, arguments );
    }
}
