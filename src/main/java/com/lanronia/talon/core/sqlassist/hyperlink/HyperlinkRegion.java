package com.lanronia.talon.core.sqlassist.hyperlink;

/**
 * The region of the document that a hyperlink covers: its offset and its length.
 */
public class HyperlinkRegion
{
    private final int offset;
    private final int length;

    public HyperlinkRegion(int offset, int length)
    {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }
}
