/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.IParameter;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * A parameter declaration: its name token has the role PARAMETERNAME.
 */
public class Parameter extends SQLFragment implements IParameter
{
	public Parameter()
	{
		super(EnumFragmentType.PARAMETER);
	}
}
