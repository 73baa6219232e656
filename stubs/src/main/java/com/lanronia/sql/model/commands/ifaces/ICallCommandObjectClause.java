/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * The routine named by a CALL / EXECUTE: [catalog.][schema.][package.]routine.
 */
public interface ICallCommandObjectClause extends ISQLFragment
{
	ITokenDescriptor getCatalog();

	ITokenDescriptor getPackage();
}
