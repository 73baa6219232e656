/*
 * Supplies one query that looks up a name's object type and owner in sysobjects, limited to type
 * codes 'U' and 'V'.
 */
package com.lanronia.talon.core.semantics;

import java.util.Collections;
import java.util.List;

public class SybaseObjectResolver implements ObjectResolver {

	@Override
	public List<ObjectQuery> queries() {
		return Collections.singletonList(ObjectQuery.create(
				"SELECT type AS OBJECT_TYPE, USER_NAME(uid) AS OBJECT_SCHEMA "
				+ "FROM sysobjects WHERE type in ('U','V') AND id = OBJECT_ID(?)", 1));
	}

}
