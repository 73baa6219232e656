/*
 * Checked exception thrown when a schema path cannot be loaded. The no-argument form uses the
 * bundle's default message, and the cause-only form takes its message from the cause's toString.
 */
package com.lanronia.talon.core.contentprovider;

public class ETSchemaPathLoadException extends Exception {

    private static final long serialVersionUID = 1L;
    
    static private final String DEFAULT_MESSAGE = ETMessages.ETSchemaPathLoadException_0;

    public ETSchemaPathLoadException () {
        super(DEFAULT_MESSAGE);
    }

    public ETSchemaPathLoadException (String msg) {
        super(msg);
    }

    public ETSchemaPathLoadException ( Throwable cause ) {
        super(cause);
    }

    public ETSchemaPathLoadException (String msg, Throwable cause) {
        super(msg, cause);
    }
}
