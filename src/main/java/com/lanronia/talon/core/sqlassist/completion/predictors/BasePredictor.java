package com.lanronia.talon.core.sqlassist.completion.predictors;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.IDMLStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.SQLAssist;
import com.lanronia.talon.core.sqlassist.analyzers.StatementAnalyzerBuilder;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.ETSimpleCompletion;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionOffsets;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Set of common features for predictors
 */
public abstract class BasePredictor extends SQLAssist implements ICompletionPredictor
{
	// Replacement bounds
	private IETCompletionOffsets completionsBounds;
	
	/**
	 * Builds the statement analyzer if it has not been built yet.
	 */
	protected void analyze() throws SQLAssistException
	{
		// The analyzer is built once and reused. Later calls keep the analyzer from the first
		// call, even if the provider has changed since.
		if (null != fAnalyzer)
			return;
		fAnalyzer = StatementAnalyzerBuilder.analyzeCommand(
				ETLookupEngineFactory.getEngine(), getSQLAssistProvider());
	}

	
	
	/**
	 * Returns the token text up to the cursor, without delimiters.
	 */
	protected String getTokenText(ITokenDescriptor token)
	{
		return fUtil.stripDelimiters(token, SQLAssistUtils.getTokenText(token,
				fOffsetInStmt));
	}

	/**
	 * Returns the start and end offsets of the text to be replaced.
	 */
	protected int[] getReplacementBounds(ITokenDescriptor tok)
	{
		int start = fOffset;
		int end = fOffset;
		if (tok != null && !isDot(tok))
		{
			// Moves the token's stream position into the same frame as fOffset. For example, with
			// fOffset 120, fOffsetInStmt 20 and a token at 15 of length 6, the range is 115 to
			// 121. With no token, or after a dot, both bounds stay at the cursor and the
			// completion is inserted.
			start = fOffset - fOffsetInStmt + tok.getStreamPosition();
		
			// For a delimited token with no closing delimiter, the end stays at the cursor, so
			// only the text typed so far is replaced.
			if (!TokenUtils.isDelimitedAndUnterminated(tok))
			    end = start + tok.getLength();
		}
		
		return new int[] { start, end };
	}

	
	/** This is a general method for getting routines
	 *
	 * @param name
	 * @param owner
	 * @param catalog
	 * @param types
	 * @param returnExactMatches
	 * @return
	 */
	protected Collection<IETCompletionElement> getRoutines(String name,
			String owner, String catalog, Collection<EnumObjectType> types,
			boolean returnExactMatches)
	{
		String rCatalog = catalog;
		// If the server has catalogs, a null catalog means the current one. If it has none, a
		// catalog-qualified request can never match, so the result is empty.
		if(fUtil.hasCatalog())
		{
			if(null == rCatalog)
				rCatalog = getCurrentCatalog();
		}
		else
		{
			if(null != rCatalog)
			    return Collections.emptyList();
		}
		List<String> route = new ArrayList<String>();
		
		// InterBase, Firebird and MySQL keep an empty route, so no schema restriction is passed.
		// Other servers search the explicit owner, or the analyzer's schema path when the owner is
		// null.
		if (!(getServerType().equals(EnumServerType.INTERBASE) ||
				getServerType().equals(EnumServerType.FIREBIRD) ||
				getServerType().equals(EnumServerType.MYSQL)))
		{
			if (null == owner)
			{
				// expand users
			    route = SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(rCatalog));
			}
			else
			{
				route = new ArrayList<String>();
				route.add(owner);
			}
		}
		
		String rName = name;
		// A prefix search appends the wildcard, for example "SUB" becomes "SUB*". This is skipped
		// for exact matches, for a null name, and for a name already starting with "*".
		if (!returnExactMatches && (null != name && !name.startsWith(STAR)))
			rName = rName + STAR;
		
		Collection<ETDatabaseElement> results = fAnalyzer
				.getRoutines(rName, route, rCatalog, types);
		
		return PredictorUtil.convertElements(results, completionsBounds, fUtil);
	}

	/**
	 * Gets a list of function suggestions for name, owner, catalog
	 * 
	 * @param name - function name
	 * @param owner - schema name
	 * @param catalog - catalog
	 * @param returnExactMatches
     * 
	 * @return
	 */
	private Collection<IETCompletionElement> getFunctions(String name, String owner, String catalog, boolean returnExactMatches)
	{
		Collection<IETCompletionElement> collection = new ArrayList<IETCompletionElement>();
		// Ask for built-in functions and aggregate functions if owner and catalog are
		// null
		if (null == owner && null == catalog)
		    collection.addAll(getBuilInFunctions(name, returnExactMatches));

		// Ask for all other functions matching that name
		Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
		types.add(EnumObjectType.FUNCTION);
		collection.addAll( getRoutines(name, owner, catalog, types,
				returnExactMatches));
		
		return collection;
	}

	/**
	 * Get all the built in functions to match this name handled by oracle, 
	 * fake functions, and aggregate functions if appropriate 
     * 
	 * @param name - function name (partial okay)
	 * @param exactMatch
	 * @return
	 */
	public Collection<IETCompletionElement> getBuilInFunctions(String name, 
			boolean exactMatch)
	{
		Collection<IETCompletionElement> collection = new ArrayList<IETCompletionElement>();
		// A LinkedHashSet keeps the insertion order of the types and drops duplicates.
		Collection<EnumObjectType> types = new LinkedHashSet<EnumObjectType>();
		EnumServerType type = getServerType();
		// Oracle built-ins come from the SYS STANDARD package and DB2 built-ins from the SYSFUN
		// schema. Every server then also gets the analyzer's built-in function list.
		if (type == EnumServerType.ORACLE)
		{
			types.add(EnumObjectType.PACKAGEFUNCTION);
			collection.addAll(getPackageRoutines(name, "SYS", "STANDARD",
							types, exactMatch));
		}
		else if (type == EnumServerType.DB2)
		{
			types.add(EnumObjectType.FUNCTION);
			collection.addAll(getRoutines(name, "SYSFUN", null, types,
							exactMatch));
		}

		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		Collection<ETDatabaseElement> functionCollection = fAnalyzer
				.getFakeBuiltInFunctions(name, exactMatch, false);
		for (ETDatabaseElement element : functionCollection)
		{
			ETSimpleCompletion completion = new ETSimpleCompletion(element
					.getName(), getCompletionsBounds(), element);
			completions.add(completion);
		}
		collection.addAll(completions);

		// Aggregates depend on the clause the cursor is in; see shouldAddAggregates.
		if (shouldAddAggregates())
		    collection.addAll(getBuitInAggregateFunctions(name, exactMatch));
		
		return collection;
	}

	/**
	 * Returns the aggregate functions that match the specified name. 
	 *
	 * @param name 
	 * @param exactMatch 
	 * @return Collection<ETCompletion>
	 */
	public Collection<IETCompletionElement> getBuitInAggregateFunctions(String name,
			boolean exactMatch)
	{
		Collection<ETDatabaseElement> functionCollection = fAnalyzer
				.getFakeBuiltInFunctions(name, exactMatch, true);
		Collection<IETCompletionElement> completions = new ArrayList<IETCompletionElement>();
		for (ETDatabaseElement element : functionCollection)
		{
			IETCompletionElement completion = new ETSimpleCompletion(element
					.getName(), getCompletionsBounds(), element);
			completions.add(completion);
		}
		return completions;
	}

	/**
	 * Determines whether aggregates should be added to the result set or not.
	 *
	 * @return boolean
	 */
	private boolean shouldAddAggregates()
	{
		boolean add = false;
		ISQLFragment frag = fFragment;
		// Walks up from the current fragment. It stops at the first select, order by or having
		// clause, or at the nearest enclosing DML statement. A where clause inside a subquery
		// therefore gets no aggregates, even when the subquery sits in a select list.
		while (null != frag)
		{
			EnumFragmentType type = frag.getType();
			// aggregates are added only within the select clause or
			// order by/having clause
			if (type == EnumFragmentType.SELECTCLAUSE
					|| type == EnumFragmentType.ORDERBYCLAUSE
					|| type == EnumFragmentType.HAVINGCLAUSE)
			{
				add = true;
				break;
			}
			// stop at the enclosing statement
			else if (frag instanceof IDMLStatement)
				break;
			frag = frag.getParent();
		}
		return add;
	}

	/**
	 * Returns the functions that can be suggested
	 * in the case where there are no tokens.
	 *
	 * @return Collection<ETCompletion>
	 */
	protected Collection<IETCompletionElement> getAllFunctionsForNoTokens()
	{
		Collection<IETCompletionElement> collection = new ArrayList<IETCompletionElement>();
		if (getServerType() == EnumServerType.ORACLE)
		{
			// Only Oracle offers anything when there are no tokens: its packages, across the whole
			// schema path.
			if (shouldAddFunctionsAsSuggestions())
			    collection.addAll(getPackages(null, null, true));
		}
		return collection;
	}

	/** This method will return a collection of functions for this token,
	 * as specified by the token's scope qualified
	 *
	 * @param token0
	 * @param schemaQualified
	 * @return Collection<ETElement>
	 */
	protected Collection<IETCompletionElement> getAllFunctionsForOneToken(
			String token0, boolean schemaQualified)
	{
		// A null token or disabled function suggestions yields an immutable empty list, so callers
		// must not add to it.
		if (!shouldAddFunctionsAsSuggestions() || null == token0)
		    return Collections.emptyList();

        Collection<IETCompletionElement> collection;
		EnumServerType type = getServerType();
		if (schemaQualified)
		{
			// token0 is a schema. it can have package functions or standalone functions
			collection = getFunctions(null, token0, null, true);
			if (type == EnumServerType.ORACLE)
			{
				collection.addAll(getPackages(null, token0, true));
				Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
				types.add(EnumObjectType.PACKAGEFUNCTION);
				collection.addAll(getPackageRoutines(null, null, token0, types,
						true));
			}
		}
		else
		{
			// On SQL Server an unqualified name is matched only against built-ins, as a prefix.
			if (type == EnumServerType.SQLSERVER)
				// in sql server only builtin functions
				collection = getBuilInFunctions(token0, false);
			else
			{
				collection = getFunctions(token0, null, null, false);
				if (type == EnumServerType.ORACLE)
				{
					// oracle also has packages
					collection.addAll(getPackages(token0, null, false));
				}
			}
		}

		return collection;
	}

	/**
	 * Returns completion values if there are expression tokens containing
	 * 2 tokens, e.g. 2 functions or packages.
	 *
	 * @param token0    
	 * @param token1 
	 * @param schemaQualified 
	 * @return Collection<ETCompletion>
	 */
	protected Collection<IETCompletionElement> getAllFunctionsForTwoTokens(
			String token0, String token1, boolean schemaQualified)
	{
		if(!shouldAddFunctionsAsSuggestions())
			return Collections.emptyList();

		Collection<IETCompletionElement> collection = new ArrayList<IETCompletionElement>();
		EnumServerType type = getServerType();
		if (schemaQualified)
		{
			if(null == token1)
				return collection;	
			
			// MySQL with no token0 treats token1 as a catalog-qualified function name with no
			// owner.
			if (null == token0 && type == EnumServerType.MYSQL)
			{
				// MYSQL doesn't use owners or packages
				// here we have a catalog and a function
				collection.addAll(getFunctions(null, null, token1, true));
			}
			else if (type == EnumServerType.ORACLE)
			{
				// token0 is a schema, token1 is a function
				Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
				types.add(EnumObjectType.PACKAGEFUNCTION);
				collection = getPackageRoutines(null, token0, token1, types,
						true);
			}
			else // other databases don't have packages
				collection.addAll(getFunctions(null, token1, token0, true));
		}
		else
		{
			if(null == token0)
				return collection;

			// token 0 is a package, token1 is function
			collection.addAll(getFunctions(token1, token0, null, false));
			if (type == EnumServerType.ORACLE)
			{
				// here we have a schema and a package
				collection.addAll(getPackages(token1, token0, false));
				// and here we have a schema and no package, we have (schema.package).function 
				Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
				types.add(EnumObjectType.PACKAGEFUNCTION);
				collection.addAll(getPackageRoutines(token1, null, token0, types,
						false));
			}
		}

		return collection;
	}

	/**
	 * Returns completion values if there are expression tokens containing
	 * 3 tokens.
	 *
	 * @param token0 
	 * @param token1 
	 * @param token2 
	 * @return Collection<ETCompletion>
	 */
	protected Collection<IETCompletionElement> getAllFunctionsForThreeTokens(
			String token0, String token1, String token2)
	{
		if(!shouldAddFunctionsAsSuggestions())
			return Collections.emptyList();

		// A missing middle token is accepted only on MySQL, where the form is catalog..function
		// with no owner.
		if (null == token1 && getServerType() != EnumServerType.MYSQL)
		    return Collections.emptyList();

		Collection<IETCompletionElement> collection;
		// The arguments map to name token2, owner token1 and catalog token0.
		if (null == token1 && getServerType() == EnumServerType.MYSQL)
			collection = getFunctions(token2, token1, token0, false);
		else if (getServerType() == EnumServerType.ORACLE)
		{
			Collection<EnumObjectType> types = new ArrayList<EnumObjectType>();
			types.add(EnumObjectType.PACKAGEFUNCTION);
            // token2 is a function, token0 the owner and token1 the package
			collection  = getPackageRoutines(token2, token0, token1, types, false);
		}
		else
			collection = getFunctions(token2, token1, token0, false);
		
		return collection;
	}

	/** This is a general method for getting oracle packages functions
	 *
	 * @param prefix
	 * @param owner
	 * @param packageName    
	 * @param types 
	 * @param exactMatch
	 * @return collection<ETCompletion>
	 */
	protected Collection<IETCompletionElement> getPackageRoutines(String prefix,
			String owner, String packageName, Collection<EnumObjectType> types,
			boolean exactMatch)
	{
		List<String> route;
		if (null == owner)
		{
			// A null owner searches every schema on the analyzer's path.
			// expand users
			route = SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(null));
		}
		else
		{
			route = new ArrayList<String>();
			route.add(owner);
		}

		String rName = prefix;
		// Unlike getRoutines, the wildcard is skipped when the prefix already ends with "*".
		if (!exactMatch && null != prefix && !prefix.endsWith(STAR))
			rName = rName + STAR;

		Collection<ETDatabaseElement> results = fAnalyzer
				.getPackageRoutines(rName, route, packageName, types);
		return PredictorUtil
				.convertElements(results, completionsBounds, fUtil);
	}

	/** This is a general method for getting oracle packages
	 *
	 * @param prefix
	 * @param owner
	 * @param exactMatch
	 * @return
	 */
	protected Collection<IETCompletionElement> getPackages(String prefix,
			String owner, boolean exactMatch)
	{
		String rName = prefix;
		if (!exactMatch && null != prefix && !prefix.endsWith(STAR))
			rName = rName + STAR;

		List<String> route;
		if (null == owner)
		{
			// expand users
			route = SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(null));
		}
		else
		{
			route = new ArrayList<String>();
			route.add(owner);
		}

		// A null prefix is passed through unchanged.
		Collection<ETDatabaseElement> results = fAnalyzer.getPackages(false,
				rName, route);
		return PredictorUtil
				.convertElements(results, completionsBounds, fUtil);
	}

	/**
	 * @param catalog input catalog, the current catalog is used when null
	 * @return
	 */
	protected List<IETCompletionElement> getSchemas(String catalog, String schemaPattern)
	{
		// A null catalog falls back to the current catalog, which may itself be null.
		String curCatalog = (null == catalog) ? getCurrentCatalog() : catalog;
		return PredictorUtil
				.convertElements(fAnalyzer.getSchemas(curCatalog, schemaPattern),
						 completionsBounds, fUtil);
	}

	/**
	 *
	 * @param pattern
	 * @return
	 */
	protected List<IETCompletionElement> getCatalogs(String pattern)
	{
		return PredictorUtil.convertElements(fAnalyzer.getCatalogs(pattern),
				completionsBounds, fUtil);
	}

	/**
	 *
	 * @param len
	 * @return
	 */
	protected boolean isOffestInStartingKeyword(int len)
	{
		boolean ret = false;
		int start = fFragment.getSQLStart();
		// True when the cursor lies from the fragment start up to start plus len, inclusive. For
		// example, start 7 and len 6 accept 7 through 13. Integer.MAX_VALUE is tested separately
		// because start + len + 1 would overflow to a negative number.
		if (fOffsetInStmt >= start
				&& (fOffsetInStmt < (start + len + 1) || len == Integer.MAX_VALUE))
			ret = true;
		return ret;
	}

	/**
	 * @return
	 */
	protected boolean isFragmentEndingWithDot()
	{
		// true if the last non-whitespace token of the fragment is a dot
		int idx = getLastTokenNotWS();
		if (idx != -1)
		{
			ITokenDescriptor lastToken = fFragment.getTokenAtIndex(idx);
			if (isDot(lastToken))
				return true;
		}
		return false;
	}

	/**
	 * Every element conversion in this class attaches these bounds.
	 */
	public IETCompletionOffsets getCompletionsBounds()
	{
		return completionsBounds;
	}

	public void setCompetionsBounds(IETCompletionOffsets bounds)
	{
		completionsBounds = bounds;
	}

	/**
	 * Returns true if the cursor offset is after a database object
	 * (an identifier or similar token).
	 * 
	 * @return
	 */
	protected boolean isCursorAfterDBObject()
	{
		boolean bIsCursorAfterDBObject = false;
		ITokenDescriptor tok = getToken();
		ITokenDescriptor tokl = tok;
		getLastTokenNotWS();

		// When the cursor is on whitespace, the check looks back to the last non-whitespace token.
		if (TokenUtils.isWS(tok))
			tokl = fFragment.getTokenAtIndex(getLastTokenNotWS());

		// token type codes 36 and 10 mark database object tokens
		if (tokl != null && ((tokl.getType() == 36) || (tokl.getType() == 10)))
		{
			// found a valid DB object
		    bIsCursorAfterDBObject = true;
		}
		else if (tokl != null && !canCodeCompleteAfterToken(tokl))
		{
			// just make sure the last token whitespace precedes a keyword token like SELECT
			// or an arithmetical operator relation like =, "not in", "not null", etc..
			// also we need to work where we are not still typing the code complete character
			// if its just a comma, dot or an operator then return false
			int idx = getTokenBeforeIndex(tokl);
			ITokenDescriptor ttok = fFragment.getTokenAtIndex(idx);

			// the two tests are :
			// 1 - if the last token is either null or a keyword or operator and tok is whitespace
			// 2 - if the last token is not an operator 
			//        and the last character before last token is whitespace
			// we get the token just before the last one to test against possible operator
			if (((ttok == null || canCodeCompleteAfterToken(ttok)) && TokenUtils
					.isWS(tok))
					|| (!canCodeCompleteAfterToken(ttok) && TokenUtils
							.isWS(fFragment.getTokenAtPos(tokl
									.getStreamPosition() - 1))
							//handle mid token codecompletion
							&& (fFragment.getSQLStart() != tokl.getStreamPosition())))
				bIsCursorAfterDBObject = true;
		}

		return bIsCursorAfterDBObject;
	}

	private int getTokenBeforeIndex(ITokenDescriptor tokl)
	{
		ITokenDescriptor t;
		if (tokl == null)
		    return -1;

		// Finds the last token that is not a comment or whitespace, at or before the cursor token,
		// and differs from tokl. Returns -1 when there is none. Tokens equal to tokl in class,
		// type and value are skipped wherever they appear, so in "a = a" the earlier "a" is
		// skipped too.
		int idx = -1;
		for (int j = 0; j < fFragment.getTokens().size(); j++)
		{
			t = fFragment.getTokens().get(j);
			if (t.getStreamPosition() > getToken().getStreamPosition())
			    break;
			if (!TokenUtils.isComment(t) && !TokenUtils.isWS(t) &&
					!areTokenDescriptorsEqual(tokl, t))
			    idx = j;
		}
		return idx;
	}

	private boolean areTokenDescriptorsEqual(ITokenDescriptor tokl, ITokenDescriptor t)
	{
		// Equality ignores position. A null on either side gives false.
		return !(tokl == null || t == null) &&
				(tokl.getTokenClass() == t.getTokenClass() &&
				tokl.getTokenType() == t.getTokenType() &&
				tokl.getValue().equals(t.getValue()));
	}

	private boolean canCodeCompleteAfterToken(ITokenDescriptor tokl)
	{
		if (tokl == null)
			return false;

		return (TokenUtils.isOperator(tokl) ||
				isDot(tokl) ||
				canCodeCompleteAfterKeyword(tokl) ||
				tokl.getType() == 35 ||
				tokl.getType() == 38 ||
				"not".equalsIgnoreCase(tokl.getValue()) && fFragment.getSQLStart() == tokl.getStreamPosition()
				);
	}

	private boolean canCodeCompleteAfterKeyword(ITokenDescriptor tokl)
	{
		boolean bcan_complete_after_keyword = false;

		if (tokl != null &&
				(tokl.getTokenClass() == EnumTokenClass.KEYWORD))
		{
			// Completion is refused after these keywords, which need a specific follow-up. Any
			// other keyword allows it.
			if (!("as".equalsIgnoreCase(tokl.getValue()) ||
					"is".equalsIgnoreCase(tokl.getValue()) ||
					"null".equalsIgnoreCase(tokl.getValue()) ||
					"not".equalsIgnoreCase(tokl.getValue()) ||
					"in".equalsIgnoreCase(tokl.getValue()) ||
					"like".equalsIgnoreCase(tokl.getValue()) ||
					"of".equalsIgnoreCase(tokl.getValue())))
			{
				bcan_complete_after_keyword = true;
			}
		}

		return bcan_complete_after_keyword;
	}

	protected int getFragmentsSqlStart()
	{
		// Fragment start in the same frame as fOffset. For example, fOffset 120, fOffsetInStmt 20
		// and SQL start 5 give 105.
		return fOffset - fOffsetInStmt + fFragment.getSQLStart();
	}

	// ==============================================
	// current catalog
	// ==============================================

	private String currentCatalog;

	public String getCurrentCatalog()
	{
		return currentCatalog;
	}

	public void setCurrentCatalog(String currentCatalog)
	{
		this.currentCatalog = currentCatalog;
	}

	private static final String STAR = "*";

	// ITokenDescriptor[] {catalog, schema, table, column name} for column names
	public ITokenDescriptor[] getIdentifierTokens()
	{
		ITokenDescriptor[] listOfIdentifierTokens;
        // A column name always gives four slots in catalog, schema, table, name order.
        if (fFragment instanceof IColumnName)
		{
			IColumnName colName = (IColumnName) fFragment;

			listOfIdentifierTokens = new ITokenDescriptor[] { colName.getCatalog(),
					colName.getSchema(), colName.getTable(), colName.getName() };
        }
		else if (fFragment.getType() == EnumFragmentType.EXPRESSION)
		{
			listOfIdentifierTokens = fFragment.getTokens().toArray(
					new ITokenDescriptor[fFragment.getTokens().size()]);
			// An empty expression returns early without calling fUtil.
			if (null == listOfIdentifierTokens || listOfIdentifierTokens.length == 0)
				return new ITokenDescriptor[0];
		}
		else
			return new ITokenDescriptor[0];

        return fUtil.getIdentifierTokens(fFragment, listOfIdentifierTokens, fOffsetInStmt);
    }
}
