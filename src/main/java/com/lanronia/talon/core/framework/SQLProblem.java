/*
 * Holds one SQL problem found in a statement: its kind, severity, message text and the character
 * range it covers. Fixability, subtype and parser version are optional and are set after
 * construction. The problem-type enum carries a localized display name from Messages and a flag
 * for whether that kind of problem depends on the data source.
 */
package com.lanronia.talon.core.framework;

import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;

/**
 * Represents a SQL Problem as a value object.
 * 
 */
public class SQLProblem {

    private EnumSQLProblemType fType;

    private Object fSubType;

    private EnumSeverityLevel fSeverity;

    private String fMessage;

    private String fMessageWithContext;

    private int fOffset;

    private int fLength;

    private boolean fFixable;

    private EnumParserVersion fParserVersion;

    /**
     * Leaves the message with context, the subtype and the parser version null and fixable false;
     * offset and length are stored without checks.
     */
    public SQLProblem( EnumSQLProblemType problemType, EnumSeverityLevel severity,
            String message, int offset, int length ) {
        this.fType = problemType;
        this.fSeverity = severity;
        this.fMessage = message;
        this.fOffset = offset;
        this.fLength = length;
    }

    /**
     * Delegates to the five-argument constructor, then stores the message with context.
     */
    public SQLProblem( EnumSQLProblemType problemType, EnumSeverityLevel severity,
            String message, String messageWithContext, int offset, int length ) {
        this( problemType, severity, message, offset, length );
        this.fMessageWithContext = messageWithContext;
    }

    public EnumSQLProblemType getType() {
        return fType;
    }

    public EnumSeverityLevel getSeverity() {
        return fSeverity;
    }

    public void setSeverity( EnumSeverityLevel severity ) {
        fSeverity = severity;
    }

    public String getMessage() {
        return fMessage;
    }

    public String getMessageWithContext() {
        return fMessageWithContext;
    }

    public int getOffset() {
        return fOffset;
    }

    public int getLength() {
        return fLength;
    }

    public void setFixable( boolean fixable ) {
        fFixable = fixable;
    }

    public boolean isFixable() {
        return fFixable;
    }

    /**
     * The subtype is untyped, so any object may be stored and readers must cast it.
     */
    public void setSubType( Object subType ) {
        fSubType = subType;
    }

    public Object getSubType() {
        return fSubType;
    }

    public void setParserVersion( EnumParserVersion parserVersion ) {
        fParserVersion = parserVersion;
    }

    public EnumParserVersion getParserVersion() {
        return fParserVersion;
    }

    /**
     * Only SYNTACTIC reports false from isDatasourceDependent; the display names are read from the
     * bundle when the enum initialises.
     */
    public static enum EnumSQLProblemType {

        SYNTACTIC( false, Messages.SQLProblem_0 ),

        SEMANTIC( true, Messages.SQLProblem_1 ),

		TRANSFORMATION_OPTIMIZATION(true, Messages.SQLProblem_2)

    ;
        
        private EnumSQLProblemType( boolean isDatasourceDependent, String displayName ) {
            this.isDatasourceDependent = isDatasourceDependent;
            this.displayName = displayName;
        }

        private boolean isDatasourceDependent;

        private String displayName;

        public boolean isDatasourceDependent() {
            return isDatasourceDependent;
        }

        public String getDisplayName() {
            return displayName;
        }

    }

    public static enum EnumSQLSemanticProblemType {

        COLUMN,

        TABLE,

        DBLINK,

        TABLE_AMBIGUITY

    }
}
