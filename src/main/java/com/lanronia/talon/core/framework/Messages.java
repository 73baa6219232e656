/*
 * Loads the framework's messages bundle once, when the class initialises, and exposes the display
 * names of SQL problem types as constants. A missing bundle or key makes class initialisation
 * fail. format fills a pattern through MessageFormat.
 */
package com.lanronia.talon.core.framework;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages {

    // Bundle
    private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages"; //$NON-NLS-1$

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    //
    // Message Format
    public static final String SQLProblem_0 = BUNDLE.getString( "SQLProblem_0" ); //$NON-NLS-1$

    public static final String SQLProblem_1 = BUNDLE.getString( "SQLProblem_1" ); //$NON-NLS-1$

    public static final String SQLProblem_2 = BUNDLE.getString( "SQLProblem_2" ); //$NON-NLS-1$

    public static final String format( String pattern, Object... arguments ) {
        return MessageFormat.format( pattern, arguments );
    }
}
