package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;

public class ETRedshiftModelUtil extends ETModelUtil
{
	public ETRedshiftModelUtil(ServerVersion serverVersion)
	{
		// Every override here reads the inherited quoteName, so it is set before any other use.
		quoteName = QuoteNameFactory.create(EnumServerType.REDSHIFT, serverVersion);
	}
	
	// Redshift object names are always delimited.
	@Override
	public String delimitIfNecessary (String name)
	{
		return quoteName.quote(name);
	}

	// For Redshift, columns from GROUP BY are used in ORDER BY,
	// so return false 
	@Override
	public boolean ignoreColumnsFromGroupByInOrderBy ()
	{
		return false;
	}

	// For Redshift, SELECT DISTINCT is used in ORDER BY,
	// so return false 
	@Override
	public boolean ignoreSelectDistinctInOrderBy ()
	{
		return false;
	}
	
	// For Redshift, table names and column names never start with a dot,
	// so return false 
	@Override
	public boolean canFragmentStartWithDot ()
	{
		return false;
	}
	
	@Override
	public String getLeftDelimiter() {
		// These come from the same quoteName as delimitIfNecessary, so they always match what
		// quoting adds.
		return quoteName.getStartQuote();
	}

	@Override
	public String getRightDelimiter() {
		return quoteName.getEndQuote();
	}
}
