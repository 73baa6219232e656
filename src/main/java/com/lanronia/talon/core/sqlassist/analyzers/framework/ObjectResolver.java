/*
 * Resolves parsed table references (ETDatabaseElement) to database tables through an
 * IETLookupEngine, writing the matches back onto each element as its resolutions and marking it
 * resolved. resolveToDatabaseElement is the entry point: for each pending element it builds a
 * clone, fills in the default catalog, then passes it to doResolveToDatabaseElement and
 * resolveToArray, which query the engine and may walk the schema path. Nested tables are flattened
 * through their analyzers' referenced tables first, and common table expressions are resolved by
 * the static resolveCte from their own FROM clause. The catalog given to the constructor and the
 * path from setSchemaPath are shared state read by every lookup, so setSchemaPath must be called
 * before resolving for the path to take effect.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Resolves unresolved and unresolvable ETDatabaseElements using the lookup engine.
 */
public class ObjectResolver {

	/**
	 * Shared zero-length result assigned whenever nothing matches, so no new array is built for
	 * each element without matches.
	 */
	public static final ETDatabaseElement[] EMPTY_DATABASE_ELEMENTS = new ETDatabaseElement[0];
	private IETLookupEngine engine;
	private ServerIdentifier serverIdentifier;
	/**
	 * Default catalog filled into references that name none; setClonedElementInfo rewrites a blank
	 * value to null in this field, so it stays null for the rest of this resolver's life.
	 */
	private String currentCatalog;
	/**
	 * Ordered schemas tried one at a time for references without a schema; null or empty means the
	 * engine is queried once with the schema left unset.
	 */
	private String[] schemaPath;
	
	/**
	 * A null engine makes both resolveToDatabaseElement overloads return without changing any
	 * element.
	 */
	public ObjectResolver(IETLookupEngine engine, ServerIdentifier serverIdentifier, String currentCatalog) {
		this.engine = engine;
		this.serverIdentifier = serverIdentifier;
		this.currentCatalog = currentCatalog;
	}

	public void setSchemaPath(String[] schemaPath) {
		this.schemaPath = schemaPath;
	}

	/**
	 * Wraps the array in a fixed-size list view and hands it to the collection overload, so the
	 * caller's elements are updated in place.
	 */
	public void resolveToDatabaseElement(ETDatabaseElement[] elements) {
		if (null == elements || null == this.engine) {
			return;
		}
		resolveToDatabaseElement(Arrays.asList(elements));
	}

	public void resolveToDatabaseElement(Collection<ETDatabaseElement> elements) {
		if (null == elements || null == this.engine) {
			return;
		}

		for (ETDatabaseElement elem : elements) {
			if (elem.isResolved()) { // let's use resolved elements as they are
				continue;
			}
			// skip anything unresolvable
			if (elem.getAlias() != null && elem.getName() == null && !elem.isNestedTable()) {
				elem.setResolved(true);
				elem.setResolutions(EMPTY_DATABASE_ELEMENTS);
				continue;
			}
			
			if (elem.isCommonTableExpression()) {
				resolveCte(elem, this.currentCatalog);
				continue;
			}

			// Catalog and schema defaults are set on the copy during lookup, while only the
			// resolved flag and the results are written back to elem.
			ETDatabaseElement clone = (ETDatabaseElement) elem.clone();
			setClonedElementInfo(clone);

			// A nested table is flattened into its leaf tables, each leaf is resolved separately
			// and all their matches are concatenated as elem's resolutions; for example, leaves t1
			// and t2 with 1 and 2 matches give 3 resolutions. If no leaf is found, elem keeps
			// empty resolutions and its resolved flag is not set here.
			if (clone.isNestedTable()) {
				List<ETDatabaseElement> resolvedclonedNestedElementsList = new ArrayList<ETDatabaseElement>();
				List<ETDatabaseElement> clonedNestedElementsList = new ArrayList<ETDatabaseElement>();
				recursivelyAddNestedElements(clone, clonedNestedElementsList);
				elem.setResolutions(EMPTY_DATABASE_ELEMENTS);
				for (ETDatabaseElement nestedElem : clonedNestedElementsList) {
					doResolveToDatabaseElement(nestedElem);
					resolvedclonedNestedElementsList.addAll(Arrays.asList(nestedElem.getResolutions()));
					elem.setResolved(true);
				}
				elem.setResolutions(resolvedclonedNestedElementsList
						.toArray(new ETDatabaseElement[resolvedclonedNestedElementsList.size()]));
			} else { // regular table
				doResolveToDatabaseElement(clone);
				elem.setResolved(true);
				elem.setResolutions(clone.getResolutions());
			}
		}

	}

	/**
	 * Gives a catalog-less clone the resolver's current catalog, first turning a blank current
	 * catalog such as "  " into null so the clone gets null rather than whitespace.
	 */
	private void setClonedElementInfo(ETDatabaseElement clone) {
		// take into account default catalog while resolving
		if (clone.getCatalog() == null) {
			if (StringUtils.isBlank(this.currentCatalog)) {
				this.currentCatalog = null;
			}
			clone.setCatalog(this.currentCatalog);
		}

		// take into account current catalog while resolving
		if (this.currentCatalog != null && clone.getCatalog() == null) {
			clone.setCatalog(this.currentCatalog);
		}
	}

	/**
	 * Resolves a common table expression to the tables its own analyzer finds in its FROM clause,
	 * matched with a starts-with table matcher built for that analyzer's server type and version;
	 * without an analyzer the CTE gets no matches. Both paths mark it resolved.
	 */
	public static void resolveCte(ETDatabaseElement cte, String currentCatalog) {
		DMLStatementAnalyzer analyzer = (DMLStatementAnalyzer) cte.getAnalyzer();
		if (analyzer != null) {
			TableInfoMatcher matcher = TableInfoMatcher.getComplexStartsWithMatcher(ETModelUtil.getInstance(
					analyzer.getServerType(), analyzer.getServerVersion()));
			List<ETDatabaseElement> list = analyzer.getTablesUsingFromClause(GenericFactory.eINSTANCE
					.createObjectIdentifier(EnumObjectType.TABLE), currentCatalog, matcher);
			cte.setResolutions(list.toArray(new ETDatabaseElement[list.size()]));
		} else {
			cte.setResolutions(new ETDatabaseElement[0]);
		}
		cte.setResolved(true);
	}

	/**
	 * Collects the non-nested tables reachable from a nested table by asking its analyzer for
	 * referenced tables with no pattern and no matcher. Nested entries are cloned and descended
	 * into; leaf entries are cloned, given the default catalog and appended in the order they are
	 * met.
	 */
	private void recursivelyAddNestedElements(ETDatabaseElement clonedElement,
			List<ETDatabaseElement> clonedNestedElementsList) {
		if (!clonedElement.isNestedTable()) {
			return;
		}
		SQLStatementAnalyzer parentAnalyzer = (SQLStatementAnalyzer) clonedElement.getAnalyzer();
		List<ETDatabaseElement> nestedElemList = parentAnalyzer.getReferencedTables(null, null);
		if (nestedElemList == null) {
			return;
		}
		for (ETDatabaseElement elem : nestedElemList) {
			if (elem.isNestedTable()) {
				ETDatabaseElement clone = (ETDatabaseElement) elem.clone();
				recursivelyAddNestedElements(clone, clonedNestedElementsList);
			} else {
				ETDatabaseElement clone = (ETDatabaseElement) elem.clone();
				setClonedElementInfo(clone);
				clonedNestedElementsList.add(clone);
			}
		}
	}

	/**
	 * Applies the current catalog if still missing, then stores the engine matches on the element,
	 * with an empty result replaced by the shared EMPTY_DATABASE_ELEMENTS.
	 */
	private void doResolveToDatabaseElement(ETDatabaseElement nestedElem) {
		// take into account current catalog while resolving
		if (this.currentCatalog != null && nestedElem.getCatalog() == null) {
			nestedElem.setCatalog(this.currentCatalog);
		}
		ETDatabaseElement[] resolutions = resolveToArray(nestedElem);
		if (0 == resolutions.length) {
			nestedElem.setResolutions(EMPTY_DATABASE_ELEMENTS);
		} else {
			nestedElem.setResolutions(resolutions);
		}
	}

	private ETDatabaseElement[] resolveToArray(ETDatabaseElement elem) {
		ETDatabaseElement[] pattern = new ETDatabaseElement[] { elem };
		List<ETDatabaseElement> resolutions = null;
		// With no schema on the reference and a non-empty path, each schema from
		// SQLAssistUtils.getUniqueSchemaPath is tried in order and the first non-empty result
		// wins. pattern[0] is elem itself, so setSchema changes the element being resolved, and
		// when nothing matches it keeps the last schema tried. Example: path [S1, S2] with the
		// table only in S2 queries S1, gets nothing, then queries S2 and stops.
		if (elem.getSchema() == null && this.schemaPath != null && this.schemaPath.length > 0) {
			// try each schema of the path until one yields tables
			Iterator<?> iterator = SQLAssistUtils.getUniqueSchemaPath(this.schemaPath).iterator();
			while (iterator.hasNext()) {
				String schema = (String) iterator.next();
				pattern[0].setSchema(schema);
				resolutions = this.engine.getTables(this.serverIdentifier, pattern);
				if (!resolutions.isEmpty()) {
					if (elem.hasCatalogDelimiters() || elem.hasSchemaDelimiters() || elem.hasTableOrAliasDelimiters()) {
						for (ETDatabaseElement e : resolutions) {
							e.setHasCatalogDelimiters(elem.hasCatalogDelimiters());
							e.setHasSchemaDelimiters(elem.hasSchemaDelimiters());
							e.setHasTableOrAliasDelimiters(elem.hasTableOrAliasDelimiters());
						}
					}
					break;
				}
			}
		} else {
			resolutions = this.engine.getTables(this.serverIdentifier, pattern);
		}

		// Null here when the engine returned null or the schema path gave nothing to iterate.
		if (null == resolutions) {
			return EMPTY_DATABASE_ELEMENTS;
		}

		// Copies the reference's alias and quoting flags onto every match, so the resolutions
		// carry the way the reference was written.
		boolean hasDelimiters = elem.hasCatalogDelimiters() || elem.hasSchemaDelimiters()
				|| elem.hasTableOrAliasDelimiters();
		if (elem.getAlias() != null || hasDelimiters) {
			for (ETDatabaseElement table : resolutions) {
				if (elem.getAlias() != null) {
					table.setAlias(elem.getAlias());
				}
				if (hasDelimiters) {
					table.setHasCatalogDelimiters(elem.hasCatalogDelimiters());
					table.setHasSchemaDelimiters(elem.hasSchemaDelimiters());
					table.setHasTableOrAliasDelimiters(elem.hasTableOrAliasDelimiters());
				}
			}
		}

		return resolutions.toArray(new ETDatabaseElement[resolutions.size()]);
	}

	/**
	 * Exception thrown when a name cannot be resolved to exactly one database element.
	 */
	public static class AmbiguousTableResolutionException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		private static final String DEFAULT_MESSAGE = "Cannot resolve to exactly one database element";

		/**
		 * The element whose lookup gave more than one candidate, and those candidates; both are
		 * stored as given.
		 */
		private ETDatabaseElement resolutionPattern;
		private ETDatabaseElement[] resolutions;

		/**
		 * @param message
		 *            the error message.
		 * @param resolutionPattern
		 *            the element that was resolved.
		 * @param resolutions
		 *            the candidate resolutions.
		 */
		public AmbiguousTableResolutionException(String message, ETDatabaseElement resolutionPattern,
				ETDatabaseElement[] resolutions) {
			super(message);
			this.resolutionPattern = resolutionPattern;
			this.resolutions = resolutions;
		}

		public AmbiguousTableResolutionException(ETDatabaseElement resolutionPattern, ETDatabaseElement[] resolutions) {
			super(DEFAULT_MESSAGE);
			this.resolutionPattern = resolutionPattern;
			this.resolutions = resolutions;
		}

		public ETDatabaseElement getResolutionPattern() {
			return this.resolutionPattern;
		}

		public ETDatabaseElement[] getResolutions() {
			return this.resolutions;
		}
	}
}
