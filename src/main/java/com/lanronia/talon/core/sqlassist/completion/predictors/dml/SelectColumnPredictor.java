/*
 * Predicts completions for a single select-list column. Star or numeric columns, and a cursor
 * right after a database object, get none. On a delimiter token it anchors the bounds at the
 * cursor. It then gathers FROM-clause columns and tables (or all tables without a FROM clause),
 * plus schemas and catalogs. Otherwise it splits the column into catalog, schema, table and name
 * tokens and passes them to the inherited identifier lookup. A null or empty result becomes
 * NoCompletionsAvailableException.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.Collection;

public class SelectColumnPredictor extends ColumnNamePredictor
{
	@Override
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{
		if (isCursorAfterDBObject())
			throw new NoCompletionsAvailableException();
		// The cast requires the fragment to be an ISelectColumn; any other fragment type throws
		// ClassCastException.
		ISelectColumn column = (ISelectColumn) fFragment;
		//prediction should not happen for '*' or numbers
		if (column.isStar() || column.isNumber())
			throw new NoCompletionsAvailableException();

		if(null == fAnalyzer)
			analyze(fOffsetInStmt);
		Collection<IETCompletionElement> completions = null;
		if (TokenUtils.isDelimiter(getToken()))
		{
			setCompetionsBounds(new CompletionOffsets(fOffset, fOffset));
			ObjectIdentifier objIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
			objIdentifier.setType_(EnumObjectType.TABLE);
			if (hasReferencedTables())// if the select statement has from clause
			{
				completions = getColumnsUsingFromClause(objIdentifier, null);
				completions.addAll(getTablesUsingFromClause(objIdentifier));
			}
			else
				completions = getTables(objIdentifier);
			// Unlike SelectClausePredictor, schemas are added here whatever the parser type.
			completions.addAll(getSchemasFromIdentifier(null, null));
			completions.addAll(getCatalogsFromIdentifier(null));
		}
		else
			completions = getObjectsFromIdentifier(column);
		
		// The null check covers the identifier path, whose result is passed through unchanged.
		if (completions == null || completions.isEmpty())
			throw new NoCompletionsAvailableException();
		return completions;
	}

	private Collection<IETCompletionElement> getObjectsFromIdentifier(ISelectColumn column)
	{
		return super.getObjectsFromIdentifier(
				getIdentifierTokens(column, fOffsetInStmt));
	}
	/**
	 * Get the catalog, schema, table and column tokens of the column.
	 * @param column
	 * @param offsetInStmt
	 * @return array containing tokens separated by dot
	 */
	private ITokenDescriptor[] getIdentifierTokens(ISelectColumn column,
			int offsetInStmt)
	{
		// Slots run from most general to most specific, matching the dotted order: index 0
		// catalog, 1 schema, 2 table, 3 column name.
		ITokenDescriptor[] target = new ITokenDescriptor[4];
		target[3] = column.getName();
		target[2] = column.getTable();
		target[1] = column.getSchema();
		target[0] = column.getCatalog();
		return fUtil.getIdentifierTokens(column, target, offsetInStmt);
	}
}
