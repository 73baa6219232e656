package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorUtil;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionOffsets;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Predicts the names that can fill a column position in a DML statement. Keyword-led clause
 * predictors reuse getCompletionsAfterDelimiter for the case where the cursor is on a delimiter.
 */
public class PredictorForColumns extends BaseDMLPredictor {

	public PredictorForColumns() {
		super();
	}

	/*
	 * Predicts columns, tables, schemas or catalogs depending on the fragment
	 * and the tokens before the cursor.
	 */
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
		// In a SELECT preamble, a token whose own parent is the preamble gets nothing. Any other
		// token there takes the delimiter path.
		if (fFragment.getType() == EnumFragmentType.SELECTPREAMBLE) 
		{
			if ((fToken.getParentFragment() != null) && 
				(fToken.getParentFragment().getType() == EnumFragmentType.SELECTPREAMBLE))
			{
				throw new NoCompletionsAvailableException(); // Wait on  distinct
			}
			else
				return getCompletionsAfterDelimiter();
		}

		else if ((fFragment.getType() == EnumFragmentType.SETCOLUMNCLAUSE) || (fFragment.getType() == EnumFragmentType.SETASSIGNMENTCLAUSE))
			return getCompletionsAfterDelimiter();
		else if (TokenUtils.isDelimiter(getToken()))
		{
			return getCompletionsAfterDelimiter();
		}
		else
		{
			// If cursor is after Identifier then we don't want  'table.column' options
			if (isCursorAfterDBObject() ||
					(isFragmentStartingWithDot() &&  !fUtil.canColumnsStartWithDot()))
				throw new NoCompletionsAvailableException();

			// Analysis runs once and later calls reuse fAnalyzer. On this path an analyze failure
			// propagates as SQLAssistException instead of yielding an empty list.
			if(fAnalyzer==null)
				analyze(fOffsetInStmt);

			return getObjectsFromIdentifier();
		}
	}

	protected Collection<IETCompletionElement> getCompletionsAfterDelimiter()
	{
		// An analyze failure is swallowed and gives an empty list, so callers that need a
		// non-empty result must check it themselves.
		if (fAnalyzer == null)
		{
			try
			{
				analyze(fOffsetInStmt);
			}
			catch (SQLAssistException e)
			{
				return Collections.emptyList();
			}
		}
		
		// This stays empty unless the token is a delimiter and the fragment does not end with a
		// dot.
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		// If the token is a single comma between two columns, get columns available using FROM clause.
		if (TokenUtils.isDelimiter(getToken()) && !isFragmentEndingWithDot())
		{
			completions = new LinkedHashSet<IETCompletionElement>();
			ObjectIdentifier dbObject = GenericFactory.eINSTANCE.createObjectIdentifier();
			
			dbObject.setType_(EnumObjectType.TABLE);
			// Zero-length bounds at the cursor mean completions are inserted there and nothing is
			// replaced.
			setCompetionsBounds(new CompletionOffsets(fOffset, fOffset));
			completions = getColumnsUsingFromClause(dbObject, null);
			if(isOrderByColumn())
				completions.addAll(getColumnAliases(null));
			completions.addAll(doGetTables(dbObject));
			// An UPDATE clause gets no schema, catalog or function suggestions.
			if (!((fFragment.getType()).equals(EnumFragmentType.UPDATECLAUSE)))
			{
				// InterBase and Firebird never get schema suggestions.
				if (!isInterBase() && !isFirebird())
					completions.addAll(getSchemasFromIdentifier(null, null));
				completions.addAll(getCatalogsFromIdentifier(null));
				
				completions.addAll(getAllFunctionsForNoTokens());
			}
			return completions;
		}

		return completions;

	}

	/**
	 * Gets the columns using current code offset in the statement and the
	 * token which ends before cursor, either with dot OR with identifier. Then
	 * it updates the completion bounds. Depending on the number of identifier
	 * tokens and the dots, calls individual doXXXtokens() methods to query the
	 * group analyzer. Returns the columns from doGetColumns(), and schemas/catalogs
	 * from relevant doGetXXX() methods.
	 */
	private Collection<IETCompletionElement> getObjectsFromIdentifier()
	{
		int index = getLastTokenNotWS();
		ITokenDescriptor tokenBeforeCursor = fFragment.getTokenAtIndex(index);
		boolean lastTokenIsDot = isDot(tokenBeforeCursor);
		ITokenDescriptor tok = getToken();
		// The replacement range covers the token under the cursor, so a partly typed name is
		// overwritten.
		int[] tokenBounds = this.getReplacementBounds(tok);
		setCompetionsBounds(new CompletionOffsets(getFragmentsSqlStart(), fOffset, tokenBounds[0], tokenBounds[1]));
		ITokenDescriptor[] tokenIds = getPreceedingTokens(fFragment, tokenBeforeCursor);
		if (fUtil.isPossibleIdentifier(tokenIds))
		{
			// With dots removed, "a.b." gives two identifier tokens with lastTokenIsDot true, and
			// "a.b" gives two tokens with it false.
			ITokenDescriptor[] identifierTokens = fUtil.filterDots(tokenIds);
			boolean isPseudoTable = false;
			// SQL Server pseudo-tables: INSERTED counts only outside a DELETE statement, and
			// DELETED only outside an INSERT statement.
			if (fFragmentManager.getParserType().isSqlServer() &&
				(((tokenIds[0].toString().equalsIgnoreCase("INSERTED")) && (FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.DELETESTATEMENT, true) == null)) ||
				((tokenIds[0].toString().equalsIgnoreCase("DELETED")) && (FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.INSERTSTATEMENT, true) == null))))
			{
				isPseudoTable = true;
			}
			// The number of dotted parts chooses the lookup. More than four parts gives nothing.
			switch(identifierTokens.length)
			{
				case 1:
					return doOneIdentifierToken(lastTokenIsDot, identifierTokens, isPseudoTable);
				case 2:
					return doTwoIdentifierTokens(lastTokenIsDot, identifierTokens, isPseudoTable);					
				case 3:
					return doThreeIdentifierTokens(lastTokenIsDot, identifierTokens);
				case 4:
					return doFourIdentifierTokens(lastTokenIsDot, identifierTokens);
				default:
					return Collections.emptyList();
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * Predicts columns using given token as table name and the queries tables,
	 * Predict columns using text in the token as column name if lastTokenIsDot
	 * is false.
	 * 
	 * @param lastTokenIsDot :
	 *            false if the column is typed without DOT e.g. COL .
	 *            lastTokenIsDot = true indicates you typed COL. (with DOT) i.e.
	 *            COL<SPACE><DOT>
	 * @param tokenIds
	 *            = array of identifier tokens
	 * @return Collection of completions.
	 */
	protected Collection<IETCompletionElement> doOneIdentifierToken(
			boolean lastTokenIsDot, ITokenDescriptor[] tokenIds, boolean isPseudoTable)
	{
		ObjectIdentifier objId = GenericFactory.eINSTANCE.createObjectIdentifier();
		objId.setType_(EnumObjectType.TABLE);
		// A null tableText predicts columns only where column names may start with a dot.
		String tableText = getTokenText(tokenIds[0]);
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		// SELECT tab. FROM tab (lastTokenIsDot is true)
		if (lastTokenIsDot)
		{
			//Predict columns if tableText is set, or if a column name may
			//start with a DOT ( isColumnStartingDotAllowed() ).
			if (!((tableText == null) && (!isColumnStartingDotAllowed())))
			{
				// Pseudo-table columns are looked up without a table name.
				if(isPseudoTable)
					objId.setName(null);
				else
					objId.setName(tableText);
				completions.addAll(doGetColumns(objId, null));
			}
			if(!isPseudoTable)
			{
				// MySQL has no schema level, so the qualifier is taken as a catalog there and as a
				// schema on other platforms.
				String schemaName = isMySQL() ? null : tableText;
				String catName = isMySQL() ? tableText : null;
				objId.setName(null);
				objId.setSchema(schemaName);
				objId.setCatalog(catName);
				completions.addAll(doGetTables(objId));
				if (!isMySQL())
				{
					completions.addAll(getSchemasFromIdentifier(tableText, null));
				}				
			}
		}
		// SELECT COL FROM TAB ( lastTokenIsDot = false or no dot
		else
		{
			// Without a trailing dot, the text is a prefix matched against columns of FROM tables,
			// tables, schemas and catalogs.
			if (hasReferencedTables())
				completions.addAll(getColumnsUsingFromClause(objId, tableText));
			

			// Column aliases are offered in ORDER BY, and in GROUP BY only for MySQL.
			if(isOrderByColumn() ||
				(isGroupByColumn() && isMySQL())) //predict column alias in group by, but only MySQL
				completions.addAll(getColumnAliases(tableText));

			objId.setName(tableText);
			completions.addAll(doGetTables(objId));
			if (!isMySQL())
			{
				completions.addAll(getSchemasFromIdentifier(null, tableText));
			}
			completions.addAll(getCatalogsFromIdentifier(tableText));
		}
		// Inside an OUTPUT clause without a trailing dot, only built-in functions are offered.
		if((!lastTokenIsDot) && FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.OUTPUTCLAUSE, false)!=null)  
			completions.addAll(getBuilInFunctions(tableText, false));		
		else
			completions.addAll(getAllFunctionsForOneToken(tableText, lastTokenIsDot));   
		return completions;
	}

	/**
	 * Predicts Columns, Tables, Schemas and Catalogs depending on the completion context
	 * @param lastTokenIsDot
	 * @param tokenIds
	 * @return Collection of completions
	 */
	protected Collection<IETCompletionElement> doTwoIdentifierTokens(boolean lastTokenIsDot, ITokenDescriptor[] tokenIds, boolean isPseudoTable)
	{//SELECT first. FROM test1 , SELECT second.c FROM testSchema.test1
		
		ObjectIdentifier objId = GenericFactory.eINSTANCE.createObjectIdentifier();
		objId.setType_(EnumObjectType.TABLE);
		// Example: "s.t." gives columns of table t in schema s (database s on MySQL). Elsewhere it
		// also gives tables of catalog s, schema t.
		String tokenText1 = getTokenText(tokenIds[0]);
		String tokenText2 = getTokenText(tokenIds[1]);
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		if (lastTokenIsDot)
		{
			//SELECT . FROM SMN DSN    or SELECT   .tab FROM SMN  DSN2
			String catName = isMySQL() ? tokenText1 : null;
			String schemaName = isMySQL() ? null : tokenText1;
			objId.setCatalog(catName);
			// For a MySQL GROUP BY whose second token is typed as a schema, only tables of
			// database tokenText1 are listed.
			if(isMySQL() && isGroupByColumn() && (tokenIds[1].getTokenType() == EnumSQLTypes.SCHEMA)) 
			{
				completions.addAll(doGetTables(objId));
			}
			else
			{
				objId.setName(tokenText2);
				objId.setSchema(schemaName);				
				if((tokenText2 != null)||(isColumnStartingDotAllowed()))
				{
					completions.addAll(doGetColumns(objId, null));
					
					if(isMySQL() && isOrderByColumn())
						completions.addAll(getColumnAliases(null));
				}				
				//SELECT .tab1 FROM TABLE table1, SELECT  table. FROM TABLE table1 
				if(!isMySQL())
				{
					// The same objId is reused: the name is cleared and the two tokens are reread
					// as catalog.schema for the table lookup.
					objId.setName(null);				
					objId.setSchema(tokenText2);				
					objId.setCatalog(tokenText1);			
					completions.addAll(doGetTables(objId));
				}
			}
		}
		//SELECT first.c FROM test1 /**SELECT second.c FROM testcat.testSchema **/
		else
		{
			if (((tokenText1 != null) || (isColumnStartingDotAllowed())))
			{
				// Without a trailing dot, "t.c" reads t as the table and c as the column prefix.
				// Pseudo-tables drop the table name.
				objId.setName(isPseudoTable ? null : tokenText1);
				completions.addAll(doGetColumns(objId, tokenText2));
				if(isMySQL() && isOrderByColumn())
					completions.addAll(PredictorForColumns.this.getColumnAliases(tokenText2));
			}
			if(!isPseudoTable)
			{
				String catName = isMySQL() ? tokenText1 : null;
				String schemaName = isMySQL() ? null : tokenText1;
				objId.setName(tokenText2);
				objId.setSchema(schemaName);
				objId.setCatalog(catName);
				completions.addAll(doGetTables(objId));
				if (!isMySQL())
					completions.addAll(getSchemasFromIdentifier(tokenText1, tokenText2));				
			}
		}
		
		// Functions are skipped for InterBase and Firebird.
		if (!isInterBase() && !isFirebird())
		{
			completions.addAll(getAllFunctionsForTwoTokens(tokenText1, tokenText2, lastTokenIsDot));
		}
		return completions;
	}
	/**
	 * @param lastTokenIsDot
	 * @param tokenIds
	 * @return Collection of completions
	 */
	protected Collection<IETCompletionElement> doThreeIdentifierTokens(boolean lastTokenIsDot, ITokenDescriptor[] tokenIds)
	{
		ObjectIdentifier objId = GenericFactory.eINSTANCE.createObjectIdentifier();
		objId.setType_(EnumObjectType.TABLE);
		String tokenText1 = getTokenText(tokenIds[0]);
		String tokenText2 = getTokenText(tokenIds[1]);
		String tokenText3 = getTokenText(tokenIds[2]);
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		// Example: "c.s.t." gives columns of table t in schema s of catalog c.
		if (lastTokenIsDot)
		{
			if ((tokenText3 != null)||(isColumnStartingDotAllowed()))
			{
				objId.setCatalog(tokenText1);
				objId.setSchema(tokenText2);
				objId.setName(tokenText3);
				completions.addAll(doGetColumns(objId, null));
				if(isOrderByColumn())
					completions.addAll(PredictorForColumns.this.getColumnAliases(null));
			}
		}
		else
		{
			// Without a dot, "a.b.c" is read as schema a (database a on MySQL), table b and column
			// prefix c. Elsewhere it is also read as catalog.schema.table prefix.
			String catName = isMySQL() ? tokenText1 : null;
			String schemaName = isMySQL() ? null : tokenText1;
			objId.setSchema(schemaName);
			objId.setCatalog(catName);
			//MySQL: predict columns with DB name
			if(isMySQL() && isGroupByColumn()) 
			{
				objId.setName(tokenText3);
				completions.addAll(doGetTables(objId)); 
			}
			else
			{	
				if (tokenText2 != null ||(isColumnStartingDotAllowed()))
				{
					objId.setName(tokenText2);
					completions.addAll(doGetColumns(objId, tokenText3));
					if(isOrderByColumn())
					 	completions.addAll(PredictorForColumns.this.getColumnAliases(getTokenText(getToken()))); // takes the current token for order by column
					completions.addAll(getAllFunctionsForThreeTokens(tokenText1, tokenText2, tokenText3));
				}
				if(!isMySQL())
				{
					objId.setCatalog(tokenText1);
					objId.setSchema(tokenText2);
					objId.setName(tokenText3);
					completions.addAll(doGetTables(objId));
				}
			}
		}

		return completions;
	}
	/**
	 * populates the table, schema, catalog, and column in an
	 * ObjectIdentifier and calls doGetColumns
	 * @param lastTokenIsDot
	 * @param tokenIds
	 * @return Collection of completions
	 */
	protected Collection<IETCompletionElement> doFourIdentifierTokens(boolean lastTokenIsDot, ITokenDescriptor[] tokenIds)
	{
		// Index 2 is the table part. Example: "c.s.t.x" gives catalog c, schema s, table t and
		// column prefix x.
		String tableText = getTokenText(tokenIds[2]);
		// A trailing dot after four parts leaves nothing to complete.
		if (lastTokenIsDot || (tableText == null && !isColumnStartingDotAllowed()))
			return Collections.emptyList();
		
		ObjectIdentifier objId = GenericFactory.eINSTANCE.createObjectIdentifier();
		objId.setType_(EnumObjectType.TABLE);
		objId.setName(tableText);
		objId.setSchema(getTokenText(tokenIds[1]));
		objId.setCatalog(getTokenText(tokenIds[0]));
		List<IETCompletionElement> completions = doGetColumns(objId,getTokenText(tokenIds[3]));
		if(isOrderByColumn())
			completions.addAll(PredictorForColumns.this.getColumnAliases(getTokenText(getToken())));
		return completions;
	}
	private List<IETCompletionElement> doGetColumns(ObjectIdentifier objId,
			String tokenText)
	{
		// With a FROM clause, lookups are limited to the referenced tables. Without one, a
		// starts-with catalog lookup runs, but only inside a select clause.
		if (hasReferencedTables())
			return getColumnsUsingFromClause(objId, tokenText);
		
		/* Without referenced tables, columns are only predicted inside a select clause */
		else if (FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.SELECTCLAUSE, false) == null)
			return Collections.emptyList();
		else
			return PredictorUtil.convertColumns(this.fAnalyzer.getColumns(objId, tokenText, getCurrentCatalog(), ETStringMatcher.StartsWithMatcher.getInstance()),
					getCompletionsBounds(), Boolean.TRUE, this.fUtil);
	}
	
	/*Get tables when any database, catalog, schema is specified*/
	private List<IETCompletionElement> doGetTables(ObjectIdentifier objIdentifier)
	{

		if (hasReferencedTables())
			return getTablesUsingFromClause(objIdentifier);
		/* Without referenced tables, tables are only predicted inside a select clause */
		else if (FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.SELECTCLAUSE, false) == null)
			return Collections.emptyList();
		else
		{
			return getTables(objIdentifier);
		}
	}	

	/**
	 * True for the ORDER BY column fragment itself or its direct child.
	 */
	private boolean isOrderByColumn()
	{
		if(fFragment.getType() == EnumFragmentType.ORDERBYCOLUMN || 
			(fFragment.getParent() != null && fFragment.getParent().getType() == EnumFragmentType.ORDERBYCOLUMN))
			return true;
		return false;
	}	
	
	private boolean isGroupByColumn()
	{
		if(FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.GROUPBYCOLUMN, false)!=null)
			return true;
		return false;
	}
	
	
	public Collection<IETCompletionElement> getColumnAliases(String tokenText)
	{
		// Aliases come from the select list, and are offered only when the statement has
		// referenced tables.
		if (!hasReferencedTables())
			return Collections.emptyList();
		
		// Aliases are built with zero-length bounds at the cursor. The previous bounds are
		// restored so later completions keep their replacement range.
		IETCompletionOffsets bounds = getCompletionsBounds();
		setCompetionsBounds(new CompletionOffsets(fOffset, fOffset));
		List<IETCompletionElement> aliases = getSelectListAliases(tokenText);
		setCompetionsBounds(bounds);
		return aliases;
	}
}
