package com.lanronia.talon.core.sqlassist.completion.predictors.dml;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.IDMLColumn;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.analyzers.StatementAnalyzerBuilder;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.completion.CompletionOffsets;
import com.lanronia.talon.core.sqlassist.completion.predictors.BasePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorUtil;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionOffsets;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class is a common denominator of all DML statement predictors (Insert, Update and Delete).
 * It provides a method for name resolving, that uses StatementAnalyzer infrastructure.
 *
 */
public abstract class BaseDMLPredictor extends BasePredictor {
	/**
	 * Set only inside analyze; false before the analyzer exists.
	 */
	private boolean hasReferencedTables;
	protected static final String STAR = "*"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.BasePredictor#analyze()
	 */
	@Override
	protected void analyze() throws SQLAssistException {
		// Delegates with an offset of -1. The analyzer is still built only once per
		// predictor, whichever overload runs first.
		analyze(-1);
	}


	protected void analyze(int offset) throws SQLAssistException {
		// The analyzer is built lazily and never rebuilt, so the offset passed on later
		// calls is ignored.
		if (null == fAnalyzer) {
			IETLookupEngine engine = ETLookupEngineFactory.getEngine();

			fAnalyzer = StatementAnalyzerBuilder.analyze(getStatement(),getFragment(), engine, getSQLAssistProvider(), offset);

			// Computed once, with no filters, when the analyzer is built. getSchemasFromIdentifier
			// and getCatalogsFromIdentifier read it later, so it stays false until analyze has
			// run.
			this.hasReferencedTables = !fAnalyzer.getReferencedTables(null, null).isEmpty();
		}
	}

	/**
	 * Will return a list of tables that are referenced in the statement. If the list
	 * is empty, we most likely don't have the server connection OR the source catalog
	 * does not exist
	 * @param sourceFilter the source filter to apply to tables. The source filter contains
	 * known or unknown attributes to partially match specified tables.
	 * @return List of IETCompletionElement
	 */
	protected List<IETCompletionElement> getTables(ObjectIdentifier sourceFilter) {
		return PredictorUtil.convertElements(fAnalyzer.getTables(sourceFilter,
				getCurrentCatalog(), false), getCompletionsBounds(), fUtil);
	}

	protected List<IETCompletionElement> getTablesUsingSelectClause(ObjectIdentifier sourceFilter) {
		return PredictorUtil.convertElements(fAnalyzer.getTablesUsingSelectClause(sourceFilter,
				getCurrentCatalog()), getCompletionsBounds(), fUtil);
	}

	/**
	 * Returns a list of IETCompletionElement containing names of tables and other Database Elements
	 * that match the configured TableInfoMatcher.
	 *
	 * @param sourceFilter the source filter to apply to tables. The source filter contains
	 * known or unknown attributes to partially match specified tables.
	 *
	 * @return List of IETCompletionElement
	 */
	@SuppressWarnings("unchecked")
	protected List<IETCompletionElement> getTablesUsingFromClause(ObjectIdentifier sourceFilter) {
		String currentCatalog = getCurrentCatalog();
		List<ETDatabaseElement> tables;
		tables = fAnalyzer.getTablesUsingFromClause(sourceFilter, currentCatalog, getSchemaFromParent());

		// A set, so a table reached through several references or resolutions is offered once; the
		// order of suggestions is not kept.
		Collection<ETDatabaseElement> filteredTables = new HashSet<ETDatabaseElement>();

		for (ETDatabaseElement table : tables) {
			// Sybase nested tables are checked only when a filter is given. They are dropped when
			// the filter names another catalog, or when the filter's schema is not on a non-empty
			// schema path.
			if (fAnalyzer.getServerType() == EnumServerType.SYBASE && table.isNestedTable() && (sourceFilter != null)) {
				String[] schemaPath = fAnalyzer.getSchemaPath(currentCatalog);
				boolean haveSchemaPath = !(schemaPath.length == 0)
					&& (sourceFilter.getSchema() != null)
					&& !ArrayUtils.contains(schemaPath, sourceFilter.getSchema());
				boolean sameCatalog = (sourceFilter.getCatalog() == null) ||
						sourceFilter.getCatalog().equalsIgnoreCase(currentCatalog);

				if (!sameCatalog || haveSchemaPath) {
					continue;
				}
			}
 			// A resolved reference is replaced by its resolutions. Common table expressions and
 			// nested tables are always kept as themselves.
 			if (table.isResolved() && (table.getResolutions().length > 0) && !(table.isCommonTableExpression()) && !(table.isNestedTable())) { // Okay we need to explode.
				for (ETDatabaseElement resolution : table.getResolutions()) {
					if ( fUtil.hasCatalog()) {
						// The catalog check runs only on servers with catalogs, and never for
						// MySQL.
						if ( !isMySQL() && SQLAssistUtils.shouldNotAddTable(resolution, new ETDatabaseElement(sourceFilter), currentCatalog, fAnalyzer)) 	{
							continue;
						}
					}
					// Each resolution takes over whether the referencing table's alias may be
					// shown.
					resolution.setUseAliasIfAvailable(table.canAliasBeUsed());
					filteredTables.add(resolution);
				}
			} else {
 				if (fUtil.hasCatalog()){
					if (!isMySQL() && SQLAssistUtils.shouldNotAddTable(table, new ETDatabaseElement(sourceFilter), currentCatalog, fAnalyzer)) {
						continue;
					}
				}
 				// This rule applies after the catalog check, so both must pass.
 				if (isInterBase() || isFirebird()) {
 					// With InterBase and Firebird only resolved tables with no
 					// resolutions are added here.
 					if (!table.isResolved() || table.getResolutions() != null) {
 						continue;
 					}
 				}
 				filteredTables.add(table);
			}
		}
		return PredictorUtil.convertElements(filteredTables, getCompletionsBounds(), fUtil);
	}

	protected List<IETCompletionElement> getCommonTableExpressionTables() {
		return PredictorUtil.convertElements(fAnalyzer.getCommonTableExpressions(null,null), getCompletionsBounds(), fUtil);
	}

	protected List<IETCompletionElement> getCatalogsUsingSelectClause(String catalogPattern) {
		return PredictorUtil.convertElements(fAnalyzer.getCatalogsUsingSelectClause(getCurrentCatalog(), catalogPattern), getCompletionsBounds(), fUtil);
	}

	protected List<IETCompletionElement> getCatalogsUsingFromClause(String catalogPattern) {
		return PredictorUtil.convertElements(fAnalyzer.getCatalogsUsingFromClause(catalogPattern, getCurrentCatalog()), getCompletionsBounds(), fUtil);
	}

	protected List<IETCompletionElement> getColumnsUsingFromClause(ObjectIdentifier tableFilter, String prefix) {
		return PredictorUtil.convertColumns(fAnalyzer.getColumnsUsingFromClause(tableFilter, prefix, getCurrentCatalog(), getSchemaFromParent(), ETStringMatcher.StartsWithMatcher.getInstance()), getCompletionsBounds(), Boolean.TRUE, fUtil);
	}

	protected List<IETCompletionElement> getColumnsUsingSelectClause(ObjectIdentifier objIdentifier, String prefix) {
		List<ETDatabaseColumnElement> filteredColumns = new LinkedList<ETDatabaseColumnElement>();
		List<ETDatabaseColumnElement> columns = fAnalyzer.getColumnsUsingSelectClause(getCurrentCatalog());
		ETDatabaseElement filteredDBElement = new ETDatabaseElement(objIdentifier);


		for(ETDatabaseColumnElement column: columns) {
		    String nameToCompare = column.getName();
		    // The flag is reset on every call because the same column objects come back from the
		    // analyzer each time.
		    column.setUseAliasIfAvailable(false);
			for (ETDatabaseElement commonExpression: fAnalyzer.getCommonTableExpressions(null, null)) {
				// A column coming from a common table expression is matched and shown by its alias
				// rather than its name.
				if (commonExpression.getName().equalsIgnoreCase(column.getParent().getAlias())) {
					nameToCompare = column.getAlias();
					column.setUseAliasIfAvailable(true);
				}
			}
			ETDatabaseElement parent = column.getParent();
			TableInfoMatcher matcher = TableInfoMatcher.getSpecifiedInformationMatcher(fUtil, getCurrentCatalog());

			if((ETStringMatcher.StartsWithMatcher.getInstance().matches(prefix, nameToCompare)) &&
					(matcher.matches(filteredDBElement, parent))){

				filteredColumns.add(column);
			}
		}

		return PredictorUtil.convertColumns(filteredColumns, getCompletionsBounds(),  fUtil);
	}

	protected List<IETCompletionElement> getSchemasUsingSelectClause(String prefix, String pattern) {
		return PredictorUtil.convertElements(fAnalyzer.getSchemasUsingSelectClause(getCurrentCatalog(), prefix, pattern), getCompletionsBounds(), fUtil);
	}

	protected List<IETCompletionElement> getSchemasUsingFromClause(String catalogPattern, String schemaPattern) {
		return PredictorUtil.convertElements(fAnalyzer.getSchemasUsingFromClause(catalogPattern, schemaPattern, getCurrentCatalog()), getCompletionsBounds(), fUtil);
	}

	protected String getSchemaFromParent() {
		// The schema comes from the first statement in the fragment manager; it is null when that
		// statement has no schema token.
		ITokenDescriptor tok = getFragmentManager().getStatement(0).getStatement().getSchema();
		return ((tok == null)? null : tok.getValue());
	}

	protected List<IETCompletionElement> getSelectListAliases(String name) {
		return PredictorUtil.convertColumns(fAnalyzer.getSelectListAliases(name), getCompletionsBounds(), fUtil);
	}

	/**
	 * Stops at the first element the equals matcher accepts. With cUseAlias, the answer is the
	 * alias comparison of that first match only; later matches are not tried.
	 */
	private boolean elementIsInTheList(Collection<ETDatabaseElement> collection, ETDatabaseElement element, boolean cUseAlias) {
		TableInfoMatcher matcher = TableInfoMatcher.getEqualsMatcher(fUtil);
		if (collection.isEmpty()){
			return false;
		}
		for(ETDatabaseElement e : collection) {
			if ( matcher.matches(element, e)){
				if (cUseAlias) {
					return StringUtils.equalsIgnoreCase(element.getAlias(), e.getAlias());
				}
				return true;
			} 
		}
		return false;
	}

	protected Collection<IETCompletionElement> getCompletionsFromColumns(Collection<ETDatabaseColumnElement> columns) {
		Collection<ETDatabaseElement> tableSuggestions = new HashSet<ETDatabaseElement>();
		Collection<ETDatabaseElement> schemaSuggestions = new HashSet<ETDatabaseElement>();
		Collection<ETDatabaseElement> catalogSuggestions = new HashSet<ETDatabaseElement>();
		Collection<ETDatabaseElement> generatedCompletions = new HashSet<ETDatabaseElement>();

		for (ETDatabaseColumnElement column: columns) {
			ETDatabaseElement parent = column.getParent();
			// This changes the parent element itself, so later users of the same parent also see
			// the alias preferred.
			parent.setUseAliasIfAvailable(true);
			tableSuggestions.add(parent);

			// An aliased parent yields only the table suggestion, unless the server accepts a
			// qualified alias.
			if ((parent.getAlias() != null) && !fUtil.acceptsQualifiedAlias()) {
				continue;
			}

			List<ETDatabaseElement> schemas = fAnalyzer.getSchemasUsingSelectClause(getCurrentCatalog(), parent.getCatalog(), parent.getSchema());

			if (!schemas.isEmpty()) {
				// Only the first match is suggested for each column's parent; the same holds for
				// catalogs below.
				schemaSuggestions.add(schemas.get(0));
			}

			List<ETDatabaseElement> catalogs = fAnalyzer.getCatalogsUsingSelectClause(getCurrentCatalog(), parent.getCatalog());

			if (!catalogs.isEmpty()) {
				catalogSuggestions.add(catalogs.get(0));
			}
		}

		generatedCompletions.addAll(tableSuggestions);
		generatedCompletions.addAll(schemaSuggestions);
		generatedCompletions.addAll(catalogSuggestions);

		// Grab identifier ONLY if token is of type IDENTIFIER
		ITokenDescriptor[] allTokens = getIdentifierTokens();
		// The last token is read before dots are filtered out, because it alone tells whether the
		// input ends with a dot.
		ITokenDescriptor lastToken = allTokens.length > 0 ? allTokens[allTokens.length - 1] : null;
		boolean endsWithDot = (lastToken != null) && isDot(lastToken);
		// After filtering, the length is the number of name parts. For example, "a.b." gives [a,
		// b] with endsWithDot true.
		ITokenDescriptor[] tokens = fUtil.filterDots(allTokens);

		IETCompletionOffsets offsets = getCompletionsBounds();
		int start, end;

		if (lastToken != null) {
			// fOffset - fOffsetInStmt is where the statement starts in the document. For example,
			// fOffset 120, fOffsetInStmt 20 and a token at 15 with length 3 give start 115 and end
			// 118. For a trailing dot of length 1, start++ makes start equal end, so the
			// replacement range is empty and sits after the dot.
			start = fOffset - fOffsetInStmt + lastToken.getStreamPosition();
			end = start + lastToken.getLength();
			if (endsWithDot) //We don't want to delete the clarifying dot if identifier has not started.
				start++;
		} else {
			start = offsets.getStartOfCompletion();
			end = offsets.getStartOfCompletion();
		}

		// This must be stored before the helpers below, because getColumns and getDatabaseElements
		// read getCompletionsBounds().
		offsets = new CompletionOffsets(
				offsets.getFirstIdentifierOffset(),
				fOffset, 	// this is where the cursor is sitting.
				start, 		// the token under the cursor.
				end);
		setCompetionsBounds(offsets);

		ObjectIdentifier sourceFilter = GenericFactory.eINSTANCE.createObjectIdentifier();
		sourceFilter.setType_(EnumObjectType.TABLE);
		// A set, so an element reached by more than one branch below is offered once.
		Collection<IETCompletionElement> workingCompletions = new HashSet<IETCompletionElement>();

		// Five or more name parts give no completions, and so do four parts ending with a dot.
		switch (tokens.length) {
		case 0: //nothing was given
			// all columns
			workingCompletions.addAll(PredictorUtil.convertColumns(columns, offsets, fUtil));
			// all tables, schemas and catalogs of those columns
			workingCompletions.addAll(PredictorUtil.convertElements(generatedCompletions, offsets, fUtil));
			workingCompletions.addAll(getAllFunctionsForNoTokens());
			break;
		case 1: //one token was given [a]
			String tok1 = getTokenText(tokens[0]);
			//If last token was not a dot, it could be a column, table, or schema.
			if(!endsWithDot) {

				/*
				 * Add matching columns and tables
				 *  this could refer to columns in tables or tables in schemas
				 *  name or prefix of a table name or a schema name
				 */
				workingCompletions.addAll(getColumns(columns, sourceFilter, tok1));
				workingCompletions.addAll(getDatabaseElements(generatedCompletions, sourceFilter, tok1));

			} else { // it is a table, schema or catalog qualifier
				/*
				 * Add matching table names specified by <tok1>.
				 * eg DB.myTable
				 */
				sourceFilter.setName(tok1); //action 1
				workingCompletions.addAll(getColumns(columns, sourceFilter, null));
				// sourceFilter is reused. Each step must clear what the previous step set, or the
				// later match would also require it.
				sourceFilter.setName(null); //action 2
				sourceFilter.setSchema(tok1);
				workingCompletions.addAll(getDatabaseElements(tableSuggestions, sourceFilter, null));
				sourceFilter.setName(null); //action 3
				sourceFilter.setSchema(null);
				sourceFilter.setCatalog(tok1);
				workingCompletions.addAll(getDatabaseElements(schemaSuggestions, sourceFilter, null));
			}

			/*
			 * Add all functions that start with <tok1> and all predefined functions that start with <tok1>.
			 */
			workingCompletions.addAll(getAllFunctionsForOneToken(tok1, endsWithDot));

			break;
		case 2: //we have a "." two tokens were given [a.b]

			// tok1 is declared in case 1, which shares the switch scope.
			tok1 = getTokenText(tokens[0]);
			String tok2 = getTokenText(tokens[1]);
			//If it does not end with a dot, that means the last token is either
			// a column name or a table name.
			if(!endsWithDot) {
				// Add matching columns in the table specified by <tok1>.
				// Add matching tables in the schema specified by <tok1>.
				// Add matching schemas in the catalog specified by <tok1>.
				// Eg a.b (show all columns, tables).
				// a will be used for db/cat or schema
				// b used to bring up table name in schema or column names in tables

				sourceFilter.setName(tok1); //actions 1,2,3
				workingCompletions.addAll(getColumns(columns, sourceFilter, tok2));
				sourceFilter.setName(null); //actions 4,5,6
				sourceFilter.setSchema(tok1);
				workingCompletions.addAll(getDatabaseElements(tableSuggestions, sourceFilter, tok2));
				// The name was already cleared above; only the schema needs resetting before the
				// catalog is set.
				sourceFilter.setSchema(null); //actions 7,8,9
				sourceFilter.setCatalog(tok1);
				workingCompletions.addAll(getDatabaseElements(schemaSuggestions, sourceFilter, tok2));


			} else {
				// Add all columns in the table <tok2> of schema <tok1>.
				// Add all table names in the schema <tok2> of catalog <tok1>.
				// ex a.b.

				sourceFilter.setName(tok2);
				sourceFilter.setSchema(tok1);
				workingCompletions.addAll(getColumns(columns, sourceFilter, null));
				sourceFilter.setName(null);
				sourceFilter.setSchema(tok2);
				sourceFilter.setCatalog(tok1);
				workingCompletions.addAll(getDatabaseElements(tableSuggestions, sourceFilter, null));
			}

			/*
			 * Add all functions that start with <tok1><tok2>
			 */
			workingCompletions.addAll(getAllFunctionsForTwoTokens(tok1, tok2, endsWithDot));

			break;
		case 3:
			//If it does not end with a dot, that means the last token is either
			// a column name or a table name.
			tok1 = getTokenText(tokens[0]);
			// tok1 and tok2 were declared in earlier cases that share the switch scope. They must
			// be assigned here before use.
			tok2 = getTokenText(tokens[1]);
			String tok3 = getTokenText(tokens[2]);
			if(!endsWithDot) {

				// Add matching columns in a.b.c: c -> column, b ->table, a ->schema
				// Add matching tables in a.b.c: c -> table, b -> schema, a -> catalog
				// Eg a.b.c

				sourceFilter.setName(tok2); //action 1
				sourceFilter.setSchema(tok1);
				workingCompletions.addAll(getColumns(columns, sourceFilter, tok3));
				sourceFilter.setName(null); //action 2
				sourceFilter.setSchema(tok2);
				sourceFilter.setCatalog(tok1);
				workingCompletions.addAll(getDatabaseElements(tableSuggestions, sourceFilter, tok3));

				/*
				 * Add all functions that match <tok1><tok2><tok3>.
				 */
				workingCompletions.addAll(getAllFunctionsForThreeTokens(tok1, tok2, tok3));

			} else {
				// Add all columns in the tok1.tok2.tok3
				sourceFilter.setName(tok3);
				sourceFilter.setSchema(tok2);
				sourceFilter.setCatalog(tok1);
				workingCompletions.addAll(getColumns(columns, sourceFilter, null));
			}

			break;
			//TODO change this to handle tablename.column.table.column
		case 4: // a.b.c.d fully qualified table
			// Four parts are read as catalog.schema.table.column.
			if(!endsWithDot) {
				tok1 = getTokenText(tokens[0]);
				tok2 = getTokenText(tokens[1]);
				tok3 = getTokenText(tokens[2]);
				String tok4 = getTokenText(tokens[3]);
				sourceFilter.setName(tok3);
				sourceFilter.setSchema(tok2);
				sourceFilter.setCatalog(tok1);
				workingCompletions.addAll(getColumns(columns, sourceFilter, tok4));
			}

			break;
		default:
			break;
		}

		return workingCompletions;
	}


	/**
	 * The qualifiers of each column reference become the table filter, and its name is looked up
	 * exactly, not as a prefix. All three filter fields are overwritten for every fragment, so
	 * nothing carries over between references.
	 */
	protected List<ETDatabaseColumnElement> transformDMLColumns(List<? extends IDMLColumn> columns) {
		List<ETDatabaseColumnElement> columnsForCompletion = new ArrayList<ETDatabaseColumnElement>();
		ObjectIdentifier sourceFilter = GenericFactory.eINSTANCE.createObjectIdentifier();
		sourceFilter.setType_(EnumObjectType.TABLE);

		for(IDMLColumn column : columns) {
			ISQLFragment[] columnNames = column.getFragments(EnumFragmentType.COLUMNNAME);
			for(final ISQLFragment columnFragment : columnNames){
				IColumnName columnDesc = (IColumnName) columnFragment;
				sourceFilter.setName(getTokenText(columnDesc.getTable()));
				sourceFilter.setSchema(getTokenText(columnDesc.getSchema()));
				sourceFilter.setCatalog(getTokenText(columnDesc.getCatalog()));
				String partialName = getTokenText(columnDesc.getName());

				columnsForCompletion.addAll(getColumns(sourceFilter, partialName,getCurrentCatalog()));
			}
		}

		return columnsForCompletion;
	}

	private List<ETDatabaseColumnElement> getColumns(ObjectIdentifier sourceFilter, String partialName, String catalog) {
		// The matcher uses the current catalog, while the table lookup uses the catalog argument.
		TableInfoMatcher matcher = TableInfoMatcher.getComplexEqualsMatcher(fUtil, getCurrentCatalog());
		List<ETDatabaseElement> tables = fAnalyzer.getTablesUsingFromClause(sourceFilter, catalog, matcher);
		List<ETDatabaseColumnElement> result= new ArrayList<ETDatabaseColumnElement>();
		List<ETDatabaseElement> uniqueTableResolutions = new ArrayList<ETDatabaseElement>();
		List<ETDatabaseElement> resolutions;
		for(ETDatabaseElement table: tables) {
			resolutions = new ArrayList<ETDatabaseElement>();
			// Unresolved tables, and tables whose resolutions were all seen before, pass an empty
			// array to the lookup engine.
			if(table.isResolved() && table.getResolutions().length > 0) {
				for(ETDatabaseElement e : table.getResolutions()) {
					// A resolution shared by several references contributes its columns only once,
					// under the first reference.
					if(!elementIsInTheList(uniqueTableResolutions, e, false)) {
						uniqueTableResolutions.add(e);
						// This overwrites the alias on the shared resolution object with that of
						// the first table that reached it.
						e.setAlias(table.getAlias());
						resolutions.add(e);
					}
				}
			}

			ETDatabaseElement[] elements = new ETDatabaseElement[resolutions.size()];
			elements = resolutions.toArray(elements);

			List<ETDatabaseColumnElement> columns = fAnalyzer.getLookupEngine().getColumns(fAnalyzer.getServerIdentifier(), elements, partialName, ETStringMatcher.EqualsMatcher.getInstance());
			result.addAll(columns);
		}
		return result;
	}

	private Collection<IETCompletionElement> getColumns(Collection<ETDatabaseColumnElement> columns,
			ObjectIdentifier sourceFilter, String prefix){
		List<ETDatabaseColumnElement> filteredColumns = new LinkedList<ETDatabaseColumnElement>();
		ETDatabaseElement filteredDBElement = new ETDatabaseElement(sourceFilter);

		for(ETDatabaseColumnElement column: columns) {
		    // The alias, when present, is what the prefix is matched against.
		    String columnName = column.getAlias() != null ? column.getAlias() : column.getName();
			ETDatabaseElement parent = column.getParent();
			TableInfoMatcher matcher = TableInfoMatcher.getEqualsMatcher(fUtil);

			if ((ETStringMatcher.StartsWithMatcher.getInstance().matches(prefix, columnName)) &&
					matcher.matches(filteredDBElement, parent)){

				filteredColumns.add(column);
			}
		}

		return PredictorUtil.convertColumns(filteredColumns, getCompletionsBounds(), Boolean.TRUE, fUtil);
	}

	private List<IETCompletionElement> getDatabaseElements(Collection<ETDatabaseElement> tables,
			ObjectIdentifier sourceFilter, String prefix){
		// A filter naming a catalog gives nothing on servers without catalogs.
		if ((sourceFilter != null) && (sourceFilter.getCatalog() != null) && !fUtil.hasCatalog()) {
			return Collections.emptyList();
		}

		List<ETDatabaseElement> filteredTables = new LinkedList<ETDatabaseElement>();
		ETDatabaseElement filteredDBElement = new ETDatabaseElement(sourceFilter);
		TableInfoMatcher matcher = TableInfoMatcher.getSpecifiedInformationMatcher(fUtil, getCurrentCatalog());

		for(ETDatabaseElement table: tables) {
		    // The alias is matched only when it is present and may be used; otherwise the table
		    // name is matched.
		    String tableName = (table.getAlias() != null) && table.canAliasBeUsed()? table.getAlias() : table.getName();
			if ((ETStringMatcher.StartsWithMatcher.getInstance().matches(prefix, tableName)) &&
					(matcher.matches(filteredDBElement, table))){

				filteredTables.add(table);
			}
		}

		return PredictorUtil.convertElements(filteredTables, getCompletionsBounds(), fUtil);
	}

	protected boolean isFragmentStartingWithDot() {
		// Only the first non-whitespace token decides. An empty or all-whitespace fragment gives
		// false.
		List<ITokenDescriptor> tokens = fFragment.getTokens();
		for (ITokenDescriptor token : tokens) {

			if(TokenUtils.isWS(token)){
				continue;
			} else{
				if(isDot(token)){
					return true;
				} else {
					return false;
				}
			}
 		}
		return false;
	}
	protected boolean isMySQL() {
		return getServerType() == EnumServerType.MYSQL;
	}

	protected boolean isInterBase () {
		return getServerType() == EnumServerType.INTERBASE;
	}
	protected boolean isFirebird() {
		return getServerType() == EnumServerType.FIREBIRD;
	}
	protected boolean isSybase() {
		return getServerType() == EnumServerType.SYBASE;
	}
	protected boolean isCursorInTheFragment(){
		// This checks the upper bound only, and it is inclusive. For example, a fragment starting
		// at 10 with length 5 contains every offset up to 15.
		return fFragment.getSQLStart()+fFragment.getSQLLength()>= fOffsetInStmt;
	}

	/**
	 * Returned value includes all preceding tokens that form a single word together with
	 * the provided token, ending with (inclusive) the provided token.
	 * It is a convenience method for extracting a single token for the cases where word breaks are very narrow.
 	 * So that for example, the sequence: <i>special.ibm.col1</i> formed by three tokens will be returned as one chain.
 	 * The given token must be contained in the provided sql fragment.
	 * @param fragment SQL fragment containing the req. token
	 * @param token token
	 * @return a token chain as described above, never empty, never null
	 */
	protected ITokenDescriptor[] getPreceedingTokens(ISQLFragment fragment, ITokenDescriptor token) {
		if (null == fragment) throw new IllegalArgumentException("SQL fragment cannot be null"); //$NON-NLS-1$
		if (null == token) throw new IllegalArgumentException("Token cannot be null"); //$NON-NLS-1$
		// A delimiter is never joined with the tokens before it.
		if (fUtil.isWordDelimiter(token)) return new ITokenDescriptor[]{token};

		List<ITokenDescriptor> tokens = fragment.getTokens();
		int index = tokens.indexOf(token);
		// The token must be one of the fragment's own tokens, as found by indexOf.
		if (index < 0) throw new IllegalStateException("Token not found in fragment"); //$NON-NLS-1$
		LinkedList<ITokenDescriptor> chain = new LinkedList<ITokenDescriptor>();
		// The iterator starts just before the token. Walking back with addFirst keeps the chain in
		// source order, and it stops at the first delimiter or at the fragment start.
		ListIterator<ITokenDescriptor> it = tokens.listIterator(index);
		while (it.hasPrevious()) {
			ITokenDescriptor tc = it.previous();
			if (fUtil.isWordDelimiter(tc)) break;
			chain.addFirst(tc);
		}
		chain.add(token);
		return chain.toArray(new ITokenDescriptor[chain.size()]);
	}

	/**
	 * If references tables exist return all the schemas that match
	 * the statement. If there are no reference tables return all
	 * the schemas from the session.
	 * @param catalog
	 * @param prefix
	 * @return list of IETCompletionElement
	 */
	public List<IETCompletionElement> getSchemasFromIdentifier(String catalog, String prefix){
		List<IETCompletionElement> schemas = new ArrayList<IETCompletionElement>();

		// Referenced tables that are all common table expressions count as none, so the session
		// schemas are offered instead.
		if(this.hasReferencedTables && !hasOnlyCommonTableExpression()) {
			schemas = getSchemasUsingFromClause(catalog, prefix);
		} else if(shouldAddFunctionsAsSuggestions() && (isNotOldSybaseVersion() ||
				FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.SELECTCLAUSE, false) != null)) {
			schemas = getSchemas(catalog, prefix);
		}

		return schemas;
	}

	/**
	 * if references tables exist return all the catalog that match the
	 * statement. If there are no reference tables return all the
	 * catalogs from the session.
	 * @param prefix
	 * @return list of IETCompletionElement
	 */
	public List<IETCompletionElement> getCatalogsFromIdentifier(String prefix){
		List<IETCompletionElement> catalog = new ArrayList<IETCompletionElement>();

		if(this.hasReferencedTables && !hasOnlyCommonTableExpression()) {
			catalog = getCatalogsUsingFromClause(prefix);
		} else if(shouldAddFunctionsAsSuggestions() && (isNotOldSybaseVersion() ||
				FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.SELECTCLAUSE, false) != null)) {
			catalog = getCatalogs(prefix);
		}

		return catalog;
	}

	private boolean hasOnlyCommonTableExpression() {
		// True for an empty list as well. Callers check hasReferencedTables first.
		boolean ret = true;
		List<ETDatabaseElement> tables = fAnalyzer.getReferencedTables(null, null);
		for(ETDatabaseElement table: tables) {
			if(!table.isCommonTableExpression()) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	public boolean isNotOldSybaseVersion() {
		boolean isNotOldSybase;
		if ( getServerType() == EnumServerType.SYBASE) {
			ServerVersion version = getServerVersion();
			// Sybase versions whose text starts with "12", plus 15.0 and 15.0.1, count as old.
			// Every other version and every other server counts as not old.
			if (version.toString().startsWith("12") || version == ServerVersion.V15_0 || version == ServerVersion.V15_0_1) { //$NON-NLS-1$
				isNotOldSybase = false;
			} else {
				isNotOldSybase = true;
			}
		}  else {
			isNotOldSybase = true;
		}
		return isNotOldSybase;
	}

	public boolean hasReferencedTables() {
		return this.hasReferencedTables;
	}

	public boolean isColumnStartingDotAllowed() {
		boolean isAllowed = fUtil.shouldStartWithDot(fFragment);

		EnumServerType serverType = getServerType();

		// SQL Server also allows a leading dot inside an INSERT INTO clause.
		if(serverType == EnumServerType.SQLSERVER){
			// On SQL Server, a leading dot is also allowed anywhere under an INSERT INTO clause,
			// whatever shouldStartWithDot returns.
			boolean isUnderInsertClause = (FragmentUtils.getAncestorFragment(fFragment, EnumFragmentType.INSERTINTOCLAUSE, false) != null);
			isAllowed = isAllowed || isUnderInsertClause;
		}

		return isAllowed;
	}
}
