/*
 * Contract for reading a database's schema path: call loadSchemaPath first, then getSchemaPath and
 * isSchemaPathLoaded.
 */
package com.lanronia.talon.core.contentprovider;

import com.lanronia.dbconnection.ConnectionDef;

public interface IETSchemaPathProvider {

    public ConnectionDef getConnectionDef();
    
    public void loadSchemaPath( String schemaName ) throws ETSchemaPathLoadException;
    
    public String[] getSchemaPath();
    
    public boolean isSchemaPathLoaded();
    
}
