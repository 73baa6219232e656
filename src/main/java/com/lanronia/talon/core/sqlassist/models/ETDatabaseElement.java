package com.lanronia.talon.core.sqlassist.models;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.sql.model.commands.ifaces.dml.IColumnName;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.talon.core.sqlassist.analyzers.ISQLStatementAnalyzer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An implementation of the IETDatabaseObject interface that is used to maintain a model of the
 * symbol table for the database objects used in a SQL statement.
 * Instances of this class are passed to using the ETSimpleCompletion db object class for use
 * in completion string.
 */
public class ETDatabaseElement implements Cloneable, IETDatabaseObject {
	
	/**
	 * Identity fields are compared by equals. Any of them may be null; an element with no name,
	 * schema or catalog counts as empty.
	 */
	private String catalog;
	private String schema;
	private String name;
	private String alias;
	private String specific;
	private String version;
	private EnumObjectType elementType;
	
	/**
	 * The parent table or object. Used by columns.
	 */
	private ETDatabaseElement parent;
	
	
	/**
	 * Stays false unless set, so getSmartName prefers the name over the alias while a name exists.
	 */
	private boolean useAliasIfAvailable;
	private boolean hasTableOrAliasDelimiters;
	private boolean hasSchemaDelimiters;
	private boolean hasCatalogDelimiters;
	private boolean resolved;
	/**
	 * Replaced as a whole by setResolutions; clone gives the copy its own array over the same
	 * elements.
	 */
	private ETDatabaseElement[] resolutions;
	
	// flag to keep track if the column set for this object has been calculated
	private boolean isStarColumns = true;
		
	// is this table a nested table with a lateral view expression
	private boolean isNestedTable;
	
	// is this table a common table expression (with t as select...)
	private boolean isCommonTableExpression;
	
	// is this table a derived table expression (select * from (select..))
	private boolean isDerivedTableExpression;
	
	// the analyzer used for this table object
	private ISQLStatementAnalyzer analyzer;
	
	// a select column representation of a nested table
	private ISelectColumn[] columns;
	
	// a column name representation of a common table expression (with partc as ...)
	private IColumnName[] columnNames;
	
	/**
	 * Null until the first addChild or setChildren call.
	 */
	private List<ETDatabaseColumnElement> children;
	
	public ETDatabaseElement(){
	
	}
	
	/**
	 * A constructor to turn an instance of ObjectIdentifier to ETDatabaseElement
	 * 
	 * @param identifier the instance of ObjectIdentifier
	 */
	public ETDatabaseElement(ObjectIdentifier identifier) {
		// A null identifier leaves every field at its default, so the element reports isEmpty() as
		// true.
		if(identifier == null) return;
		useAliasIfAvailable = false;
		name = identifier.getName();
		schema = identifier.getSchema();
		catalog = identifier.getCatalog();
		specific = identifier.getSpecific();
		version=identifier.getVersion();
		// the shared generic model (db objects) uses enum types rather than strings
		elementType = identifier.getType();
	}
	
	public ObjectIdentifier buildObjectIdentifier() {
		ObjectIdentifier identifier = GenericFactory.eINSTANCE.createObjectIdentifier();
		identifier.setName(name);
		identifier.setSchema(schema);
		identifier.setCatalog(catalog);
		identifier.setSpecific(specific);
		identifier.setVersion(version);
		if(elementType != null) {
			// The type is looked up again by its name; with a null type this method never sets a
			// type on the identifier.
			identifier.setType(EnumObjectType.get(elementType.getName()));
		}
		return identifier;
	}

	/**
	 * Copies the identity fields and flags. Parent and analyzer are shared with the copy, not
	 * copied.
	 */
	public Object clone() {
		ETDatabaseElement clone = new ETDatabaseElement();
		clone.name = this.name;
		clone.catalog = this.catalog;
		clone.schema = this.schema;
		clone.alias = this.alias;
		clone.specific = this.specific;
		clone.version = this.version;
		clone.elementType = this.elementType;
		clone.isNestedTable = this.isNestedTable;
		clone.isCommonTableExpression = this.isCommonTableExpression;
		clone.isDerivedTableExpression = this.isDerivedTableExpression;
		clone.resolved = this.resolved;
		clone.isStarColumns = this.isStarColumns;
		clone.hasCatalogDelimiters = this.hasCatalogDelimiters;
		clone.hasSchemaDelimiters = this.hasSchemaDelimiters;
		clone.hasTableOrAliasDelimiters = this.hasTableOrAliasDelimiters;
		clone.useAliasIfAvailable = this.useAliasIfAvailable;
		clone.parent = this.parent;
		clone.analyzer = this.analyzer;
		
		// Each array is copied so that replacing an entry in the clone leaves this element
		// unchanged; the entries themselves are shared.
		if(null != this.resolutions) {
			clone.resolutions = new ETDatabaseElement[this.resolutions.length];
			System.arraycopy(this.resolutions, 0, clone.resolutions, 0, this.resolutions.length);
		}
		if(null != this.columns) {
			clone.columns = new ISelectColumn[this.columns.length];
			System.arraycopy(this.columns, 0, clone.columns, 0, this.columns.length);
		}
		if(null != this.columnNames) {
			clone.columnNames = new IColumnName[this.columnNames.length];
			System.arraycopy(this.columnNames, 0, clone.columnNames, 0, this.columnNames.length);
		}
		return clone;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public boolean canAliasBeUsed() {
		// The alias is used when it is preferred, or when there is no name at all. Example: name
		// null, alias "t", flag false gives true. A null alias always gives false.
		return (useAliasIfAvailable || name == null) && alias != null;
	}
	
	/**
	 * Returns the name of the alias if aliases are allowed and one is present,
	 * otherwise returns the table name. Note: this can and will return null if
	 * the name is null.
	 * @return the appropriate name to use in an SQL statement for this element
	 */
	public String getSmartName() {
		return (canAliasBeUsed()) ? alias : name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSchema() {
		return schema;
	}

	
	public void setSchema(String schema) {
		this.schema = schema;
	}
	
	public String getSpecific() {
		return specific;
	}

	public void setSpecific(String specific) {
		this.specific = specific;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public ETDatabaseElement getParent() {
		return parent;
	}
	public void setParent(ETDatabaseElement parent) {
		this.parent = parent;
	}
	@Override
	public EnumObjectType getType() {
		return elementType;
	}
	public void setType(EnumObjectType elementType) {
		this.elementType = elementType;
	}
	
	public void setElementType(String type) { this.elementType = EnumObjectType.get(type); }
	
	@Override
	public void setUseAliasIfAvailable(boolean useAliasIfAvailable) {
		this.useAliasIfAvailable = useAliasIfAvailable;
	}	
	
	/**
	 * Sets a list of possible resolutions for this element
	 * 
	 * @param resolutions the possible resolutions
	 */
	public void setResolutions(ETDatabaseElement[] resolutions) {
		this.resolutions = resolutions;
	}
	
	public ETDatabaseElement[] getResolutions() { return resolutions; }
	
	/**
	 * true if this element is resolved. Only meaningful for column references
	 * @return true if this element has been pushed to a table or other object
	 */
	public boolean isResolved() { return resolved; }
	public void setResolved(boolean resolved) { this.resolved = resolved; }
	
	/**
	 * Should mention if the table reference represents a table in a lateral view
	 * expression, which is a nested table
	 * 
	 * @param isNestedTable true if this is a nested table
	 */
	public void setIsNestedTable(boolean isNestedTable) {
		this.isNestedTable = isNestedTable;
	}
	
	/**
	 * True if this table reference represents a table in a lateral view expression
	 */
	public boolean isNestedTable() { return isNestedTable; }
	
	public void setIsCommonTableExpression(boolean isCTE) {
		this.isCommonTableExpression = isCTE;
	}
	
	public boolean isCommonTableExpression() { return isCommonTableExpression; }
	
	public void setIsDerivedTableExpression(boolean isDTE) {
		this.isDerivedTableExpression = isDTE;
	}
	
	public boolean isDerivedTableExpression() {
		return isDerivedTableExpression;
	}
	
	/**
	 * Ignored unless the element is already marked as a common table expression, so
	 * setIsCommonTableExpression(true) must come first.
	 */
	public void setCommonTableExpressionColumns(IColumnName[] columns) {
		if(isCommonTableExpression()) {
			this.columnNames = columns;
		}
	}
	
	public IColumnName[] getCommonTableExpressionColumns() { return columnNames; }

	public void setAnalyzer(ISQLStatementAnalyzer analyzer) {
		this.analyzer = analyzer;
	}
	
	public ISQLStatementAnalyzer getAnalyzer() { return analyzer; }
	
	/**
	 * True if this element represents 'table.*'
	 */
	public boolean isStarColumns() { return isStarColumns; }

	/**
	 * Set whether this element represents 'table.*'
	 * 
	 * @param isStarColumns true if this element represents 'table.*'
	 */
	public void setStarColumns(boolean isStarColumns) {
		this.isStarColumns = isStarColumns;
	}
	
	/**
	 * Option to set the column representation of a nested table.
	 * 
	 * @param columns the select columns of the nested table
	 */
	public void setNestedSelectColumns(ISelectColumn[] columns) {
		// Ignored unless the element is already marked nested, so setIsNestedTable(true) must come
		// first.
		if(isNestedTable()) {
			this.columns = columns;
		}
	}
	
	/**
	 * Get a select column representation of a nested table. Returns
	 * null if not a nested table.
	 * 
	 * @return the select column representation of the nested table (if it is one)
	 */
	public ISelectColumn[] getNestedSelectColumns() {
		return columns;
	}
	
	
	public String toString() {
		if(isNestedTable())
			return MessageFormat.format("Nested Table reference: Name: {0} Alias: {1} Schema: {2} " +
					"Catalog: {3} ", name, alias, schema, catalog);
		return MessageFormat.format("Name: {0} Alias: {1} Schema: {2} Catalog: {3}", name, alias, schema, catalog);
	}
	
	
	/**
	 * Null type, schema or catalog on this element match anything, and so does a null name on the
	 * identifier. Matching is case-sensitive. Example: schema null matches an identifier in any
	 * schema.
	 */
	public boolean isSame(ObjectIdentifier identifier){
		if(identifier.getName() != null && ! identifier.getName().equals(name)) return false;
		if(elementType != null && elementType != identifier.getType()) return false;
		if(schema != null && ! schema.equals(identifier.getSchema()))return false;
		if(catalog != null && ! catalog.equals(identifier.getCatalog())) return false;
		return true;
	}
	
	public Object getModel(){
		return this;
	}
	
	public void setModel(Object model){
		
	}
	
	/**
	 * Hashes alias, catalog, type, name and schema only, the names ignoring case as equals compares
	 * them. Parent, flags and arrays do not take part.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alias == null) ? 0 : alias.toUpperCase(Locale.ROOT).hashCode());
		result = prime * result + ((catalog == null) ? 0 : catalog.toUpperCase(Locale.ROOT).hashCode());
		result = prime * result + ((elementType == null) ? 0 : elementType.hashCode());
		result = prime * result + ((name == null) ? 0 : name.toUpperCase(Locale.ROOT).hashCode());
		result = prime * result + ((schema == null) ? 0 : schema.toUpperCase(Locale.ROOT).hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ETDatabaseElement other = (ETDatabaseElement) obj;
		// Types must match, except when this element's schema is a DB-link schema; then a type
		// difference is ignored.
		if(other.getType() != this.elementType && !RemoteObjectsCacheUtil.isDBLinkSchema(getSchema()))
			return false;
		// Alias, catalog and schema compare ignoring case, and null matches only null.
		if (alias == null) {
			if (other.alias != null)
				return false;
		} else if (!alias.equalsIgnoreCase(other.alias))
			return false;
		if (catalog == null) {
			if (other.catalog != null)
				return false;
		} else if (!catalog.equalsIgnoreCase(other.catalog))
			return false;
		if (schema == null) {
			if (other.schema != null)
				return false;
		} else if (!schema.equalsIgnoreCase(other.schema))
			return false;
		// An unnamed element still matches a named one when it has a schema and is a TABLE.
		// Example: {HR, TABLE, no name} equals {HR, TABLE, EMP}.
		if (name == null) {
			if (other.name != null) {
				if (schema == null)
					return false;
				if (elementType != EnumObjectType.TABLE)
					return false;
			}
		} else if (other.name == null) {
			// Mirror of the case above, with the other element as the unnamed side.
			if (name != null) {
				if (other.schema == null)
					return false;
				if (other.elementType != EnumObjectType.TABLE)
					return false;
			}
		} else if (!name.equalsIgnoreCase(other.name))
			return false;
		return true;
	}
	
	/**
	 * Same rules as equals, but case-sensitive, and types must always match.
	 */
	public boolean equalsCaseSensitive(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ETDatabaseElement other = (ETDatabaseElement) obj;
		if(other.getType() != this.elementType)
			return false;
		if (alias == null) {
			if (other.alias != null)
				return false;
		} else if (!alias.equals(other.alias))
			return false;
		if (catalog == null) {
			if (other.catalog != null)
				return false;
		} else if (!catalog.equals(other.catalog))
			return false;
		if (schema == null) {
			if (other.schema != null)
				return false;
		} else if (!schema.equals(other.schema))
			return false;
		if (name == null) {
			if (other.name != null) {
				if (schema == null)
					return false;
				if (elementType != EnumObjectType.TABLE)
					return false;
			}
		} else if (other.name == null) {
			if (name != null) {
				if (other.schema == null)
					return false;
				if (other.elementType != EnumObjectType.TABLE)
					return false;
			}
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public void setHasTableOrAliasDelimiters(boolean hasDelimiters) {
		hasTableOrAliasDelimiters = hasDelimiters;
	}

	@Override
	public boolean hasTableOrAliasDelimiters() {
		return hasTableOrAliasDelimiters;
	}

	@Override
	public boolean isEmpty() {
		// A nested table is never empty. Other elements are empty when name, schema and catalog
		// are all null; an alias alone does not count.
		return (!isNestedTable() && name == null && schema == null && catalog == null);
	}
	
	/**
	 * Answers true if this element has had its schema name quoted with delimiters
	 * (e.g. "QUOTES" or [BRACKETS])
	 */
	public boolean hasSchemaDelimiters() { return hasSchemaDelimiters; }
	
	/**
	 * Sets whether this element has had its schema name quoted with delimiters
	 * (e.g. "QUOTES" or [BRACKETS])
	 */
	public void setHasSchemaDelimiters(boolean hasDelimiters) { hasSchemaDelimiters = hasDelimiters; }

	
	/**
	 * Answers true if this element has its catalog name quoted with delimiters
	 * (e.g. "QUOTES" or [BRACKETS])
	 */
	public boolean hasCatalogDelimiters() { return hasCatalogDelimiters; }
	
	/**
	 * Sets whether this element has had its catalog name quoted with delimiters
	 * (e.g. "QUOTES" or [BRACKETS])
	 */
	public void setHasCatalogDelimiters(boolean hasDelimiters) { hasCatalogDelimiters = hasDelimiters; }

	public List<ETDatabaseColumnElement> getChildren() {
		return children;
	}

	public void setChildren(List<ETDatabaseColumnElement> children) {
		this.children = children;
	}
	
	/**
	 * The parent is set before the child is added. The list is created on the first add, and
	 * duplicates are not checked.
	 */
	public void addChild(ETDatabaseColumnElement element) {
		element.setParent(this);
		if(children == null) {
			children = new ArrayList<ETDatabaseColumnElement>();
			children.add(element);
		} else {
			children.add(element);
		}
	}
}
