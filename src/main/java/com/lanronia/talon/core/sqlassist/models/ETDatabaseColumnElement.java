package com.lanronia.talon.core.sqlassist.models;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.sql.model.commands.ifaces.dml.ISelectColumn;
import com.lanronia.talon.core.sqlassist.analyzers.ISQLStatementAnalyzer;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * The basic implementation of IETDatabaseObject which represents a column.
 */
public class ETDatabaseColumnElement implements IETDatabaseObject {

    /**
     * The alias of this column.
     */
    private String alias;

    /**
     * The name of this column.
     */
    private String name;

    /**
     * The datatype of this column.
     */
    private String datatypeName;

    /**
     * The relative position of this column.
     */
    private int position;

    /**
     * The precision of this column.
     */
    private Integer precision;

    /**
     * The scale of this column.
     */
    private Integer scale;

    /**
     * The size of this column.
     */
    private Long size;

    /**
     * The type of this element.
     */
    private EnumObjectType type;

    /**
     * The parameter type of this column. e.g. IN
     */
    private String parameterType;

    /**
     * Is this nullable.
     */
    private boolean nullable;

    /**
     * The owning table for this column. Can be null.
     */
    private ETDatabaseElement parent;

    /**
     * Is this element a star.
     */
    private boolean star;

    /**
     * Is this column a number.
     */
    private boolean number;

    /**
     * Is this a simple column.
     */
    private boolean simpleColumn;

    /**
     * Is the parent fully resolved.
     */
    private boolean parentResolved;

    /**
     * The table resolutions. Used when parent is not resolved.
     */
    private ETDatabaseElement[] tableResolutions;

    /**
     * Is this expanded.
     */
    private boolean expanded;

    /**
     * The columns this column was expanded into.
     */
    private ETDatabaseColumnElement[] columnExpansion;

    /**
     * The select column this column refers to.
     */
    private ISelectColumn selectColumn;

    /**
     * Can the alias be used when displaying.
     */
    private boolean useAliasIfAvailable = false;

    /**
     * Is this nested column.
     */
    private boolean isNestedColumn;

    /**
     * The ISQLStatementAnalyzer this column originated from.
     */
    private ISQLStatementAnalyzer analyzer;
    
    /**
     * Has table or alias delimiters
     */
    private boolean hasDelimiters;

    /**
     * Create a new Empty instance.
     */
    public ETDatabaseColumnElement() {
    }

    /**
     * Create a new instance by re-using a ColumnRecord.
     * 
     * @param record
     *            The ColumnRecord to re-use.
     * @param type
     *            The type of this element.
     */
    public ETDatabaseColumnElement(final ColumnRecord record, EnumObjectType type) {
        // A null record leaves every field at its default. The type argument is ignored too, so
        // type stays null.
        if (null == record) {
            return;
        }

        this.name = record.getName();
        this.datatypeName = record.getDatatypeName();
        this.position = record.getPosition();

        this.precision = record.getPrecision();
        this.size = record.getSize();
        this.scale = record.getScale();

        // The parameter type is kept as its string form and stays null when the record has none.
        if (null != record.getParameterType()) {
            this.parameterType = record.getParameterType().toString();
        }

        this.type = type;
        nullable = record.isNullable();
    }

    public String getAlias() {
        return alias;
    }

    public String getDatatypeName() {
        return datatypeName;
    }

    public void setUseAliasIfAvailable(final boolean useAliasIfAvailable) {
        this.useAliasIfAvailable = useAliasIfAvailable;
    }

    /**
     * The alias is returned only when its use has been enabled and an alias exists. Otherwise the
     * name is returned, and it may be null.
     */
    public String getSmartName() {
        if (useAliasIfAvailable && alias != null) {
            return alias;
        }
        return name;
    }

    public String getName() {
        return name;
    }

    public String getParameterType() {
        return parameterType;
    }

    public ETDatabaseElement getParent() {
        return parent;
    }

    public int getPosition() {
        return position;
    }

    public Integer getPrecision() {
        return precision;
    }

    public Integer getScale() {
        return scale;
    }

    public Long getSize() {
        return size;
    }

    public EnumObjectType getType() {
        return type;
    }

    /**
     * @param alias
     *            the alias to set
     */
    public void setAlias(final String alias) {
        this.alias = alias;
    }

    /**
     * @param datatypeName
     *            the datatypeName to set
     */
    public void setDatatypeName(final String datatypeName) {
        this.datatypeName = datatypeName;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @param parameterType
     *            the parameterType to set
     */
    public void setParameterType(final String parameterType) {
        this.parameterType = parameterType;
    }

    /**
     * @param parent
     *            the parent to set
     */
    public void setParent(final ETDatabaseElement parent) {
        this.parent = parent;
    }

    /**
     * @param position
     *            the position to set
     */
    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * @param precision
     *            the precision to set
     */
    public void setPrecision(final Integer precision) {
        this.precision = precision;
    }

    /**
     * @param scale
     *            the scale to set
     */
    public void setScale(final Integer scale) {
        this.scale = scale;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(final Long size) {
        this.size = size;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(final EnumObjectType type) {
        this.type = type;
    }

    /**
     * The type is looked up from its string form. Whatever EnumObjectType.get returns becomes the
     * type.
     */
    public void setElementType(String elementType) {
        this.type = EnumObjectType.get(elementType);
    }

    public boolean isStar() {
        return star;
    }

    /**
     * @param star
     *            the star to set
     */
    public void setStar(final boolean star) {
        this.star = star;
    }

    /**
     * @return the number
     */
    public boolean isNumber() {
        return number;
    }

    /**
     * @param number
     *            the number to set
     */
    public void setNumber(final boolean number) {
        this.number = number;
    }

    /**
     * @return the simpleColumn
     */
    public boolean isSimpleColumn() {
        return simpleColumn;
    }

    /**
     * @param simpleColumn
     *            the simpleColumn to set
     */
    public void setSimpleColumn(final boolean simpleColumn) {
        this.simpleColumn = simpleColumn;
    }

    /**
     * @return the columnExpansion
     */
    public ETDatabaseColumnElement[] getColumnExpansion() {
        return columnExpansion;
    }

    /**
     * @param columnExpansion
     *            the columnExpansion to set
     */
    public void setColumnExpansion(ETDatabaseColumnElement[] columnExpansion) {
        this.columnExpansion = columnExpansion;
    }

    /**
     * @return the expanded
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * @param expanded
     *            the expanded to set
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * @return the parentResolved
     */
    public boolean isParentResolved() {
        return parentResolved;
    }

    /**
     * @param parentResolved
     *            the parentResolved to set
     */
    public void setParentResolved(boolean parentResolved) {
        this.parentResolved = parentResolved;
    }

    /**
     * @return the tableResolutions
     */
    public ETDatabaseElement[] getTableResolutions() {
        return tableResolutions;
    }

    /**
     * @param tableResolutions
     *            the tableResolutions to set
     */
    public void setTableResolutions(ETDatabaseElement[] tableResolutions) {
        this.tableResolutions = tableResolutions;
    }

    /**
     * @return the selectColumn
     */
    public ISelectColumn getSelectColumn() {
        return selectColumn;
    }

    /**
     * @param selectColumn
     *            the selectColumn to set
     */
    public void setSelectColumn(ISelectColumn selectColumn) {
        this.selectColumn = selectColumn;
    }

    @Override
    public String toString() {
        return MessageFormat.format("Name: {0} Alias: {1} Parent[{2}]", this.name, this.alias, this.parent);
    }

    /**
     * Uses the same condition getSmartName uses to choose the alias.
     */
    public boolean canAliasBeUsed() {
        return useAliasIfAvailable && alias != null;
    }

    /**
     * Position, precision, scale, size, nullable and all flags take no part in hashing or
     * equality. Two columns differing only in those are equal.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((alias == null) ? 0 : alias.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((parent == null) ? 0 : parent.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((datatypeName == null) ? 0 : datatypeName.toUpperCase(Locale.ROOT).hashCode());
        result = prime * result + ((parameterType == null) ? 0 : parameterType.toUpperCase(Locale.ROOT).hashCode());
        return result;
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ETDatabaseColumnElement other = (ETDatabaseColumnElement) obj;
        // Type is an enum constant, so reference comparison is enough.
        if (type != other.getType()) {
            return false;
        }
        // Datatype and parameter type are compared ignoring case. Alias and name below are
        // compared exactly.
        if (datatypeName == null) {
            if (other.getDatatypeName() != null) {
                return false;
            }
        } else if (!datatypeName.equalsIgnoreCase(other.getDatatypeName())) {
            return false;

        }
        if (parameterType == null) {
            if (other.getParameterType() != null) {
                return false;
            }
        } else if (!parameterType.equalsIgnoreCase(other.getParameterType())) {
            return false;
        }

        if (alias == null) {
            if (other.alias != null) {
                return false;
            }
        } else if (!alias.equals(other.alias)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        // The parent is compared with ETDatabaseElement's own equals, so two columns of different
        // but equal parents are equal.
        if (parent == null) {
            if (other.parent != null) {
                return false;
            }
        } else if (!parent.equals(other.parent)) {
            return false;
        }
        return true;
    }
    
    /**
     * The flag is only stored here. Nothing in this class reads it apart from its getter.
     */
    public void setHasTableOrAliasDelimiters(boolean hasDelimiter) {
        this.hasDelimiters = hasDelimiter;
    }

    public boolean hasTableOrAliasDelimiters() {
        return hasDelimiters;
    }


    /**
     * @return the analyzer
     */
    public ISQLStatementAnalyzer getAnalyzer() {
        return analyzer;
    }

    /**
     * @param analyzer
     *            the analyzer to set
     */
    public void setAnalyzer(ISQLStatementAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    /**
     * @return the isNestedColumn
     */
    public boolean isNestedColumn() {
        return isNestedColumn;
    }

    /**
     * @param isNestedColumn
     *            the isNestedColumn to set
     */
    public void setNestedColumn(boolean isNestedColumn) {
        this.isNestedColumn = isNestedColumn;
    }

    /**
     * An alias does not count. For example, a column with alias x, no name and no parent is empty.
     * It is also empty when it has no name and its parent is empty.
     */
    public boolean isEmpty() {
        return name == null && (parent == null || parent.isEmpty());
    }

    /**
     * @return the nullable
     */
    public boolean isNullable() {
        return nullable;
    }

    /**
     * @param nullable
     *            the nullable to set
     */
    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
    
}
