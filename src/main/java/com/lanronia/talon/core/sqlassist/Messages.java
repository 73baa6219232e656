/*
 * Loads this package's Messages resource bundle once, at class initialisation, and exposes its
 * strings as constants. A missing bundle or key makes class initialisation fail. format fills
 * placeholders with MessageFormat.
 */
package com.lanronia.talon.core.sqlassist;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages {

	/**
	 * The bundle name is the package name plus ".Messages", e.g.
	 * com.lanronia.talon.core.sqlassist.Messages.
	 */
	private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".Messages";//$NON-NLS-1$
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static final String SQLAssistEngine_2 = BUNDLE.getString("SQLAssistEngine_2");
	public static final String SQLCompletionEngine_noTokenAtOffset = BUNDLE.getString("SQLCompletionEngine_noTokenAtOffset");
	public static final String SQLCompletionEngine_noASTNodeError = BUNDLE.getString("SQLCompletionEngine_noASTNodeError");
	public static final String NoCommandInTheEditor = BUNDLE.getString("NoCommandInTheEditor");
	
	/**
	 * MessageFormat rules apply: {0}-style placeholders are filled, and a single quote must be
	 * doubled to appear in the output.
	 */
	public static final String format(String pattern, Object ... arguments) {
		return MessageFormat.format(pattern, arguments);
	}
}
