/*
 * Adapts the shared model rules to DB2: quoting and unquoting go through a DB2 quoteName built for
 * the given version. Each overridden flag here returns false, and a name the base getExactName
 * leaves unchanged is upper-cased.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * Model util for DB2.
 */
public class ETDB2ModelUtil extends ETModelUtil{

	public ETDB2ModelUtil(ServerVersion version_) {
        // Every delimiter method dereferences quoteName, so it has to be set here before any of
        // them runs.
        quoteName = QuoteNameFactory.create(EnumServerType.DB2, version_);
	}

	 public String delimitIfNecessary(String object){
	    	return quoteName.quote(object);
	    }

	    public  String stripDelimiters(ITokenDescriptor token, String name_) {
	    	final boolean delimitedName = hasDelimiters(token, name_);
	        // Unlike CatalogedServerModelUtil, there is no fallback to the base class when
	        // stripping removes nothing.
	        if (delimitedName) {
	            name_ = stripDelimiters(name_, getLeftDelimiter(), getRightDelimiter());
	        }
	        return name_;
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
	public  String getLeftDelimiter(){
    	return quoteName.getStartQuote();
   }

   public String getRightDelimiter(){
   	return quoteName.getEndQuote();
   }

	 public boolean canIntoReferTables() {
		 return false;
	 }
	 
	public String getExactName(String name) {
		final String _name = super.getExactName(name);
		// If the base class returns the input unchanged, the name is upper-cased, so emp becomes
		// EMP; any other result from the base is kept as is.
		return _name.equals(name) ? _name.toUpperCase(): _name;
	}
}
