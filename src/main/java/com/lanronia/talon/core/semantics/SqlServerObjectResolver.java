/*
 * Supplies one catalog query that looks up a name's object type and schema in SYS.OBJECTS, limited
 * to user tables, views and synonyms.
 */
package com.lanronia.talon.core.semantics;

import java.util.Collections;
import java.util.List;

public class SqlServerObjectResolver implements ObjectResolver {

	@Override
	public List<ObjectQuery> queries() {
		return Collections.singletonList(ObjectQuery.create(
				"SELECT TYPE_DESC AS OBJECT_TYPE, SCHEMA_NAME(SCHEMA_ID) AS OBJECT_SCHEMA "
				+ "FROM SYS.OBJECTS "
				+ "WHERE TYPE_DESC IN ('USER_TABLE','VIEW','SYNONYM') AND OBJECT_ID = OBJECT_ID(?)", 
				1));
	}
}
