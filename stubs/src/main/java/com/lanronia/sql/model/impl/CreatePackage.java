/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.impl;

import com.lanronia.sql.model.commands.ifaces.create.ICreatePackage;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

/**
 * CREATE [OR REPLACE] PACKAGE [BODY] [schema.]name.
 */
public class CreatePackage extends SQLFragment implements ICreatePackage
{
	public CreatePackage(EnumFragmentType type)
	{
		super(type);
	}
}
