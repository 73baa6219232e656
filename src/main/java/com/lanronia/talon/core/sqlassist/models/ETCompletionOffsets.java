/*
 * Carries four int offsets for one completion; all are set at construction, and only the end can
 * change later through setEndOfCompletion.
 */
package com.lanronia.talon.core.sqlassist.models;

public class ETCompletionOffsets implements IETCompletionOffsets {
    private int firstIdentifierOffset;
    private int offset;
    private int startOfCompletion;
    private int endOfCompletion;

    public ETCompletionOffsets(int firstIdentifierOffset, int offset, int startOfCompletion, int endOfCompletion) {
        this.firstIdentifierOffset = firstIdentifierOffset;
        this.offset = offset;
        this.startOfCompletion = startOfCompletion;
        this.endOfCompletion = endOfCompletion;
    }

    public ETCompletionOffsets(int firstIdentifierOffset, int offset) {
        // The short form collapses the completion span onto the offset; for example, (5, 12) gives
        // start 12 and end 12.
        this(firstIdentifierOffset, offset, offset, offset);
    }

    public int getOffset() {
        return offset;
    }

    public int getFirstIdentifierOffset() {
        return firstIdentifierOffset;
    }

    public int getStartOfCompletion() {
        return startOfCompletion;
    }

    public int getEndOfCompletion() {
        return endOfCompletion;
    }
    
    /**
     * Nothing checks that the new end lies at or after startOfCompletion.
     */
    public void setEndOfCompletion(int endOfCompletion) {
        this.endOfCompletion = endOfCompletion;
    }
}
