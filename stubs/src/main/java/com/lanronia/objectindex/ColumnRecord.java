/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex;

/**
 * A column of a table or view, a parameter of a routine, or a column of an index or foreign key,
 * as the object index keeps it under its owning record.
 */
public class ColumnRecord
{
  /**
   * Direction of a routine parameter; columns of tables, indexes and keys have none.
   */
  public enum ParameterType
  {
    IN, INOUT, OUT, RETURN, RESULT
  }

  private final String name;
  private final String datatypeName;
  private final int position;
  private final Long size;
  private final Integer precision;
  private final Integer scale;
  private final boolean nullable;
  private final ParameterType parameterType;

  public ColumnRecord(String name, String datatypeName, int position, Long size, Integer precision,
      Integer scale, boolean nullable, ParameterType parameterType)
  {
    this.name = name;
    this.datatypeName = datatypeName;
    this.position = position;
    this.size = size;
    this.precision = precision;
    this.scale = scale;
    this.nullable = nullable;
    this.parameterType = parameterType;
  }

  public String getName()
  {
    return name;
  }

  public String getDatatypeName()
  {
    return datatypeName;
  }

  /**
   * One-based position in the owning object.
   */
  public int getPosition()
  {
    return position;
  }

  public Long getSize()
  {
    return size;
  }

  public Integer getPrecision()
  {
    return precision;
  }

  public Integer getScale()
  {
    return scale;
  }

  public boolean isNullable()
  {
    return nullable;
  }

  public ParameterType getParameterType()
  {
    return parameterType;
  }
}
