package com.lanronia.talon.core.semantics;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Localize messages.
 */
public class Messages
{
  /**
   * The base name ends in ".Messages" with a capital M, unlike the objectindex bundle's
   * ".messages". The properties file name must match exactly.
   */
  private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".Messages"; //$NON-NLS-1$
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  
  /**
   * Every key is read during class initialization, so one missing key makes the whole class fail
   * to load.
   */
  public static final String  TableNotResolved                = BUNDLE.getString( "TableNotResolved" );
  
  public static final String  ColumnNotResolved               = BUNDLE.getString( "ColumnNotResolved" );
  
  public static final String  TableNotResolvedInContext       = BUNDLE.getString( "TableNotResolvedInContext" );
  
  public static final String  ColumnNotResolvedInContext      = BUNDLE.getString( "ColumnNotResolvedInContext" );
  
  public static final String  StatementHasRemoteReferences    = BUNDLE.getString( "StatementHasRemoteReferences" );
  
  public static final String  TableAmbiguity                  = BUNDLE.getString( "TableAmbiguity" );

  /**
   * Formats a string using the positional parameters supplied in the {@code arguments} list.
   *
   * @param message
   *          The message to use as the template
   * @param arguments
   *          a list of objects
   * @return a formatted string
   */
  public static final String format(final String message, final Object... arguments)
  {
    // Single quotes in a template are MessageFormat escapes and must be doubled to appear
    // literally.
    return MessageFormat.format(message, arguments);
  }

}
