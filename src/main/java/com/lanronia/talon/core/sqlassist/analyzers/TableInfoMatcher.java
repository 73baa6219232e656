package com.lanronia.talon.core.sqlassist.analyzers;

import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.sqlassist.util.ETSybaseModelUtil;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

/**
 * A table-matching strategy, used to determine if a table is similar to another.
 */
public abstract class TableInfoMatcher {
	protected final ETModelUtil modelUtil;
	protected final String currentCatalog;
	
	protected TableInfoMatcher(ETModelUtil modelUtil, String currentCatalog){
		this.modelUtil = modelUtil;
		this.currentCatalog = currentCatalog;
	}
	
	public static TableInfoMatcher getEqualsMatcher(ETModelUtil modelUtil){
		return new EqualsMatcher(modelUtil);
	}
	
	public static TableInfoMatcher getSpecifiedInformationMatcher(ETModelUtil modelUtil, String currentCatalog){
		return new SpecifiedInformationMatcher(modelUtil, currentCatalog);
	}
	
	public static TableInfoMatcher getStartsWithMatcher(ETModelUtil modelUtil){
		return new StartsWithMatcher(modelUtil);
	}
	
	public static TableInfoMatcher getComplexEqualsMatcher(ETModelUtil modelUtil, String currentCatalog){
		return new ComplexEqualsMatcher(modelUtil, currentCatalog);
	}
	
	public static TableInfoMatcher getComplexStartsWithMatcher(ETModelUtil modelUtil){
		return new ComplexStartsWithMatcher(modelUtil);
	}
	
	public static TableInfoMatcher getSpecifiedInformationMatcher4Tables(ETModelUtil modelUtil){
		return new SpecifiedInformationMatcher4Tables(modelUtil);
	}
	
	public static TableInfoMatcher getSimpleStartsWithMatcher(ETModelUtil modelUtil, String currentCatalog){
		return new SimpleStartsWithMatcher(modelUtil, currentCatalog);
	}
	
	/**
	 * Determines if the provided target table matches the reference.
	 * 
	 * @param target
	 * @param reference
	 */
	abstract public boolean matches(ETDatabaseElement target, ETDatabaseElement reference);
	
	/**
	 * Whether to compare the schemas: not done when only the second schema
	 * is a DB link schema.
	 */
	protected boolean doSchemaMatching(String targetSchema, String referenceSchema) {
		// Only a target that is not a DB link with a reference that is one returns false.
		return RemoteObjectsCacheUtil.isDBLinkSchema(targetSchema) ||
				!RemoteObjectsCacheUtil.isDBLinkSchema(referenceSchema);
	}
	
	private static final class SimpleStartsWithMatcher extends TableInfoMatcher {
		private SimpleStartsWithMatcher(ETModelUtil modelUtil, String currentCatalog){
			super(modelUtil, currentCatalog);
		}
		
		@Override
		public boolean matches(ETDatabaseElement target, ETDatabaseElement reference){
			// Exact class comparison, so subclasses of ETSybaseModelUtil do not skip the checks.
			boolean ignoreCatalogSchemaMatching = 
					(reference.isNestedTable() && modelUtil.getClass() == ETSybaseModelUtil.class);
			//skip catalog and schema checks for nested tables in the Sybase model
			if(! ignoreCatalogSchemaMatching){
				//a target catalog differing from both the current and the reference catalog
				boolean skipMatchNames = 
						target.getCatalog() != null &&
						currentCatalog != null &&
						!target.getCatalog().equalsIgnoreCase(currentCatalog) &&
						!target.getCatalog().equalsIgnoreCase(reference.getCatalog());
				
				//schemas are not compared when only the reference schema is a DB link
				if(!skipMatchNames){
					// A null target schema never rejects. A null reference schema rejects any
					// non-null target schema unless doSchemaMatching skips the comparison.
					skipMatchNames = target.getSchema() != null &&
						doSchemaMatching(target.getSchema(), reference.getSchema()) &&
						!target.getSchema().equalsIgnoreCase(reference.getSchema());
				}
				
				if(skipMatchNames){
					//catalog or schema mismatch
					return false;
				}
			}
			
			String tableToMatch;
			if(reference.getAlias() != null){
				tableToMatch = reference.getAlias();
			}else{
				tableToMatch = reference.getName();
			}
			// The alias wins over the table name, so an aliased table is only found through its
			// alias.
			return startsWithIgnoreCase(target.getName(), tableToMatch);
		}
		
		private boolean startsWithIgnoreCase(String candidate, String token) {
			if(null == candidate) {
				return true;
			}
			if(null == token) {
				return false;
			}
			// The target name is treated as a typed prefix of the reference. For example, target
			// "emp" matches reference "EMPLOYEES", but not the other way round. A null target name
			// matches everything.
			return token.toUpperCase().startsWith(candidate.toUpperCase());
		}
	}
	
	private static final class SpecifiedInformationMatcher4Tables extends TableInfoMatcher {
		private SpecifiedInformationMatcher4Tables(ETModelUtil modelUtil){
			super(modelUtil, null);
		}
		@Override
		public boolean matches(ETDatabaseElement target, ETDatabaseElement reference){
			// A nested target can only match a nested reference, and two nested tables are
			// compared by alias alone.
			if(target.isNestedTable() && !reference.isNestedTable()){
				return false;
			}
			
			if(target.isNestedTable() && reference.isNestedTable()){
				return nullIgnorantMatch(target.getAlias(), reference.getAlias());
			}
			
			// Each resolution is tried recursively. If none matches, the nested reference itself
			// is still compared by alias or name below.
			if(reference.isNestedTable() && reference.getResolutions() != null &&
					reference.getResolutions().length > 0){
				for (ETDatabaseElement res : reference.getResolutions()) {
					//match against each resolution of the nested table
					if(matches(target, res)){
						return true;
					}
				}
			}
			
			//a real reference or table
			if(reference.getAlias() != null){
				// With a reference alias, the target's alias is preferred; otherwise the target
				// name must equal the alias.
				if(target.getAlias() != null){
					if(!nullIgnorantMatch(target.getAlias(), reference.getAlias())){
						return false;
					}
				}else{
					if(!nullIgnorantMatch(target.getName(), reference.getAlias())){
						return false;
					}
				}
			}else{
				//... no alias
				if(!nullIgnorantMatch(target.getName(), reference.getName())){
					return false;
				}
			}
			//if the name matched, we compare catalog and schema if specified
			
			return (nullIgnorantMatch(target.getCatalog(), reference.getCatalog())) &&
					(!doSchemaMatching(target.getSchema(), reference.getSchema()) ||
							nullIgnorantMatch(target.getSchema(), reference.getSchema()));
		}
		
		/**
		 * Matches if either string is null, otherwise compares ignoring case.
		 */
		private boolean nullIgnorantMatch(String t1, String t2){
			// For example, (null, "X") and ("emp", "EMP") both match. A missing part on either
			// side never rejects.
			return t1 == null || t2 == null || t1.equalsIgnoreCase(t2);
		}
	}
	
	private static final class ComplexStartsWithMatcher extends TableInfoMatcher {

		private ComplexStartsWithMatcher(ETModelUtil modelUtil){
			super(modelUtil, null);
		}
		@Override
		public boolean matches(ETDatabaseElement target,
				ETDatabaseElement reference){
			
			// Delegates to StartsWithMatcher, so the catalog, schema and qualified-alias rules
			// there also apply here.
			TableInfoMatcher simpleMatcher = 
				TableInfoMatcher.getStartsWithMatcher(modelUtil);
			
			if(reference.isNestedTable()){
				return SQLAssistUtils.stringStartsWithIgnoreCase(target.getName(), reference.getAlias()) &&
					simpleMatcher.matches(target, reference);
			}else if(reference.isCommonTableExpression()){
				String referenceName;
				if(null != reference.getAlias()){
					referenceName = reference.getAlias();
				}else{
					referenceName = reference.getName();
				}
				boolean ret = SQLAssistUtils.stringStartsWithIgnoreCase(target.getName(), referenceName);
				//we check again if the schemas are equal, but only if the target had it defined
				if(ret){
					// For common table expressions the catalog is never compared, and the schema
					// only when the target names one.
					if(target.getSchema() != null && doSchemaMatching(target.getSchema(), reference.getSchema())){
						return (target.getSchema().equalsIgnoreCase(reference.getSchema()));
					}else{
						return true;
					}
				}else{
					return false;
				}
			}else{
				if(simpleMatcher.matches(target, reference)){
					return true;
				}
				
				// The loop relies on getResolutions() being non-null whenever isResolved() is
				// true.
				if(reference.isResolved()){
					for (ETDatabaseElement res : reference.getResolutions()) {
						if(simpleMatcher.matches(target, res)){
							return true;
						}
					}
				}
			}
			return false;			
		}
	}
	
	private static final class ComplexEqualsMatcher extends TableInfoMatcher {

		private ComplexEqualsMatcher(ETModelUtil modelUtil, String currentCatalog){
			super(modelUtil, currentCatalog);
		}
		@Override
		public boolean matches(ETDatabaseElement target,
				ETDatabaseElement reference){
			
			TableInfoMatcher simpleMatcher = 
				TableInfoMatcher.getSpecifiedInformationMatcher(modelUtil, currentCatalog);
			
			if(reference.isNestedTable()){
				boolean match = SQLAssistUtils.stringEqualsIgnoreCase(target.getName(), reference.getAlias());
				// A resolved reference with an empty resolution array takes the else branch, like
				// an unresolved one.
				if(reference.isResolved() && reference.getResolutions().length > 0){
					for (ETDatabaseElement res : reference.getResolutions()) {
						// The resolution is modified in place, so its alias is put back on both
						// paths before the next iteration or return.
						String prevAlias = res.getAlias();
						if(match){
							/*the nested table is resolved, so we need to rename the alias
							 * in order to eliminate nested table catalog/schema complications.
							 */
							res.setAlias(reference.getAlias());
						}
						if(simpleMatcher.matches(target, res)){
							res.setAlias(prevAlias);
							// Returns the name match, not the resolution match. A target whose
							// name differs from the nested alias yields false as soon as any
							// resolution matches.
							return match;
						}else{
							res.setAlias(prevAlias);
						}						
					}
				}else{
					return simpleMatcher.matches(target, reference) && match;
				}
			}else if(reference.isCommonTableExpression()){
				String referenceName;
				if(null != reference.getAlias()){
					referenceName = reference.getAlias();
				}else{
					referenceName = reference.getName();
				}
				boolean ret = SQLAssistUtils.stringEqualsIgnoreCase(target.getName(), referenceName);
				//we check again if the schemas are equal, but only if the target had it defined
				if(ret){
					if(target.getSchema() != null && doSchemaMatching(target.getSchema(), reference.getSchema())){
						return target.getSchema().equalsIgnoreCase(reference.getSchema());
					}else{
						return true;
					}
				}else{
					return false;
				}
			}else{
				if(simpleMatcher.matches(target, reference)){
					return true;
				}
				
				if(reference.isResolved()){
					for (ETDatabaseElement res : reference.getResolutions()) {
						if(simpleMatcher.matches(target, res)){
							return true;
						}
					}
				}
			}
			return false;			
		}
	}
	
	private static final class SpecifiedInformationMatcher extends TableInfoMatcher {
		private SpecifiedInformationMatcher(ETModelUtil modelUtil, String currentCatalog){
			super(modelUtil, currentCatalog);
		}
		@Override
		public boolean matches(ETDatabaseElement target, ETDatabaseElement reference){
			boolean ignoreCrossDBCatalog = (reference.isNestedTable() && modelUtil.getClass() == ETSybaseModelUtil.class);
			
			if(reference.getAlias() != null){
				// Applies only with a known current catalog. A qualified target for an aliased
				// reference is rejected unless its catalog equals the current one and it has no
				// schema. For example, with current catalog "db1", target db1..e passes, while
				// db1.dbo.e or db2..e fails.
				if((null != currentCatalog) && (!modelUtil.acceptsQualifiedAlias())){
					//the model does not accept a qualified target for an aliased reference
					if(!ignoreCrossDBCatalog &&
							((null != target.getCatalog() && !target.getCatalog().equalsIgnoreCase(currentCatalog)) ||
									(null != target.getSchema()))){
						return false;
					}
				}
				if(!nullIgnorantMatch(target.getName(), reference.getAlias())){
					return false;
				}
			}else{
				if(!nullIgnorantMatch(target.getName(), reference.getName())){
					return false;
				}
			}

			return (nullIgnorantMatch(target.getCatalog(), reference.getCatalog())) &&
					(!doSchemaMatching(target.getSchema(), reference.getSchema()) ||
							nullIgnorantMatch(target.getSchema(), reference.getSchema()));
		}
		
		/**
		 * Matches if either string is null, otherwise compares ignoring case.
		 */
		private boolean nullIgnorantMatch(String t1, String t2){
			return t1 == null || t2 == null || t1.equalsIgnoreCase(t2);
		}
	}
	
	private static final class StartsWithMatcher extends TableInfoMatcher {
		private StartsWithMatcher(ETModelUtil modelUtil){
			super(modelUtil, null);
		}
		@Override
		public boolean matches(ETDatabaseElement target, ETDatabaseElement reference){
			boolean ignoreCrossDBCatalog = reference.isNestedTable() && modelUtil.getClass() == ETSybaseModelUtil.class;
			//skip catalog and schema checks for nested tables in the Sybase model
			if(! ignoreCrossDBCatalog){
				//wholly qualified table names are compared for catalog and schema
				if(target.getCatalog() != null && !target.getCatalog().equalsIgnoreCase(reference.getCatalog())){
					return false;
				}
				//schemas are not compared when only the reference schema is a DB link
				if(target.getSchema() != null &&
						doSchemaMatching(target.getSchema(), reference.getSchema()) &&
							!target.getSchema().equalsIgnoreCase(reference.getSchema())){
					return false;
				}
			}
			
			String tableToMatch;
			if(reference.getAlias() != null){
				// When the model disallows qualified aliases, any catalog or schema on the target
				// excludes it from alias matching.
				if(!ignoreCrossDBCatalog && !modelUtil.acceptsQualifiedAlias()){
					if(target.getCatalog() != null || target.getSchema() != null){
						//the model does not accept a qualified target for an alias
						return false;
					}
				}
				tableToMatch = reference.getAlias();
			}else{
				tableToMatch = reference.getName();
			}
			return startsWithIgnoreCase(target.getName(), tableToMatch);
		}
		
		private boolean startsWithIgnoreCase(String candidate, String token) {
			if(null == candidate) {
				return true;
			}
			if(null == token) {
				return false;
			}
			return token.toUpperCase().startsWith(candidate.toUpperCase());
		}
	}
	
	private static final class EqualsMatcher extends TableInfoMatcher {
		private EqualsMatcher(ETModelUtil modelUtil){
			super(modelUtil, null);
		}
		@Override
		public boolean matches(ETDatabaseElement target, ETDatabaseElement reference){
			
			if(target.getName() != null){
				if(reference.getAlias() != null){
					if(reference.getAlias().equalsIgnoreCase(target.getName())){
						// Even on an exact alias hit, catalog and schema are still checked by
						// StartsWithMatcher. Its prefix test then passes because the names are
						// equal.
						return getStartsWithMatcher(modelUtil).matches(target, reference);
					}
					//table alias were specified, table name is ignored
					return false;
				}else{
					//alias not specified - check table name
					if(isNotTheSame(target.getName(), reference.getName())){
						return false;
					}
					//table name is the same - we continue and check schema and catalog
				}
			}
			
			// Only reached without a reference alias, or when the target has no name. A null
			// target name leaves just the schema and catalog to decide.
			if(doSchemaMatching(target.getSchema(), reference.getSchema())){
				if(isNotTheSame(target.getSchema(), reference.getSchema())){
					return false;
				}
			}
			
			if(isNotTheSame(target.getCatalog(), reference.getCatalog())){
				return false;
			}
			return true;
		}
		
		/**
		 * Returns true if t1 is not null and t2 is null or differs from t1
		 */
		private boolean isNotTheSame(String t1, String t2){
			// Case-sensitive, unlike the name checks above. A target part with a null reference
			// part counts as different: target schema "dbo" against a null reference schema is
			// rejected.
			return (t1 != null && (t2 == null || !t1.equals(t2)));
		}
	}
}
