package com.lanronia.talon.core.semantics;

import java.util.Objects;

/**
 * ObjectResult is a result DTO of resolving an object name: the name, the object type and the
 * schema it was found in. Two results are equal when all three are equal.
 */
public class ObjectResult
{
  /**
   * Create the result of resolving an object name.
   *
   * @param name the object name that was resolved
   * @param type the object type the server reported
   * @param schema the schema the object was found in
   * @return ObjectResult with name, type and schema set
   */
  public static ObjectResult create(String name, String type, String schema){
    ObjectResult result = new ObjectResult();
    result.name = name;
    result.type = type;
    result.schema = schema;
    return result;
  }

  private String name;
  private String type;
  private String schema;

  public String getName()
  {
    return name;
  }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof ObjectResult))
      return false;
    ObjectResult result = (ObjectResult) other;
    return Objects.equals(name, result.name) && Objects.equals(type, result.type)
        && Objects.equals(schema, result.schema);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, type, schema);
  }
}
