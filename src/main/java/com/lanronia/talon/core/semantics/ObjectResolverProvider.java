package com.lanronia.talon.core.semantics;

import com.lanronia.dbconnection.EnumServerType;

public final class ObjectResolverProvider {

    private ObjectResolverProvider(){}

    public static ObjectResolver get(EnumServerType serverType){
        // Any server type other than these four returns null, so callers must check before calling
        // resolve.
        switch (serverType.getType()) {
            case 1: // DB2
                return new DB2ObjectResolver();
            case 2: // Oracle
                return new OracleObjectResolver();
            case 5: // Sybase
                return new SybaseObjectResolver();
            case 4: // SQL Server
                return new SqlServerObjectResolver();
            default:
                return null;
        }
    }
}
