package com.lanronia.talon.core.sqlassist.exceptions;

/**
 * Represents a failure while a statement is analyzed.
 */
public class AnalyzerException extends SQLAssistException
{
    private static final long serialVersionUID = 1L;
}
