/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A token of a parsed statement. The stream position counts from the start of its statement.
 */
public class Token implements ITokenDescriptor, Cloneable
{
	private int type;
	private EnumTokenClass tokenClass;
	private EnumSQLTypes tokenType;
	private String value;
	private int streamPosition;
	private ISQLFragment parentFragment;

	public Token(int type, EnumTokenClass tokenClass, String value, int streamPosition)
	{
		this.type = type;
		this.tokenClass = tokenClass;
		this.value = value;
		this.streamPosition = streamPosition;
	}

	@Override
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public EnumTokenClass getTokenClass()
	{
		return tokenClass;
	}

	public void setTokenClass(EnumTokenClass tokenClass)
	{
		this.tokenClass = tokenClass;
	}

	@Override
	public EnumSQLTypes getTokenType()
	{
		return tokenType;
	}

	public void setTokenType(EnumSQLTypes tokenType)
	{
		this.tokenType = tokenType;
	}

	@Override
	public String getValue()
	{
		return value;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public int getLength()
	{
		return value == null ? 0 : value.length();
	}

	@Override
	public int getStreamPosition()
	{
		return streamPosition;
	}

	public void setStreamPosition(int streamPosition)
	{
		this.streamPosition = streamPosition;
	}

	/** End of the token (exclusive). */
	public int getEndPosition()
	{
		return streamPosition + getLength();
	}

	@Override
	public ISQLFragment getParentFragment()
	{
		return parentFragment;
	}

	public void setParentFragment(ISQLFragment parentFragment)
	{
		this.parentFragment = parentFragment;
	}

	public boolean isHidden()
	{
		return tokenClass == EnumTokenClass.WS || tokenClass == EnumTokenClass.SINGLE_LINE_COMMENT
				|| tokenClass == EnumTokenClass.MULTI_LINE_COMMENT;
	}

	@Override
	public EnumParserObject getObjectType()
	{
		return EnumParserObject.TOKEN;
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The token text, so that messages can print a token directly. */
	@Override
	public String toString()
	{
		return value;
	}
}
