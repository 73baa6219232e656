package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.ITableReference;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Offers table, routine, schema, catalog and common table expression names where a table reference
 * is expected.
 */
public class TableReferencePredictor extends BaseDMLPredictor
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.BasePredictor#getCompletions()
	 */
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException
	{
		Collection<IETCompletionElement> retCompletions = null;

		// These checks run before any analysis. An "as" token, a leading dot the dialect does not
		// allow, or a bare keyword under the cursor each end completion here.
		if( areNoComplAvailable() || isCursorAfterDBObject() )
			throw new NoCompletionsAvailableException();

		if( null == fAnalyzer )
		{
			analyze();
		}

		// After INSERT, names are offered only while INTO has not been typed and the cursor is not
		// inside the preamble. The plain list from getUnfilteredCompletions is used there.
		if( fFragment.getType() == EnumFragmentType.INSERTPREAMBLE )
		{
			ISQLFragment insertInto = fFragment.getParent().getFragment( EnumFragmentType.INSERTINTOCLAUSE );
			if( insertInto != null && insertInto.getTokenByTokenClassAndValue( EnumTokenClass.KEYWORD, "into" ) != null )
				throw new NoCompletionsAvailableException();
			else if( isCursorInTheFragment() )
				throw new NoCompletionsAvailableException();

			retCompletions = getUnfilteredCompletions();

		}
		else if( ( isInterBase() || isFirebird() ) && fFragment.getParent().getType() == EnumFragmentType.PLANCLAUSE )
		{
			retCompletions = PredictorFactory
					.getFactory()
					.createPredictorFromPredictor( EnumFragmentType.PLANCLAUSE, this )
					.getCompletions();
		}
		else if( fFragment instanceof ITableReference )
		{
			ITableReference tableReference = (ITableReference) fFragment;
			// Nested tables get no completions here; getObjectsFromIdentifier would reject them
			// with IllegalArgumentException.
			if( !tableReference.isNestedTable() )
			{
				retCompletions = getObjectsFromIdentifier( tableReference );
			}
		}

		// A null or empty result is always reported as NoCompletionsAvailableException, never
		// returned.
		if( retCompletions == null || retCompletions.isEmpty() )
			throw new NoCompletionsAvailableException();

		return retCompletions;
	}


	/**
	 * Returns the table, routine, schema, catalog and common table expression
	 * completions at the cursor offset.
	 * 
	 * @return the collection of completions
	 * @throws SQLAssistException
	 */
	public Collection<IETCompletionElement> getUnfilteredCompletions() throws SQLAssistException
	{
		if( null == fAnalyzer )
			analyze();

		// A LinkedHashSet drops repeated elements and keeps the order in which the groups are
		// added: tables, procedures, schemas, catalogs, then common table expressions.
		Collection<IETCompletionElement> retCompletions = new LinkedHashSet<IETCompletionElement>();
		// The replacement range is empty and sits at the cursor, so choosing a completion inserts
		// text without replacing any.
		setCompetionsBounds( new CompletionOffsets( fOffset, fOffset ) );

		if( isInterBase() || isFirebird() )
		{
			// Add all tables ("*"), and procedures for select statements
			ObjectIdentifier astar = GenericFactory.eINSTANCE.createObjectIdentifier();
			astar.setType_( EnumObjectType.TABLE );
			astar.setName( "*" );

			Collection<IETCompletionElement> procs = getTables( astar );
			retCompletions.addAll( procs );

			if( fStatement instanceof ISelectStatement )
			{
				Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
				types.add( EnumObjectType.PROCEDURE );
				procs = getRoutines( astar.getName(), null, null, types, false );
				retCompletions.addAll( procs );
			}
		}

		// MySQL, InterBase and Firebird get no schema entries.
		if( !isMySQL() &&
				!isInterBase() &&
				!isFirebird() )
		{
			// Add Schemas (*)
			Collection<IETCompletionElement> schemas = getSchemas( null, null );
			retCompletions.addAll( schemas );
		}

		// Add Catalogs (*)
		Collection<IETCompletionElement> catalogs = getCatalogs( null );
		retCompletions.addAll( catalogs );

		// add common table expressions
		Collection<IETCompletionElement> commonTabExprs = getCommonTableExpressionTables();
		retCompletions.addAll( commonTabExprs );

		return retCompletions;
	}

	/**
	 * Builds an array of tokens that represent the typed in identifier.
	 * 
	 * @param tableRef The table reference object
	 * @return The array of tokens
	 */
	private ITokenDescriptor[] getIdentifierTokens( ITableReference tableRef )
	{
		// The slots run from the outermost part to the innermost: server, catalog, schema, then
		// table name.
		ITokenDescriptor[] tokenArray = new ITokenDescriptor[ 4 ];
		tokenArray[ 3 ] = tableRef.getTableName();
		tokenArray[ 2 ] = tableRef.getSchema();
		tokenArray[ 1 ] = tableRef.getCatalog();
		tokenArray[ 0 ] = tableRef.getServer();

		return fUtil.getIdentifierTokens( tableRef, tokenArray, fOffsetInStmt );
	}


	/**
	 * Returns the collection of completions for the case when the option is
	 * invoked in the middle of typing a fully qualified table name. i.e. part
	 * of a catalog or schema is typed.
	 * 
	 * @param tableRef
	 * @return the collection of completions
	 */
	protected Collection<IETCompletionElement> getObjectsFromIdentifier( ITableReference tableRef )
	{
		Collection<IETCompletionElement> retCompletions = null;

		if( tableRef.isNestedTable() )
			throw new IllegalArgumentException();

		ITokenDescriptor[] identifierTokens = getIdentifierTokens( tableRef );

		// DB2 and Oracle still continue with no typed parts, so that schemas and catalogs are
		// offered.
		if( identifierTokens.length == 0 && getServerType() != EnumServerType.DB2 && getServerType() != EnumServerType.ORACLE )
			return Collections.emptyList();

		// For a NEWTABLEREFERENCE getTables is never called, and only qualifier names are offered.
		boolean newTableName = tableRef.getType() == EnumFragmentType.NEWTABLEREFERENCE;

		// determine if a dot was specified
		int prevTokIndx = getLastTokenNotWS();
		// A trailing dot means the last typed part is a finished qualifier and the next part has
		// not been started.
		boolean specifiedDot = isDot( fFragment.getTokenAtIndex( prevTokIndx ) );

		// node at current cursor position
		ITokenDescriptor currentTok = getToken();

		// ignore a token of type 35
		if( ( currentTok != null ) && ( currentTok.getType() == 35 ) )
		{
			currentTok = null;
		}

		// a token of type 40 allows no completion
		if( ( currentTok != null ) && ( currentTok.getType() == 40 ) )
		{
			return Collections.emptyList();
		}

		// extract replacement bounds
		int[] bounds = getReplacementBounds( currentTok );

		// The bounds cover the token under the cursor, so a partly typed name is replaced rather
		// than extended.
		setCompetionsBounds( new CompletionOffsets( getFragmentsSqlStart(), fOffset, bounds[ 0 ], bounds[ 1 ] ) );

		// form list (removing the dots)
		ITokenDescriptor[] tokenAry = fUtil.filterDots( identifierTokens );

		final int len = tokenAry.length;
		// Delimiters are stripped in place on the token objects, so later getTokenText calls see
		// the bare names.
		for( ITokenDescriptor t : tokenAry )
			t.setValue( fUtil.stripDelimiters( t ) );


		// token values
		String tok1Val;
		String tok2Val;

		ObjectIdentifier tableFilter = GenericFactory.eINSTANCE.createObjectIdentifier();

		tableFilter.setType_( EnumObjectType.TABLE );
		retCompletions = new LinkedHashSet<IETCompletionElement>();

		// Each case matches a number of typed parts. "hr." (1 part, dot) looks for tables in
		// schema hr; "hr.emp" (2 parts, no dot) looks for tables for emp in schema hr, plus
		// schemas.
		switch( len )
		{
			// completely omitted name
			case 0:
				// add schemas (*)
				if( !isMySQL() &&
						!isInterBase() &&
						!isFirebird() )
				{
					Collection<IETCompletionElement> schemas = getSchemas( null, null );
					retCompletions.addAll( schemas );
				}

				Collection<IETCompletionElement> catalogs = getCatalogs( null );
				retCompletions.addAll( catalogs );
				break;

			case 1:
				tok1Val = getTokenText( tokenAry[ 0 ] );

				if( specifiedDot )
				{
					tableFilter.setSchema( tok1Val );

					// add schema objects
					if( !newTableName )
					{
						Collection<IETCompletionElement> tabs = getTables( tableFilter );
						retCompletions.addAll( tabs );
					}

					// add schemas
					Collection<IETCompletionElement> schemas = getSchemas( tok1Val, null );
					retCompletions.addAll( schemas );
				}
				else
				{
					// add schemas (tok1.*)
					if( !isMySQL() &&
							!isInterBase() &&
							!isFirebird() )
					{
						Collection<IETCompletionElement> schemas = getSchemas( null, tok1Val );
						retCompletions.addAll( schemas );
					}

					// add catalogs
					Collection<IETCompletionElement> catalogs2 = getCatalogs( tok1Val );
					retCompletions.addAll( catalogs2 );

					// add tables (current_hierarchy.tok1.*)
					tableFilter.setName( tok1Val );
					// Without a dot, the single part is taken as a table name, and its schema
					// comes from the enclosing context.
					tableFilter.setSchema( getSchemaFromParent() );

					if( !newTableName )
					{
						Collection<IETCompletionElement> tabs = getTables( tableFilter );
						retCompletions.addAll( tabs );
					}

					// InterBase and Firebird: add the stored procedures
					if( ( isInterBase() || isFirebird() ) && fStatement instanceof ISelectStatement )
					{
						Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
						types.add( EnumObjectType.PROCEDURE );
						Collection<IETCompletionElement> procs = getRoutines( tok1Val, null, null, types, false );
						retCompletions.addAll( procs );
					}
				}
				break;

			case 2:

				// form token values
				tok1Val = getTokenText( tokenAry[ 0 ] );
				tok2Val = getTokenText( tokenAry[ 1 ] );

				if( specifiedDot )
				{
					// With "a.b." the parts are catalog and schema, and only tables are offered.
					tableFilter.setSchema( tok2Val );
					tableFilter.setCatalog( tok1Val );

					// add tables
					if( !newTableName )
					{
						Collection<IETCompletionElement> tabs = getTables( tableFilter );
						retCompletions.addAll( tabs );
					}
				}
				else
				{
					// Without a dot, the first part is the schema and the last is the partial
					// table name.
					tableFilter.setName( tok2Val );
					tableFilter.setSchema( tok1Val );
					if( !newTableName )
					{
						Collection<IETCompletionElement> tabs = getTables( tableFilter );
						retCompletions.addAll( tabs );
					}

					Collection<IETCompletionElement> schemas = getSchemas( tok1Val, tok2Val );
					retCompletions.addAll( schemas );
				}
				break;

			case 3:
				if( !specifiedDot )
				{
					// Three parts are read as catalog, schema and table name.
					tableFilter.setName( getTokenText( tokenAry[ 2 ] ) );
					tableFilter.setSchema( getTokenText( tokenAry[ 1 ] ) );
					tableFilter.setCatalog( getTokenText( tokenAry[ 0 ] ) );
					if( !newTableName )
					{
						Collection<IETCompletionElement> tabs = getTables( tableFilter );
						retCompletions.addAll( tabs );
					}
				}
				// else nothing is completed after a trailing dot
				break;

			// Four or more parts give an empty set rather than an exception.
			default:
				break;
		}

		return retCompletions;
	}

	
	/**
	 * Because && binds tighter than ||, the last three conditions apply together: a keyword token
	 * with no token type, with the cursor inside the fragment.
	 */
	protected boolean areNoComplAvailable()
	{
		return "as".equalsIgnoreCase( getToken().getValue() ) ||
				( isFragmentStartingWithDot() &&
						!fUtil.canFragmentStartWithDot() ) ||
				getToken().getTokenClass() == EnumTokenClass.KEYWORD &&
				getToken().getTokenType() == null &&
				isCursorInTheFragment();
	}

}
