package com.lanronia.talon.core.semantics;

/**
 * Severity levels indicate presentation format. 
 */
public enum EnumSeverityLevel {
  
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering changes any comparison by
     * severity.
     */
    ERROR, WARNING, INFO;

}
