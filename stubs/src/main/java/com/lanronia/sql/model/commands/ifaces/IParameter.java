/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces;

import com.lanronia.sql.model.ifaces.ISQLFragment;

/**
 * A parameter declaration of a routine: its name token has the role PARAMETERNAME.
 */
public interface IParameter extends ISQLFragment
{
}
