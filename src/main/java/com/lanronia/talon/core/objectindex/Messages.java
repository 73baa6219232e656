package com.lanronia.talon.core.objectindex;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages"; //$NON-NLS-1$
  /**
   * The bundle and both keys are read while the class initializes. A missing bundle or key throws
   * MissingResourceException, and the class then fails to load.
   */
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
  public static final String  ETObjectIndexFacadeContainer_0 = BUNDLE.getString( "ETObjectIndexFacadeContainer_0" );
  public static final String  ETObjectIndexFacadeContainer_1 = BUNDLE.getString( "ETObjectIndexFacadeContainer_1" );

  /**
   * Formats a string using the positional parameters supplied in the {@code arguments} list.
   *
   * @param message
   *          The message to use as the template
   * @param arguments
   *          a list of objects
   * @return a formatted string
   */
  public static final String format(String message, Object... arguments)
  {
    // MessageFormat treats single quotes as escapes, so a literal apostrophe in a template must be
    // doubled.
    return MessageFormat.format(message, arguments);
  }

}
