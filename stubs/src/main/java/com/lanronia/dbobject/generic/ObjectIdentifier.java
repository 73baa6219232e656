/* Stand-in for the maker's dbobject library (not its real code): written from this project's callers. */
package com.lanronia.dbobject.generic;

import java.util.Objects;

/**
 * Identifies one database object: its type, name, schema, catalog, the specific name and version
 * of a routine, and its parent object (the table of a column, the package of a package routine).
 * Two identifiers are equal when type, name, schema, catalog, specific and parent are equal.
 */
public class ObjectIdentifier
{
  private EnumObjectType type;
  private String name;
  private String schema;
  private String catalog;
  private String specific;
  private String version;
  private ObjectIdentifier parent;

  protected ObjectIdentifier()
  {
  }

  public EnumObjectType getType()
  {
    return type;
  }

  public void setType(EnumObjectType type)
  {
    this.type = type;
  }

  public EnumObjectType getType_()
  {
    return getType();
  }

  public void setType_(EnumObjectType type)
  {
    setType(type);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getSchema()
  {
    return schema;
  }

  public void setSchema(String schema)
  {
    this.schema = schema;
  }

  public String getCatalog()
  {
    return catalog;
  }

  public void setCatalog(String catalog)
  {
    this.catalog = catalog;
  }

  public String getSpecific()
  {
    return specific;
  }

  public void setSpecific(String specific)
  {
    this.specific = specific;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public ObjectIdentifier getParent()
  {
    return parent;
  }

  public void setParent(ObjectIdentifier parent)
  {
    this.parent = parent;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof ObjectIdentifier))
    {
      return false;
    }
    ObjectIdentifier other = (ObjectIdentifier) obj;
    return type == other.type && Objects.equals(name, other.name) && Objects.equals(schema, other.schema)
        && Objects.equals(catalog, other.catalog) && Objects.equals(specific, other.specific)
        && Objects.equals(parent, other.parent);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(type, name, schema, catalog, specific, parent);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    if (catalog != null)
    {
      sb.append(catalog).append('.');
    }
    if (schema != null)
    {
      sb.append(schema).append('.');
    }
    if (parent != null && parent.getName() != null)
    {
      sb.append(parent.getName()).append('.');
    }
    sb.append(name);
    return type == null ? sb.toString() : type + " " + sb;
  }
}
