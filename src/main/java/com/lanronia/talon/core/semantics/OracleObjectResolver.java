/*
 * Supplies the Oracle lookups that the default resolve method of ObjectResolver runs in list
 * order, stopping at the first query returning rows. They search SYS.ALL_OBJECTS for tables and
 * views and SYS.ALL_SYNONYMS for synonyms, widening from the current schema to PUBLIC synonyms,
 * then the connected user, then any owner.
 */
package com.lanronia.talon.core.semantics;

import java.util.Arrays;
import java.util.List;

public class OracleObjectResolver implements ObjectResolver {
    @Override
    public List<ObjectQuery> queries() {
        // The param count must match the placeholders: queries joined by UNION have one per
        // branch, so 2, and resolve binds the same name to both. Synonym branches report the
        // literal SYNONYM as type. With no owner filter, the last query returns one row per owner,
        // so tables named ORDERS under two schemas give two results.
        return Arrays.asList(
                ObjectQuery.create("SELECT O.OBJECT_TYPE AS OBJECT_TYPE, O.OWNER AS OBJECT_SCHEMA FROM SYS.ALL_OBJECTS O " +
                        "WHERE OBJECT_TYPE IN ('TABLE', 'VIEW') AND O.OWNER = SYS_CONTEXT('userenv','current_schema') AND UPPER(O.OBJECT_NAME)=UPPER(?) " +
                        "UNION SELECT 'SYNONYM' AS OBJECT_TYPE, S.OWNER AS OBJECT_SCHEMA FROM SYS.ALL_SYNONYMS S WHERE  " +
                        "S.OWNER = SYS_CONTEXT('userenv','current_schema') AND UPPER(S.SYNONYM_NAME)=UPPER(?)", 2),
                ObjectQuery.create("SELECT 'SYNONYM' AS OBJECT_TYPE, S.OWNER AS OBJECT_SCHEMA FROM SYS.ALL_SYNONYMS S WHERE S.OWNER = 'PUBLIC' " +
                        "AND UPPER(S.SYNONYM_NAME)=UPPER(?)", 1),
                ObjectQuery.create("SELECT O.OBJECT_TYPE AS OBJECT_TYPE, O.OWNER AS OBJECT_SCHEMA FROM SYS.ALL_OBJECTS O " +
                        "WHERE OBJECT_TYPE IN ('TABLE', 'VIEW') AND O.OWNER = USER AND UPPER(O.OBJECT_NAME)=UPPER(?) " +
                        "UNION SELECT 'SYNONYM' AS OBJECT_TYPE, S.OWNER AS OBJECT_SCHEMA FROM SYS.ALL_SYNONYMS S  " +
                        "WHERE S.OWNER = USER AND UPPER(S.SYNONYM_NAME)=UPPER(?)", 2),
                ObjectQuery.create("SELECT O.OBJECT_TYPE AS OBJECT_TYPE, O.OWNER AS OBJECT_SCHEMA FROM SYS.ALL_OBJECTS O " +
                        "WHERE OBJECT_TYPE IN ('TABLE', 'VIEW') AND UPPER(O.OBJECT_NAME)=UPPER(?) " +
                        "UNION SELECT 'SYNONYM' AS OBJECT_TYPE, S.OWNER AS OBJECT_SCHEMA FROM SYS.ALL_SYNONYMS S WHERE UPPER(S.SYNONYM_NAME)=UPPER(?)", 2)
        );
    }
}
