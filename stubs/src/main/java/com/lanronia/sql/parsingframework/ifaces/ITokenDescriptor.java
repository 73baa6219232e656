/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.parsingframework.ifaces;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;

/**
 * One lexical token of a parsed statement. Stream positions count from the start of the
 * statement the token belongs to.
 */
public interface ITokenDescriptor extends IParserObject
{
	/** Lexical type code, see com.lanronia.sql.parser.TokenTypes. */
	int getType();

	EnumTokenClass getTokenClass();

	/** The role of a name token (table, column, schema...), or null. */
	EnumSQLTypes getTokenType();

	String getValue();

	void setValue(String value);

	int getLength();

	int getStreamPosition();

	/** The innermost fragment that owns this token. */
	ISQLFragment getParentFragment();

	Object clone();
}
