/* Stand-in for the maker's dbobject library (not its real code): written from this project's callers. */
package com.lanronia.dbobject.generic;

/**
 * Factory of object identifiers, reached through its single instance eINSTANCE.
 */
public class GenericFactory
{
  public static final GenericFactory eINSTANCE = new GenericFactory();

  protected GenericFactory()
  {
  }

  public ObjectIdentifier createObjectIdentifier()
  {
    return new ObjectIdentifier();
  }

  public ObjectIdentifier createObjectIdentifier(EnumObjectType type)
  {
    ObjectIdentifier id = new ObjectIdentifier();
    id.setType(type);
    return id;
  }

  public ObjectIdentifier createObjectIdentifier(EnumObjectType type, String name, String schema, String catalog)
  {
    ObjectIdentifier id = createObjectIdentifier(type);
    id.setName(name);
    id.setSchema(schema);
    id.setCatalog(catalog);
    return id;
  }
}
