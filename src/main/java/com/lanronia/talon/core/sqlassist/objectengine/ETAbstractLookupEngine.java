/*
 * Lets subclasses implement only the variants of getColumns and getTables that take a collection
 * of schemas. The single-schema calls below wrap their schema with asCollection and pass it on to
 * those variants. asCollection returns an empty list for null and a one-element list otherwise.
 */
package com.lanronia.talon.core.sqlassist.objectengine;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ETAbstractLookupEngine implements IETLookupEngine
{
    
        protected static <T> Collection<T> asCollection (T element)
        {
                // A null schema gives an empty collection, not one that holds null.
                // ETLookupEngineImpl then builds one identifier with no schema set.
                if(element == null)
                        return Collections.emptyList();
                
                // The capacity is one because exactly one element is added. The list is mutable.
                Collection<T> c = new ArrayList<T>(1);
                c.add(element);
                return c;
        }
        
        protected ETAbstractLookupEngine()
        {
        }
        
        /**
         * Wraps the single schema into a collection and delegates to the collection variant.
         */
        @Override
        public List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, String catalog, String schema, String table, String column ,ETStringMatcher matcher)
        {
                // A null schema reaches the collection variant as an empty collection.
                return getColumns(serverIdentifier, catalog, asCollection(schema), table, column, matcher);
        }
        
        /**
         * Wraps the single schema into a collection and delegates to the collection variant.
         */
        @Override
        public List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier ,String catalog, String schema, String table, boolean getParent )
        {     
                return getTables(serverIdentifier, catalog, asCollection(schema), table, getParent);
        }
}
