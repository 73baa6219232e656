/*
 * Carries the MySQL rules. Quoting and delimiter detection come from a QuoteName built for MYSQL
 * and the given version. A name may begin with a dot, so both placeholder filling and the
 * identifier check accept one. The class also enables qualified aliases, catalogs, an optional
 * INTO and external table references in ORDER BY, and stops INTO from referring to tables.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.List;

public class ETMySQLModelUtil extends ETModelUtil {

	public ETMySQLModelUtil(ServerVersion version){
		quoteName = QuoteNameFactory.create(EnumServerType.MYSQL, version);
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
	public boolean acceptsQualifiedAlias() {
		return true;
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
	public List<ITokenDescriptor> addPlaceholders(List<ITokenDescriptor> tokenList) {
		if (tokenList.size() > 0) {
			ITokenDescriptor td = tokenList.get(0);
			if(isDot(td)){
				//For MySQL, '.table' is a valid reference form
				tokenList.add(0, PlaceHolderTokenDescriptor.CATALOG);
				tokenList.add(1, PlaceHolderTokenDescriptor.SCHEMA);
			} else if (td.getTokenType() == EnumSQLTypes.SCHEMA) {
				if (tokenList.size() > 1) {
					tokenList.add(1, PlaceHolderTokenDescriptor.SCHEMA);
				}
			}
		}
		return tokenList;
	}
	
	@Override
	public boolean isPossibleIdentifier(ITokenDescriptor[] tokens) {
		if (null == tokens || tokens.length == 0) {
			return false;
		}
		tokens = SQLAssistUtils.filterWS(tokens);
		if (tokens.length == 0 || tokens.length > 5) {
			return false;
		}
		int index = 0;
		try {
			if(isDot(tokens[index])){
				index++;
			}
			for (int i = index; i < 3; i++) {
				if (isDot(tokens[index++])) {
					throw new OutOfOrderException();
				} 
				if (!isDot(tokens[index++])) {
					throw new OutOfOrderException();
				}
			}
			if (tokens.length > index) {
				return false;
			}
		} catch (IndexOutOfBoundsException e) {
			return true;
		} catch (OutOfOrderException e) {
			return doHandleOutOfOrderException(tokens);
		}
		return true;
	}
	
	@Override
	public boolean shouldAnalyzeExternalTblRefsInOrderBy() {
		return true;
	}

	@Override
	public boolean canIntoReferTables() {
		return false;
	}

	@Override
	public boolean isIntoOptional() {
		return true;
	}

	@Override
	public boolean hasCatalog() {
		return true;
	}
}
