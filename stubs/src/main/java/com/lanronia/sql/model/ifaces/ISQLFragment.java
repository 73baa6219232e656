/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.ifaces;

import java.util.List;

import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.IParserObject;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * A node of the parsed SQL model. Positions (start, SQL start, end, stream positions) count from
 * the start of the statement the fragment belongs to.
 */
public interface ISQLFragment extends IParserObject
{
	EnumFragmentType getType();

	ISQLFragment getParent();

	/** The direct children, in text order. */
	ISQLFragment[] getOwnedFragments();

	/** All descendants of the given type, at any depth, in text order. */
	ISQLFragment[] getFragments(EnumFragmentType type);

	/** Descendants of the given type at most depth levels down (1: direct children). */
	ISQLFragment[] getFragments(EnumFragmentType type, int depth);

	/** The first descendant of the given type, or null. */
	ISQLFragment getFragment(EnumFragmentType type);

	/** The innermost fragment (this or a descendant) whose span holds the position, or null. */
	ISQLFragment getFragmentAtStreamPos(int pos);

	boolean containsStreamPosition(int pos);

	/** All tokens of the fragment, with whitespace and comments, in text order. */
	List<ITokenDescriptor> getTokens();

	/** The token at the index in getTokens(), or null when out of range. */
	ITokenDescriptor getTokenAtIndex(int index);

	/** The token covering the stream position, or null. */
	ITokenDescriptor getTokenAtPos(int pos);

	/** The last token that is neither whitespace nor comment, or null. */
	ITokenDescriptor getLastToken();

	/** The first token of the class whose text equals the value ignoring case, or null. */
	ITokenDescriptor getTokenByTokenClassAndValue(EnumTokenClass tokenClass, String value);

	/** The text of the first token with the given role, or null. */
	String getTokenByTypeValue(EnumSQLTypes type);

	/** For statements naming an object (CREATE ..., calls): the object name token. */
	ITokenDescriptor getObject();

	/** For statements naming an object: the schema token, or null. */
	ITokenDescriptor getSchema();

	/** The SQL text of the fragment, without leading whitespace. */
	String getSQL();

	/** Start including the whitespace before the fragment. */
	int getStart();

	/** Start of the first token of the fragment. */
	int getSQLStart();

	int getSQLLength();

	/** End (exclusive) of the last token. */
	int getEnd();
}
