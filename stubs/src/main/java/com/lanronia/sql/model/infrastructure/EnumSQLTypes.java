/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.infrastructure;

/**
 * The role the parser gives a name token: which kind of database element it names.
 */
public enum EnumSQLTypes
{
	GENERIC,
	DATABASE,
	CATALOG,
	SCHEMA,
	TABLE,
	COLUMN,
	PACKAGE,
	ROUTINE,
	PARAMETERNAME,
	VARIABLE
}
