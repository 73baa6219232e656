/*
 * Carries the PostgreSQL rules: a QuoteName for POSTGRESQL and the version drives quoting and the
 * delimiter getters, and fragments may not start with a dot. stripDelimiters is not overridden, so
 * detection uses these quotes while stripping uses the base double-quote constants.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;

public class ETPostgreSQLModelUtil extends ETModelUtil {
	
	public ETPostgreSQLModelUtil(ServerVersion version){
		quoteName = QuoteNameFactory.create(EnumServerType.POSTGRESQL, version);
	}

	@Override
	public String delimitIfNecessary(String pValue) {
		return quoteName.quote(pValue);
	}
	
	@Override
	public boolean ignoreColumnsFromGroupByInOrderBy() {
		return false;
	}

	@Override
	public boolean ignoreSelectDistinctInOrderBy() {
		return false;
	}

	@Override
	public boolean canFragmentStartWithDot() {
		return false;
	}
	
	@Override
	public String getLeftDelimiter() {
		return quoteName.getStartQuote();
	}
	
	
	@Override
	public String getRightDelimiter() {
		return quoteName.getEndQuote();
	}
}
