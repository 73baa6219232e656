/*
 * Applies SQL Server rules on top of CatalogedServerModelUtil. The constructor sets the SQLSERVER
 * QuoteName for the version, and the ORDER BY and alias-hiding policies are overridden here.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;

public class ETSQLServerModelUtil extends CatalogedServerModelUtil {
	
	public ETSQLServerModelUtil(ServerVersion version){
		quoteName = QuoteNameFactory.create(EnumServerType.SQLSERVER, version);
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
	public boolean isAliasHidingTableNames() {
		return false;
	}
	
	@Override
	public boolean shouldAnalyzeExternalTblRefsInOrderBy() {
		return true;
	}
}
