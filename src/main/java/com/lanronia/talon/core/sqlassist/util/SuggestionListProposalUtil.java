package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbobject.generic.EnumObjectType;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps object types to an order for proposal insertion. The values step by two, so the odd numbers
 * are still free.
 */
public final class SuggestionListProposalUtil
{
    private static final long serialVersionUID = -4465552096573160909L;
    /**
     * Filled once in the static block and only read after that.
     */
    private static Map<EnumObjectType, Integer> orderMap = new HashMap<EnumObjectType, Integer>();

    static
    {
        orderMap.put(EnumObjectType.ALIAS, 0);
        orderMap.put(EnumObjectType.COLUMN, 2);
        orderMap.put(EnumObjectType.TABLE, 4);
        orderMap.put(EnumObjectType.VIEW, 6);
        orderMap.put(EnumObjectType.FUNCTION, 8);
        orderMap.put(EnumObjectType.PACKAGEFUNCTION, 10);
        orderMap.put(EnumObjectType.PROCEDURE, 12);
        orderMap.put(EnumObjectType.PACKAGEPROCEDURE, 14);
        orderMap.put(EnumObjectType.PACKAGE, 16);
        orderMap.put(EnumObjectType.SCHEMA, 18);
        orderMap.put(EnumObjectType.USER, 20);
        orderMap.put(EnumObjectType.DATABASE, 22);
    }

    /**
     * Constructor declared private so that this class will not be instantiated.
     */
    private SuggestionListProposalUtil()
    {
        // constructor unused
    }

    /**
     * Returns order for proposal insertion
     * 
     * @param type
     * @return the order of the type, or Integer.MAX_VALUE for unlisted types
     */
    public static Integer getOrder(EnumObjectType type)
    {
        try
        {
            // Unlisted types and a null type get Integer.MAX_VALUE, which places them after every
            // listed type.
            return orderMap.get(type) != null ? orderMap.get(type) : Integer.MAX_VALUE;
        }
        catch (Exception e)
        {
            return Integer.MAX_VALUE;
        }
    }
}
