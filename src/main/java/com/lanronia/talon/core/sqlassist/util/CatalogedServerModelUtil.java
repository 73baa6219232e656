/*
 * Shared identifier and delimiter rules for servers whose object names can carry a catalog level,
 * built on the inherited quoteName. hasDelimiters, stripDelimiters and getDelimiterTokenValues
 * recognise both the server's own quote characters and the double quote. isPossibleIdentifier
 * checks whether a run of tokens still fits a dotted name. Sequences that break its pattern are
 * passed on to doHandleOutOfOrderException.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.TokenUtils;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

public abstract class CatalogedServerModelUtil extends ETModelUtil{
    protected boolean doHandleOutOfOrderException(final ITokenDescriptor [] frags){
    	// Accepts the form name..name.name
    	int count=0;
    	// Tokens must follow the order name, dot, dot, name, dot, name, and running out of tokens
    	// partway counts as a valid prefix: [db, ., ., tbl] reads index 4, throws and returns
    	// true, while [db, ., x] fails at index 2.
    	try {
    		// Can't start with '.'
    		if(isDot(frags[count++])){
    			return false;
    		}
    		if (!isDot(frags[count++])) return false;
    		if (!isDot(frags[count++])) return false;
    		// Can't goes right after '.'
    		if (isDot(frags[count++])) return false;
    		if (!isDot(frags[count++])) return false;
    		// Can't goes right after '.'
    		if (isDot(frags[count++])) return false;
    		if (frags.length <= count) {
    			return true;
    		}
    		return false;
    	} catch (final IndexOutOfBoundsException e) {
    		return true;
    	}
    }

    public  String stripDelimiters(ITokenDescriptor token, String name_) {
        final boolean delimitedName = hasDelimiters(token, name_);
        if (delimitedName) {
           final String original_ = name_;
           name_ = stripDelimiters(name_, getLeftDelimiter(), getRightDelimiter());
           // Equal length means the server's delimiters removed nothing, so the base class gets
           // the untouched original to strip.
           if (name_.length()==original_.length()){
               name_ = super.stripDelimiters(token, original_);
           }
        }

		return name_;
    }

    public  boolean hasDelimiters(ITokenDescriptor token, String fragment) {
    	// Blank text never counts as delimited; otherwise an unterminated delimited token, or a
    	// fragment wrapped in the server's quotes or in double quotes, does.
    	if (StringUtils.isBlank(fragment))
			return false;
		else
    	return (TokenUtils.isDelimitedAndUnterminated(token) || (fragment.startsWith(getLeftDelimiter())&&fragment.endsWith(getRightDelimiter()))||
    			(fragment.startsWith("\"")&&fragment.endsWith("\"")));
    }

	protected Collection<String> getDelimiterTokenValues(){
    	// The HashSet collapses duplicates, so when the server's quotes are double quotes the
    	// result holds a single entry.
    	Collection <String> delimiters = new HashSet <> ();
    	delimiters.add(getLeftDelimiter());
    	delimiters.add(getRightDelimiter());
        delimiters.add("\"");
        delimiters.add("\"");
        return delimiters;
    }

  
    public  String delimitIfNecessary(String fragment_) {
    	return quoteName.quote(fragment_);
    }
    /**
	 * Indicates that FROM keyword is optional by default.
	 */
	public boolean isFromOptional() {
		return true;
	 }

     public  String getLeftDelimiter(){
    	return quoteName.getStartQuote();
    }

    public String getRightDelimiter(){
    	return quoteName.getEndQuote();
    }
    /**
	 * Indicates that INTO keyword is optional by default.
	 */
	public boolean isIntoOptional() {
		return true;
	}
	/**
	 * @return true
	 */
		@Override
	    public boolean hasCatalog() {
	        return true;
	    }



    public boolean isPossibleIdentifier(final ITokenDescriptor[] fragments_) {
        if ((null == fragments_) || (0==fragments_.length)) {
            return false;
        }
        // At most seven fragments, e.g. db.user.table or db..user.table
        final ITokenDescriptor[] myFragments_=SQLAssistUtils.filterWS(fragments_);
        // Whitespace tokens are dropped before counting, so the limit of seven applies to the
        // other tokens alone.
        if (myFragments_.length == 0 || myFragments_.length>7){
            return false;
        }

            int count_=0;
            try {
            	// Each pass consumes either a lone dot or a name followed by a dot, because ||
            	// stops after a dot; a name followed by another name throws OutOfOrderException.
            	// For db.user.table, count moves to 2 and 4, then the third pass reads past the
            	// end and returns true.
            	for (int i=0;i<4;i++) {
            		if (!(isDot(myFragments_[count_++])||isDot(myFragments_[count_++]))) throw new ETModelUtil.OutOfOrderException();
            	}
                // All four passes completed, so any token left after count rejects the sequence.
                if (myFragments_.length <= count_) {
                	return true;
                }
                return false;
            } catch (final IndexOutOfBoundsException e) {
            	return true;
            }catch(final OutOfOrderException e){
                return doHandleOutOfOrderException(myFragments_);
            }
    }

}
