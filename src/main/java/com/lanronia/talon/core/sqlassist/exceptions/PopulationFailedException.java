/*
 * A subclass of AnalyzerException that declares no members of its own.
 */
package com.lanronia.talon.core.sqlassist.exceptions;

public class PopulationFailedException extends AnalyzerException
{

    private static final long serialVersionUID = 1L;

}
