/*
 * Applies the model rules for Greenplum: delimiting and both delimiters come from a quoteName
 * built for the given version, and all three overridden flags return false.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;

public class ETGreenplumModelUtil extends ETModelUtil {

	
	public ETGreenplumModelUtil(ServerVersion version_) {
        // quoteName must be set here because each delimiter method dereferences it.
        quoteName = QuoteNameFactory.create(EnumServerType.GREENPLUM, version_);
	}

	 public String delimitIfNecessary(String object){
	    	return quoteName.quote(object);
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
	
}
