/*
 * Maps a server type to the resolver holding that DBMS's catalog queries, building a new resolver
 * on each call.
 */
package com.lanronia.talon.core.semantics;

import com.lanronia.dbconnection.EnumServerType;

public final class ObjectResolverProvider {

    private ObjectResolverProvider(){}

    public static ObjectResolver get(EnumServerType serverType){
        switch (serverType) {
            case DB2:
                return new DB2ObjectResolver();
            case ORACLE:
                return new OracleObjectResolver();
            case SYBASE:
                return new SybaseObjectResolver();
            case SQLSERVER:
                return new SqlServerObjectResolver();
            // Any other server type yields null instead of a resolver.
            default:
                return null;
        }
    }
}
