/*
 * Static helpers for SQL code assist. They filter cached catalogs and schemas by a typed prefix,
 * trace column names through nested subqueries and common table expressions, collect the columns
 * such derived tables expose, and narrow referenced tables against a partly typed object. The
 * comparators order elements by name, then schema, then catalog, and optionally by alias or
 * column, all through one recursive string-array comparison. The alias comparator backs the
 * TreeSet that removes duplicate tables in getTablesUsingSelectClause. Many methods change the
 * elements they hand back by setting aliases, parents, resolutions or the use-alias flag. The two
 * column-gathering void methods append to a list the caller supplies.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings({"unused","restriction","boxing"})
public final class DMLAnalyzerUtil
{
	private DMLAnalyzerUtil()
	{
	}
	
	// Base for comparators that turn each element into a parallel array of strings and compare
	// those arrays position by position.
	public static abstract class AbstractComparator<T> implements Comparator<T>
	{
		protected static final String DEFAULT_WHEN_NULL = "";

		/**
		 * Compares the first pair and, on a tie, recurses on the tails. Both arrays must be
		 * non-empty, and vals2 must be at least as long as vals1, because only vals1's length
		 * drives the recursion. With nullsAreEqual true, ["emp","hr",null] against
		 * ["emp","hr","db1"] gives 0. With false, the null becomes "", so the result is
		 * "".compareTo("db1"), which is negative. String.compareTo is case-sensitive, so "EMP" and
		 * "emp" differ.
		 */
		protected int recursiveCompare(String[] vals1, String[] vals2, boolean nullsAreEqual)
		{
			String v1 = vals1[0] == null ? nullsAreEqual ? null : DEFAULT_WHEN_NULL : vals1[0];
			String v2 = vals2[0] == null ? nullsAreEqual ? null : DEFAULT_WHEN_NULL : vals2[0];
			
			// -- a null value compares as equal to anything:
			int result = v1 != null && v2 != null ? v1.compareTo(v2) : 0;
			// Recursion continues only while the pairs tie and fields remain; the first unequal
			// pair decides the order.
			if (result == 0 && vals1.length > 1)
			{
				// -- recursive case:
				String[] rest1 = new String[vals1.length - 1];
				String[] rest2 = new String[vals2.length - 1];
				System.arraycopy(vals1,1,rest1,0,vals1.length - 1);
				System.arraycopy(vals2,1,rest2,0,vals2.length - 1);
				
				return recursiveCompare(rest1, rest2, nullsAreEqual);
			}
			// -- non-recursive result is all that's left:
			return result;
		}
	}

	// Name, schema and catalog, with a null part acting as a wildcard. An unqualified EMP
	// therefore ties with EMP in schema HR.
	public static final Comparator<ETDatabaseElement> WITHOUT_ALIAS_COMPARATOR = new AbstractComparator<ETDatabaseElement>()
	{
		@Override
		public int compare(ETDatabaseElement o1, ETDatabaseElement o2)
		{
			return recursiveCompare(new String[] { o1.getName(), o1.getSchema(), o1.getCatalog() }
					, new String[] { o2.getName(), o2.getSchema(), o2.getCatalog() }, true);
		}
	};

	// Same fields plus the alias. A null alias is turned into "" before comparing, so it is not a
	// wildcard: EMP aliased e and EMP with no alias stay distinct in a sorted set.
	public static final Comparator<ETDatabaseElement> WITH_ALIAS_COMPARATOR = new AbstractComparator<ETDatabaseElement>()
	{
		@Override
		public int compare(ETDatabaseElement o1, ETDatabaseElement o2)
		{
			return recursiveCompare(new String[] { o1.getName(), o1.getSchema(), o1.getCatalog(), o1.getAlias() == null ? "" : o1.getAlias() }
					, new String[] { o2.getName(), o2.getSchema(), o2.getCatalog(), o2.getAlias() == null ? "" : o2.getAlias() }, true);
		}
	};

	// -- compares the column name and its parent's name, schema and catalog; a missing value counts as an empty string,
	//		so an omitted qualifier does not match a given one:
	public static final Comparator<ETDatabaseColumnElement> COLUMN_COMPARATOR = new AbstractComparator<ETDatabaseColumnElement>()
	{
		@Override
		public int compare(ETDatabaseColumnElement o1, ETDatabaseColumnElement o2)
		{
			// Assumes both columns have a non-null parent.
			return recursiveCompare(new String[] { o1.getName(), o1.getParent().getName(), o1.getParent().getSchema(), o1.getParent().getCatalog() }
					, new String[] { o2.getName(), o2.getParent().getName(), o2.getParent().getSchema(), o2.getParent().getCatalog() }, false);
		}
	};

	// Returns the catalog's cached schemas that pass SQLAssistUtils.stringStartsWithIgnoreCase
	// against the prefix, or all of them when the prefix is blank. A null or empty cache gives
	// Collections.emptyList(), which callers cannot add to.
	public static List<ETDatabaseElement> getSchemas(String catalog, String prefix, SQLStatementAnalyzer analyzer)
	{
		Collection<ETDatabaseElement> schemas = analyzer.getCachedSchemas(catalog);
		if (schemas == null || schemas.isEmpty())
			return Collections.emptyList();
		List<ETDatabaseElement> returnList = new ArrayList<ETDatabaseElement>();
		if (!StringUtils.isBlank(prefix))
		{
			for (ETDatabaseElement eachSchema : schemas)
			{
				if (SQLAssistUtils.stringStartsWithIgnoreCase(prefix, eachSchema.getName()))
					returnList.add(eachSchema);
			}
		}
		else
			returnList.addAll(schemas);
		return returnList;
	}
	
	// Same filtering as getSchemas, applied to the cached catalogs.
	public static List<ETDatabaseElement> getCatalogs(String prefix, SQLStatementAnalyzer analyzer)
	{
		Collection<ETDatabaseElement> catalogs = analyzer.getCachedCatalogs();
		if (catalogs == null || catalogs.isEmpty())
			return Collections.emptyList();
		List<ETDatabaseElement> returnList = new ArrayList<ETDatabaseElement>();
		if (!StringUtils.isBlank(prefix))
		{
			for (ETDatabaseElement eachcatalog : catalogs)
			{
				if (SQLAssistUtils.stringStartsWithIgnoreCase(prefix, eachcatalog.getName()))
					returnList.add(eachcatalog);
			}
		}
		else
			returnList.addAll(catalogs);
		return returnList;
	}

	// Finds the underlying column references behind an output column name of a nested table. A
	// select entry whose alias matches, ignoring case and delimiters, contributes each of its
	// column fragments, and the search continues under each fragment's own name. For SELECT salary
	// AS pay, a search for pay yields salary and then searches salary. A non-nested input gives an
	// empty list.
	@SuppressWarnings("null")
	public static List<IColumnName> recursivelyFindResolvedNestedColumn(String columnName, ETDatabaseElement nestedWA) 
	{
		List<IColumnName> foundColumns = new ArrayList<IColumnName>();
		if (nestedWA.isNestedTable())
		{
			 ISelectColumn[] selectColumns = nestedWA.getNestedSelectColumns();
			 if (selectColumns != null)
			 {
				 // The nested table's own analyzer supplies the tables referenced inside the
				 // subquery.
				 SQLStatementAnalyzer analyzer = (SQLStatementAnalyzer)nestedWA.getAnalyzer();
				 
			 	 for (ISelectColumn selectColumn : selectColumns)
				 {
					 if (columnName != null && columnName.equalsIgnoreCase(DMLAnalyzerUtil.stripDelimiters(DMLAnalyzerUtil.getTokenText(selectColumn.getAlias()))))
					 {
						 ISQLFragment [] fragments = selectColumn.getFragments(EnumFragmentType.COLUMNNAME);
						 for (ISQLFragment fragment : fragments)
						 {
							 IColumnName column = (IColumnName)fragment;
							 foundColumns.add(column);
					
							 // When the fragment keeps the alias's name, re-searching this same
							 // table would revisit the same entry, so the search moves into the
							 // nested tables it references.
							 if (DMLAnalyzerUtil.getTokenText(column.getName())!= null && DMLAnalyzerUtil.getTokenText(column.getName()).equalsIgnoreCase(DMLAnalyzerUtil.stripDelimiters(DMLAnalyzerUtil.getTokenText(selectColumn.getAlias()))))
							 {
								 // -- select * from (select age from (select sastest from table)itself)x;
							 	 for (ETDatabaseElement nestie : analyzer.getReferencedTables(null,null))
							 	 {
							 		 if (nestie.isNestedTable())
							 			 foundColumns.addAll(recursivelyFindResolvedNestedColumn(columnName, nestie));
							 	 }
							 }
							 else
								 foundColumns.addAll(recursivelyFindResolvedNestedColumn(DMLAnalyzerUtil.getTokenText(column.getName()), nestedWA));
						 }
					 }		
					 else
					 {
						 // Unaliased or non-matching entries: nested tables are searched under the
						 // same name, and plain tables are checked against the select entry's
						 // name.
						 List <ETDatabaseElement> tables = analyzer.getReferencedTables(null,null);
						 if (tables != null)
						 {
							 for (ETDatabaseElement table : tables)
						 	 {
								 if (table.isNestedTable())
								 {
									 foundColumns.addAll(recursivelyFindResolvedNestedColumn(columnName, table));
								 }
								 else
								 {
									 if (columnName != null && columnName.equalsIgnoreCase(DMLAnalyzerUtil.stripDelimiters(DMLAnalyzerUtil.getTokenText(selectColumn.getName())))) 
									 {
										 // -- for explicit column lists only check on first level of column
										 for (ISQLFragment fragment : selectColumn.getFragments(EnumFragmentType.COLUMNNAME))
										 {
											 // Only the first column fragment is taken, and the
											 // return ends the whole search with whatever was
											 // gathered so far.
											 foundColumns.add((IColumnName)fragment);
											 return foundColumns;
										 }
									 }
								}
						 	}
						 }		
					}
				 }
			 }
		 }	
		 return foundColumns;	
	}

	// Returns at most one column of the CTE whose name equals columnName, ignoring case. A null
	// columnName, a missing analyzer or an empty select list gives an empty list.
	public static List <ETDatabaseColumnElement> getColumnsUsingCte(ETDatabaseElement table, String columnName, String dbName) 
	{
		List <ETDatabaseColumnElement> returnList = new ArrayList<ETDatabaseColumnElement>(1);
		List <ETDatabaseColumnElement> selectColumns = null;
		if(table.getAnalyzer() != null)
			selectColumns = ((SQLStatementAnalyzer)table.getAnalyzer()).getColumnsUsingSelectClause(dbName);
		if(selectColumns == null || selectColumns.isEmpty())
			return returnList;
		// Columns declared in the CTE header, e.g. WITH c(a,b).
		IColumnName[] userColumnList = table.getCommonTableExpressionColumns();
		if(userColumnList != null && userColumnList.length > 0)
		{
			// Declared CTE names map to select columns by position, up to the shorter list: in
			// WITH c(a,b) AS (SELECT x, y ...), columnName "b" yields y.
			for (int i = 0 ; i < userColumnList.length && i < selectColumns.size() ;i++)
			{
				
				if (columnName != null &&
						columnName.equalsIgnoreCase((getTokenText(userColumnList[i].getName()))))
				{
					returnList.add(selectColumns.get(i));
					break;
				}
			}
		}
		else
		{
			// Without a declared list, an alias match anywhere wins over a name match. For SELECT
			// a AS b, b, a search for b yields the first entry.
			for (ETDatabaseColumnElement columnElement : selectColumns)
			{
				if (columnName != null &&
						columnName.equalsIgnoreCase(columnElement.getAlias()))
				{
					returnList.add(columnElement);
					return returnList;
				}
			}
			
			for (ETDatabaseColumnElement columnElement : selectColumns)
			{
				if (columnName != null &&
						columnName.equalsIgnoreCase(columnElement.getName()))
				{
					returnList.add(columnElement);
					return returnList;
				}
			}
		}
		return returnList;
	}
	
    // Collects the distinct parent tables of the select-clause columns whose parents starts-with
    // match the typed object. Parents with no smart name are skipped. Duplicates are those the
    // alias comparator ties, where a null name, schema or catalog matches anything.
    public  static List<ETDatabaseElement> getTablesUsingSelectClause(ObjectIdentifier objectIdentifier, String dbName, SQLStatementAnalyzer analyzer) 
	{
		Set<ETDatabaseElement> tableElementsFromSelectClause = new TreeSet<ETDatabaseElement>(WITH_ALIAS_COMPARATOR);
		List <ETDatabaseColumnElement> selectColumns = analyzer.getColumnsUsingSelectClause(dbName);
		ETDatabaseElement tableObject = new ETDatabaseElement(objectIdentifier);
		for (ETDatabaseColumnElement columnObject : selectColumns)
		{
			ETDatabaseElement table = columnObject.getParent();
			if (table.getSmartName() == null)
				continue;
	
			// The typed object is passed first and the candidate table second.
			if (TableInfoMatcher.getStartsWithMatcher(ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion())).matches(tableObject, table))
			{
				// The use-alias flag is set only on the instance the set keeps; rejected
				// duplicates are left unchanged.
				if (tableElementsFromSelectClause.add(columnObject.getParent()))
					columnObject.getParent().setUseAliasIfAvailable(true);
			}
		}
		return (new ArrayList<ETDatabaseElement>(tableElementsFromSelectClause));
	}

	// Lists the columns of the CTEs whose names starts-with match an unqualified identifier; a
	// schema or catalog on the identifier yields an empty list. Each CTE is read through its own
	// analyzer, and each column's parent is aliased with the CTE's name.
	public static List<ETDatabaseColumnElement> getCommonTableExpressionColumns(ObjectIdentifier objectIdentifier, String columnNamePrefix, String dbName, SQLStatementAnalyzer analyzer) 
	{
		List<ETDatabaseColumnElement> columns = new ArrayList<ETDatabaseColumnElement>();
		if (objectIdentifier.getSchema() == null && objectIdentifier.getCatalog() == null)
		{
			List<ETDatabaseElement> cteItems = analyzer.getCommonTableExpressions(new ETDatabaseElement(objectIdentifier), TableInfoMatcher.getStartsWithMatcher(ETModelUtil.getInstance(analyzer.getServerType(),analyzer.getServerVersion())));
			// Carries only the TABLE type and no name; it is the object passed when asking each
			// CTE's analyzer for its FROM-clause columns.
			ObjectIdentifier identifier = GenericFactory.eINSTANCE.createObjectIdentifier();
			identifier.setType_(EnumObjectType.TABLE);
			for (ETDatabaseElement eachItem : cteItems)
			{
				SQLStatementAnalyzer cteAnalyzer = (SQLStatementAnalyzer)eachItem.getAnalyzer();
				if (eachItem.isStarColumns())
				{
					// A star CTE exposes its FROM-clause columns directly, already narrowed by the
					// prefix.
					List <ETDatabaseColumnElement> selectColumns = cteAnalyzer.getColumnsUsingFromClause(identifier, columnNamePrefix, dbName, ETStringMatcher.StartsWithMatcher.getInstance()); 
					for (ETDatabaseColumnElement selectColumn : selectColumns)
					{
						selectColumn.getParent().setAlias(eachItem.getName());
					}
					columns.addAll(selectColumns);
				}
				else
				{
					// Expects a non-null declared list for a non-star CTE, since its length is
					// read below.
					IColumnName[] userColumnList = eachItem.getCommonTableExpressionColumns();
					// Fetched without a prefix because the filtering is done on the declared
					// names, not the underlying ones.
					List<ETDatabaseColumnElement> cteColumns = cteAnalyzer.getColumnsUsingFromClause(identifier, null, dbName, ETStringMatcher.StartsWithMatcher.getInstance()); 
					int position = 0;
					for (Iterator<ETDatabaseColumnElement> iteratorForColumns = cteColumns.iterator(); iteratorForColumns.hasNext();position++)
					{
						ETDatabaseColumnElement element = iteratorForColumns.next();
						// Positional mapping: WITH c(a) AS (...) gives the first column the alias
						// a. Columns past the declared list are kept, unaliased and unfiltered.
						if (position < userColumnList.length)
						{
							String cteCol = getTokenText(userColumnList[position].getName());
							// A case-sensitive startsWith; a null prefix or declared name keeps
							// the column.
							if (cteCol != null && columnNamePrefix != null 
									&& !cteCol.startsWith(columnNamePrefix))
								iteratorForColumns.remove();
							element.setAlias(cteCol);		
							element.getParent().setAlias(eachItem.getName());
						}
					}
					columns.addAll(cteColumns);
				}
			}
		}
		return columns ;
	}

	// Appends the columns a CTE exposes to returnColumns. Star CTEs give their FROM-clause
	// columns, and nothing when there is no analyzer. Otherwise the declared names are used,
	// mapped onto the select clause when it yields columns.
	public static void getColumnsFromCte(ETDatabaseElement table, String columnPrefix, String dbName, ETStringMatcher columnMatcher, List<ETDatabaseColumnElement> returnColumns)
	{
		SQLStatementAnalyzer sqlAnalyzer = ((SQLStatementAnalyzer)table.getAnalyzer());
		if (table.isStarColumns())
		{
			if (sqlAnalyzer != null)
			{
				ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
				id.setType_(EnumObjectType.TABLE);
				List <ETDatabaseColumnElement> columns = sqlAnalyzer.getColumnsUsingFromClause(id, columnPrefix, dbName, columnMatcher);
				for (ETDatabaseColumnElement columnElement: columns)
					columnElement.getParent().setAlias(table.getName());
				returnColumns.addAll(columns);
			}
			return;
		}
		// Copied into a mutable list; assumes the declared column array is non-null.
		List<IColumnName> userColumnList = new ArrayList<IColumnName>(Arrays.asList(table.getCommonTableExpressionColumns()));
		List <ETDatabaseColumnElement> selectColumns = Collections.emptyList();
		if (sqlAnalyzer != null)
			selectColumns = sqlAnalyzer.getColumnsUsingSelectClause(dbName);
		// With no select-clause columns, which includes having no analyzer, a bare column is built
		// for each declared name that passes the matcher.
		if(selectColumns.isEmpty())
		{
			for (IColumnName column : userColumnList)
			{
				
				boolean validColumn = false;
				String columnName  = DMLAnalyzerUtil.getTokenText(column.getName());
				// A null prefix accepts every name; a non-null prefix rejects a null name.
				if(columnPrefix == null || (columnName != null && columnMatcher.matches(columnPrefix,columnName)))
					validColumn = true;
				if(!validColumn)
					continue;
				
				ETDatabaseColumnElement columnElement = new ETDatabaseColumnElement();
				columnElement.setName(columnName);
				columnElement.setParent(table);
				columnElement.setType(EnumObjectType.COLUMN);
				returnColumns.add(columnElement);
			}
		}
		else
		{
			//column alias mapping based on column number
			int position = 0;
			for (ETDatabaseColumnElement columnElement : selectColumns)
			{
				// Unlike getCommonTableExpressionColumns, select columns past the declared list
				// are dropped. WITH c(a) AS (SELECT x, y ...) yields only x, aliased a.
				if(position < userColumnList.size())
				{
					String aliasName = getTokenText(userColumnList.get(position).getName());
					boolean validColumn = false;
					if(columnPrefix == null || (aliasName != null && columnMatcher.matches(columnPrefix, aliasName)))
						validColumn = true;
					if(validColumn)
					{
						columnElement.setAlias(aliasName);
						columnElement.getParent().setAlias(table.getName());
						// Gives the parent the CTE's type only when the parent has none.
						if(columnElement.getParent().getType() == null)
							columnElement.getParent().setType(table.getType());
						returnColumns.add(columnElement);
					}
				}
				position++;
			}
		}
	}

	// Appends the columns a nested table exposes. With SELECT *, every FROM-clause column is taken
	// and reparented to the nested table. Otherwise FROM-clause columns are kept only if a select
	// entry names them, and the leftover select entries are then turned into columns.
	public static void getColumnsFromNestedTable(ETDatabaseElement nestedWA, String prefix, String dbName, ETStringMatcher columnMatcher, List<ETDatabaseColumnElement> columns)
	{
		SQLStatementAnalyzer analyzer = (SQLStatementAnalyzer)nestedWA.getAnalyzer();

		List<ETDatabaseColumnElement> returnColumns = analyzer.getColumnsUsingFromClause(
				GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE), prefix, dbName, columnMatcher);
		
		// A mutable copy, because checkAndSetValidColumn removes each matched entry so the second
		// loop sees only unmatched ones.
		List<ISelectColumn> columnList = new ArrayList<ISelectColumn>(Arrays.asList(nestedWA.getNestedSelectColumns()));
		
		boolean selectStar = nestedWA.isStarColumns();

		for(ETDatabaseColumnElement column: returnColumns)
		{
		   if(selectStar || checkAndSetValidColumn(columnList, column))
		   {
		       column.setParent(nestedWA);
		       columns.add(column);
		   }
		}
		if (!selectStar)
		{
			// select columns left unmatched above that are table columns or carry an alias
			for(ISelectColumn column : columnList)
			{
				if(column.isTableColumn() || column.getAlias() != null) 
				{
					String columnName = getTokenText(column.getName());
					String columnAlias = getTokenText(column.getAlias());
					
					boolean validColumn = false;
					// Filters on the alias when there is one, otherwise on the name; a null prefix
					// accepts all.
					if(prefix == null || (columnAlias != null && columnMatcher.matches(prefix, columnAlias))
							|| (columnAlias == null && columnName != null && columnMatcher.matches(prefix,columnName)))
						validColumn = true;
					if(!validColumn)
						continue;
					
					ETDatabaseElement [] resolutions = nestedWA.getResolutions();
					if (columnName != null && resolutions != null && resolutions.length > 0)
					{
						List<ETDatabaseColumnElement> candidateColumns = analyzer.getLookupEngine().getColumns(analyzer.getServerIdentifier(), resolutions, columnName, columnMatcher); 
						// Only a single unambiguous lookup result is used. Zero or several
						// candidates fall through to a synthetic column parented by the nested
						// table.
						if (candidateColumns != null &&  candidateColumns.size() == 1)
						{
							ETDatabaseColumnElement deduceColumn = candidateColumns.get(0);
							deduceColumn.setAlias(columnAlias);
							columns.add(deduceColumn);
							continue;
						}
					}
					ETDatabaseColumnElement columnElement = new ETDatabaseColumnElement();
					columnElement.setName(columnName);
					columnElement.setAlias(columnAlias);
					columnElement.setParent(nestedWA);
					columnElement.setType(EnumObjectType.COLUMN);
					columns.add(columnElement);
				}
			}
		}
		
	}
	
	// Consumes the first select entry whose name equals the column's name, ignoring case, and
	// copies its alias to the column, or null if it has none.
	private static boolean checkAndSetValidColumn(List<ISelectColumn> columnList, ETDatabaseColumnElement column) 
	{
		boolean returnVal = false;
		for(ISelectColumn selColumn : columnList)
		{
		   if(column.getName() != null && column.getName().equalsIgnoreCase(getTokenText(selColumn.getName())))
		   {
			   columnList.remove(selColumn);
			   column.setAlias(getTokenText(selColumn.getAlias()));
		       returnVal = true;
		       // Breaking right after the removal stops the for-each before it advances over the
		       // changed list, which would otherwise throw ConcurrentModificationException.
		       break;
		   }
		}
		return returnVal;
	}

	/** 
	 *	Returns the value of the given token descriptor.
	 * @param aDescriptor the token descriptor, may be null
	 * @return the token's value, or null if there is no descriptor
	 */
    public static String getTokenText( ITokenDescriptor aDescriptor )
    {
    	if( null == aDescriptor )
    	{
	        return null;
    	}
        return aDescriptor.getValue();
    }
    
    // Keeps the tables that match beginObject under filterCriteria, marks each to use its alias,
    // and narrows the resolutions of resolved ordinary tables to the matching ones. A null
    // beginObject or criteria returns a copy of the whole input, which then must be non-null.
    public static List<ETDatabaseElement> getFilteredTables(List<ETDatabaseElement> toFilterFrom,
    		ETDatabaseElement beginObject, TableInfoMatcher filterCriteria, EnumServerType type, ServerVersion version )
    {
    	if( null == beginObject || null == filterCriteria )
    	{
    		return new ArrayList<ETDatabaseElement>(toFilterFrom);
    	}
    	List<ETDatabaseElement> filteredTables = new ArrayList<ETDatabaseElement>();
    	if (toFilterFrom != null)
    	{
    		ETModelUtil util = ETModelUtil.getInstance(type, version);
    		for (ETDatabaseElement eachTable : toFilterFrom)
    		{
    			if ( filterCriteria.matches(beginObject, eachTable))
    			{
    				// A nested table is kept only if it has an alias or the typed object is empty.
    				if (!eachTable.isNestedTable() || (eachTable.getAlias() != null || beginObject.isEmpty()))
    				{
    					boolean oldNest = false;
    					// On Sybase, an aliased nested table typed against a non-empty object is
    					// also filtered through its resolutions.
    					if (type == EnumServerType.SYBASE && eachTable.isNestedTable() && !beginObject.isEmpty())
    					{
    						oldNest = true;
    					}
    					if (!eachTable.isCommonTableExpression() && (!eachTable.isNestedTable() || oldNest))
    					{
    						if (eachTable.isResolved() && eachTable.getResolutions().length > 0)
    						{
    							TableInfoMatcher oldMatcher = null;
    							if (oldNest)
    							{
    								// -- Sybase nested tables are matched against their resolutions with the specified-information matcher:
    								oldMatcher = filterCriteria;
    								// The parameter is swapped temporarily and restored before the
    								// continue below, so the next table is matched with the
    								// caller's criteria.
    								filterCriteria = TableInfoMatcher.getSpecifiedInformationMatcher4Tables(util);
    							}
    							List<ETDatabaseElement> filteredResolutions = new ArrayList<ETDatabaseElement>();
    							for (ETDatabaseElement res : eachTable.getResolutions())
    							{
    								if (oldNest && eachTable.getAlias() != null)
    								{
    									// -- carry the nested table's alias over to the resolution:
    									res.setAlias(eachTable.getAlias());
    								}
    								if (filterCriteria.matches(beginObject,res))
    									filteredResolutions.add(res);
    							}
    							if (oldNest)
    							{
    								filterCriteria = oldMatcher;
    								// A Sybase nested table with no matching resolution is dropped
    								// from the result.
    								if (filteredResolutions.isEmpty())
    									continue;
    							}
    							// Resolutions are replaced when some matched or the typed name is
    							// empty. With a non-empty name and no match, the original
    							// resolutions stay.
    							if (eachTable.getResolutions().length <= 0 || !filteredResolutions.isEmpty() || StringUtils.isEmpty(beginObject.getName()))
    								eachTable.setResolutions(filteredResolutions.toArray(new ETDatabaseElement[0]));
    						}
    					}
    					eachTable.setUseAliasIfAvailable(true);
    					filteredTables.add(eachTable);
    				}
    			}
    		}
    	}
    	return filteredTables;
    }
    
    // -- strips a leading and a trailing delimiter, which could be [], "", or ''; both ends are handled independently.
    public static String stripDelimiters(String name)
    {
    	if (StringUtils.isEmpty(name)) 
    		return name;
    	if (name.startsWith("'") || name.startsWith("\"") || name.startsWith("["))
    		name  = name.substring(1);  
    	// Rechecked because a one-character input such as "[" is already empty after the first
    	// strip. "[Emp]" becomes Emp, and a mismatched pair like "x] also loses both ends.
    	if (StringUtils.isNotEmpty(name) && (name.endsWith("'") || name.endsWith("\"") || name.endsWith("]")))
    		name = name.substring(0, name.length() - 1);
    	return name;
    }

}
