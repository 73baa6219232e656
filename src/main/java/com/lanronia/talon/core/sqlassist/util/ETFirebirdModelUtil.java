/*
 * Applies the model rules for Firebird through a Firebird quoteName built for the given version.
 * Names with characters that change when upper-cased are wrapped in the server delimiters
 * directly, and other names go to quoteName.quote. A name the base getExactName leaves unchanged
 * is upper-cased.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * Semelhante ao InterBase
 */
public class ETFirebirdModelUtil extends ETModelUtil{

	public ETFirebirdModelUtil(ServerVersion version_) {
        quoteName = QuoteNameFactory.create(EnumServerType.FIREBIRD, version_);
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
		// Any character altered by toUpperCase forces delimiters, so MyTab gets the left and right
		// delimiter around it, while MYTAB and null go to quoteName.quote.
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
    	final boolean delimitedName = hasDelimiters(token, name_);
        if (delimitedName) {
            // Only the server's own delimiters are stripped here, with no fallback to the base
            // class.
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
    public  String getLeftDelimiter(){
    	return quoteName.getStartQuote();
   }

   public String getRightDelimiter(){
   	return quoteName.getEndQuote();
   }
	public String getExactName(String name) {
		final String _name = super.getExactName(name);
		// When the base returns emp untouched, the result is EMP.
		return _name.equals(name) ? _name.toUpperCase() : _name;
	}

	public boolean canIntoReferTables() {
		return false;
	}

}
