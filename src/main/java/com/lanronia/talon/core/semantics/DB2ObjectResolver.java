/*
 * Supplies the DB2 catalog lookups that the default resolve method of ObjectResolver runs in list
 * order, stopping at the first query that returns any rows. Each query reads SYSCAT.TABLES or
 * SYSCAT.ROUTINES and returns the catalog type code and schema under the aliases OBJECT_TYPE and
 * OBJECT_SCHEMA, which resolve reads by those column names.
 */
package com.lanronia.talon.core.semantics;

import java.util.Arrays;
import java.util.List;

/**
 * Resolve DB2 object name query.
 */
public class DB2ObjectResolver implements ObjectResolver {

    /**
     * Each SQL string has exactly one placeholder, so its param count is 1 and resolve binds the
     * object name once. Because resolve stops at the first non-empty result, list order decides
     * precedence: a name that is a table in the current schema and also an alias in DB2ADMIN
     * yields only the T row. The second routine query accepts any schema found inside the CURRENT
     * PATH string, since POSITION returns 0 only when it is absent.
     */
    @Override
    public List<ObjectQuery> queries() {
        /*
        Ordered lookups: the current schema first, then DB2ADMIN and SYSPUBLIC,
        for tables, views, aliases and routines.

        UPPER(TABNAME) = UPPER(?)
                names are compared case-insensitively
        */
        return Arrays.asList(
            ObjectQuery.create("SELECT TYPE AS OBJECT_TYPE, TABSCHEMA AS OBJECT_SCHEMA FROM SYSCAT.TABLES WHERE TYPE IN ('T','V') AND TABSCHEMA = CURRENT_SCHEMA AND UPPER(TABNAME) = UPPER(?)", 1),
            ObjectQuery.create("SELECT TYPE AS OBJECT_TYPE, TABSCHEMA AS OBJECT_SCHEMA FROM SYSCAT.TABLES WHERE TYPE IN ('A') AND TABSCHEMA = CURRENT_SCHEMA AND UPPER(TABNAME) = UPPER(?)", 1),
            ObjectQuery.create("SELECT TYPE AS OBJECT_TYPE, TABSCHEMA AS OBJECT_SCHEMA FROM SYSCAT.TABLES WHERE TYPE IN ('T','V') AND UPPER(TABSCHEMA) = 'DB2ADMIN' AND UPPER(TABNAME) = UPPER(?)", 1),
            ObjectQuery.create("SELECT TYPE AS OBJECT_TYPE, TABSCHEMA AS OBJECT_SCHEMA FROM SYSCAT.TABLES WHERE TYPE IN ('A') AND UPPER(TABSCHEMA) = 'DB2ADMIN' AND UPPER(TABNAME) = UPPER(?)", 1),
            ObjectQuery.create("SELECT TYPE AS OBJECT_TYPE, TABSCHEMA AS OBJECT_SCHEMA FROM SYSCAT.TABLES WHERE TYPE IN ('A') AND UPPER(TABSCHEMA) = 'SYSPUBLIC' AND UPPER(TABNAME) = UPPER(?)", 1),
            ObjectQuery.create("SELECT ROUTINETYPE AS OBJECT_TYPE, ROUTINESCHEMA AS OBJECT_SCHEMA FROM SYSCAT.ROUTINES WHERE ROUTINETYPE IN ('F','P') AND ROUTINESCHEMA = CURRENT_SCHEMA AND UPPER(ROUTINENAME) = UPPER(?)", 1),
            ObjectQuery.create("SELECT ROUTINETYPE AS OBJECT_TYPE, ROUTINESCHEMA AS OBJECT_SCHEMA FROM SYSCAT.ROUTINES WHERE ROUTINETYPE IN ('F','P') AND POSITION (ROUTINESCHEMA, CURRENT PATH, CODEUNITS16) <> 0 AND UPPER(ROUTINENAME) = UPPER(?)", 1),
            ObjectQuery.create("SELECT ROUTINETYPE AS OBJECT_TYPE, ROUTINESCHEMA AS OBJECT_SCHEMA FROM SYSCAT.ROUTINES WHERE ROUTINETYPE IN ('F','P') AND UPPER(ROUTINESCHEMA) = 'DB2ADMIN' AND UPPER(ROUTINENAME) = UPPER(?)", 1)
        );
    }

}
