package com.lanronia.talon.core.semantics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ObjectResolver queries the server specific metadata for an object name.
 */

public interface ObjectResolver {

    /**
     * Execute a sequence of SQL queries, each of which resolve an object name. Return
     * on first success.
     * @param connection to the server
     * @param objectName a possible object name
     * @return Set of ObjectResults
     */
    default Set<ObjectResult> resolve(Connection connection, String objectName) {
        //ordered query, first to succeed wins
        final List<ObjectQuery> queries = queries();
        // Queries run in list order. The first one that yields at least one row is returned, and
        // later queries never run.
        for (ObjectQuery objectQuery : queries) {
            // A fresh set per query, so rows from different queries are never merged.
            Set<ObjectResult> foundObjects = new HashSet<>();
            // A SQLException skips to the next query. Rows read before the failure stay in the set
            // and are still returned.
            try(PreparedStatement objectNameStatement = connection.prepareStatement(objectQuery.getSql())) {
                //set the positional params
                for(int i = 1; i <= objectQuery.getParamCount(); i++){
                    // Every placeholder gets the same name. JDBC parameter indexes start at 1.
                    objectNameStatement.setString(i, objectName);
                }
                //execute the query
                boolean queryResult = objectNameStatement.execute();
                // execute returns false when the first result is an update count. The query then
                // counts as having found nothing.
                if(queryResult){
                    //read SQL result
                    try(ResultSet result = objectNameStatement.getResultSet()){
                        while(result.next()) {
                            foundObjects.add(ObjectResult.create(objectName, result.getString("OBJECT_TYPE")
                                    , result.getString("OBJECT_SCHEMA")));
                        }
                    }
                }
            } catch (SQLException e) {
                //ignore
            }
            //return the results
            if(!foundObjects.isEmpty())
                return foundObjects;
        }
        //return the empty set
        return Collections.emptySet();
    }

    /**
     * Your DBMS's supported SQL queries to resolve object names to TABLES and VIEWS.
     *
     * @return ObjectQuery that has SQL to resolve object type and name
     */
    List<ObjectQuery> queries();
}
