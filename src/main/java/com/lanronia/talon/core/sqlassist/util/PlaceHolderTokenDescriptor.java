/*
 * Supplies fixed, text-less token descriptors for a schema, catalog or table slot, or for an
 * unknown one, wherever an ITokenDescriptor is expected. Each instance reports no text, zero
 * length, no parent fragment and stream position -1. Every setter does nothing, so code that
 * receives the four shared constants cannot change them.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.IParserObject;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

public final class PlaceHolderTokenDescriptor implements Cloneable, ITokenDescriptor
{
    public static final PlaceHolderTokenDescriptor SCHEMA = new PlaceHolderTokenDescriptor(EnumSQLTypes.SCHEMA);
    public static final PlaceHolderTokenDescriptor CATALOG = new PlaceHolderTokenDescriptor(EnumSQLTypes.CATALOG);
    public static final PlaceHolderTokenDescriptor TABLE = new PlaceHolderTokenDescriptor(EnumSQLTypes.TABLE);
    /**
     * UNKNOWN carries a null token type, so toString prints UNASSIGNED for it.
     */
    public static final PlaceHolderTokenDescriptor UNKNOWN = new PlaceHolderTokenDescriptor(null);
    
    private EnumSQLTypes tokenType;

    /**
     * Private, so the four constants above are the only instances that exist.
     */
    private PlaceHolderTokenDescriptor(EnumSQLTypes tokenType)
    {
        this.tokenType = tokenType;
    }

    public boolean containsPos(int pos)
    {
        // Always false: a placeholder covers no range of the input, so no position can fall inside
        // it.
        return false;
    }

    public ITokenDescriptor[] getHiddenAfter()
    {
        return new ITokenDescriptor[] {};
    }

    public ITokenDescriptor[] getHiddenBefore()
    {
        return new ITokenDescriptor[] {};
    }

    @Override
    public int getLength()
    {
        return 0;
    }

    @Override
    public ISQLFragment getParentFragment()
    {
        return null;
    }

    @Override
    public EnumTokenClass getTokenClass()
    {
        return EnumTokenClass.TOKEN;
    }

    @Override
    public EnumSQLTypes getTokenType()
    {
        return tokenType;
    }

    @Override
    public int getType()
    {
        return 11;
    }

    @Override
    public String getValue()
    {
        // Because the value is null, SQLAssistUtils.getTokenText returns null for a placeholder at
        // any position, negative or not.
        return null;
    }

    public boolean isMarker()
    {
        return true;
    }

    /**
     * Setters are no-ops because the instances are shared constants; a write would otherwise be
     * seen by every holder of the same constant.
     */
    public void setLength(int length)
    {
        // ignore operation
    }

    public void setParentFragment(ISQLFragment parentFragement)
    {
        // ignore operation
    }

    public void setTokenClass(EnumTokenClass tokenClass)
    {
        // ignore operation
    }

    public void setTokenType(EnumSQLTypes tokenType)
    {
        // ignore operation
    }

    @Override
    public void setValue(String value)
    {
        // ignore operation
    }

    @Override
    public int getStreamPosition()
    {
        // -1 marks a token with no place in the input stream, consistent with its zero length.
        return -1;
    }

    public void setStreamPosition(int streamPosition)
    {
        // ignore operation 
    }

    @Override
    public String toString()
    {
        return tokenType != null ? tokenType.name() : "UNASSIGNED";
    }

    /*
     * Placeholders are shared singletons, so a clone is the instance itself.
     */
    @Override
    public Object clone()
    {
        return this;
    }

    public IParserObject.EnumParserObject getObjectType()
    {
        return IParserObject.EnumParserObject.TOKEN;
    }

}
