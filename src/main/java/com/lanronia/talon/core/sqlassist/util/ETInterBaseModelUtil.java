/*
 * Applies the model rules for InterBase, with quoting built on an InterBase quoteName for the
 * given version. The switches for qualified aliases, a leading dot, optional FROM and INTO
 * referring to tables all return false. ignoreSelectDistinctInOrderBy returns true.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * Model util for InterBase.
 */
public  class ETInterBaseModelUtil extends ETModelUtil {

	public ETInterBaseModelUtil(ServerVersion version) {
        quoteName = QuoteNameFactory.create(EnumServerType.INTERBASE, version);
	}

	@Override
	public boolean canFragmentStartWithDot() {
		return false;
	}
	@Override
	public boolean acceptsQualifiedAlias() {
		return false;
	}
	@Override
	public boolean isFromOptional() {
		return false;
	}


	 public String delimitIfNecessary(String object){
		// A name that differs from its upper-cased form is wrapped in the delimiters directly, so
		// Orders gets the left and right delimiter around it; a name already upper-case, or null,
		// goes to quoteName.quote.
		if(object!=null&&!object.toUpperCase().equals(object)){
			final StringBuilder sb=new StringBuilder();
			sb.append(getLeftDelimiter());
			sb.append(object);
			sb.append(getRightDelimiter());
			return sb.toString();
		}
		else{
			return quoteName.quote(object);
		}
    }

    public  String stripDelimiters(ITokenDescriptor token, String name_) {
    	// Only the server's own delimiters are stripped, and no fallback runs when nothing is
    	// removed.
    	final boolean delimitedName = hasDelimiters(token, name_);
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
		return true;
	}

	public boolean canIntoReferTables() {
		return false;
	}
    public  String getLeftDelimiter(){
    	return quoteName.getStartQuote();
   }

   public String getRightDelimiter(){
   	return quoteName.getEndQuote();
   }
	
	/**
	 * Names left unchanged by the base class are upper-cased.
	 */
	public String getExactName(String name) {
		final String _name = super.getExactName(name);
		return _name.equals(name) ? _name.toUpperCase() : _name;
	}

}
