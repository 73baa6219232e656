package com.lanronia.talon.core.semantics;

/**
 * ObjectQuery is a query DTO for resolving an object name to the table, view, and alias.
 */
public class ObjectQuery
{
  /**
   * Create a SQL query to resolve an object name to table, view, and alias.
   *
   * @param sql a statement
   * @param paramCount required to execute
   * @return ObjectQuery with sql and param count set
   */
  public static ObjectQuery create(String sql, int paramCount){
    ObjectQuery query = new ObjectQuery();
    query.setSql(sql);
    query.setParamCount(paramCount);
    return query;
  }

  private String sql;
  /**
   * Number of '?' placeholders in sql. resolve binds the object name to positions 1..paramCount,
   * so a UNION with two placeholders needs 2.
   */
  private int paramCount;

  public String getSql()
  {
    return sql;
  }

  public void setSql(String sql)
  {
    this.sql = sql;
  }

  public int getParamCount()
  {
    return paramCount;
  }

  public void setParamCount(int paramCount)
  {
    this.paramCount = paramCount;
  }
}
