/*
 * Carries the OS390 rules. Quoting comes from a QuoteName for OS390 and the given version, and
 * fragments may not start with a dot, which also rules out a leading dot for columns. The ORDER BY
 * and alias-hiding policies are switched off, and getExactName upper-cases names that had no
 * quotes to remove.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

public class ETOS390ModelUtil extends ETModelUtil {

	public ETOS390ModelUtil(ServerVersion version){
		quoteName = QuoteNameFactory.create(EnumServerType.OS390, version);
	}
	
	@Override
	public String delimitIfNecessary(String pValue) {
		return quoteName.quote(pValue);
	}

	@Override
	public String stripDelimiters(ITokenDescriptor td, String tokenValue) {
		if(hasDelimiters(td, tokenValue)){
			return stripDelimiters(tokenValue, getLeftDelimiter(), getRightDelimiter());
		} else {
			return tokenValue;
		}
	}

	@Override
	public boolean canFragmentStartWithDot() {
		return false;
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
	public String getLeftDelimiter() {
		return quoteName.getStartQuote();
	}

	@Override
	public String getRightDelimiter() {
		return quoteName.getEndQuote();
	}
	
	@Override
	public String getExactName(String name) {
		String dbExactName = super.getExactName(name);
		// Equal strings mean stripping removed nothing, so the name is treated as unquoted and
		// upper-cased in the default locale. For example, emp gives EMP, while "emp" gives emp.
		if(dbExactName.equals(name)){
			return dbExactName.toUpperCase();
		}
		return dbExactName;
	}
}
