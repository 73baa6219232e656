/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One object held by the object index: its identifier, the server it belongs to, the record it
 * belongs to (a package for package routines, a table for indexes and foreign keys) and its column
 * records (columns of a table or view, parameters of a routine, key columns of an index or foreign
 * key).
 */
public class ObjectIdentifierRecord
{
  private static final AtomicLong NEXT_ID = new AtomicLong(1);

  private final long id;
  private final ServerIdentifier serverIdentifier;
  private final ObjectIdentifier objectIdentifier;
  private final ObjectIdentifierRecord parent;
  private final List<ColumnRecord> columns;

  ObjectIdentifierRecord(ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier,
      ObjectIdentifierRecord parent, List<ColumnRecord> columns)
  {
    this(NEXT_ID.getAndIncrement(), serverIdentifier, objectIdentifier, parent, columns);
  }

  private ObjectIdentifierRecord(long id, ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier,
      ObjectIdentifierRecord parent, List<ColumnRecord> columns)
  {
    this.id = id;
    this.serverIdentifier = serverIdentifier;
    this.objectIdentifier = objectIdentifier;
    this.parent = parent;
    this.columns = columns;
  }

  /**
   * The identifier of the object; when the record was selected with getParent, its parent holds
   * the identifier of the owning record.
   */
  public ObjectIdentifier getObjectIdentifier()
  {
    return objectIdentifier;
  }

  /**
   * The column records; null when the record was selected without getParent.
   */
  public Collection<ColumnRecord> getColumns()
  {
    return columns;
  }

  /**
   * Identity of the record within the index; copies handed out keep the id of the stored record.
   */
  public long getId()
  {
    return id;
  }

  public ServerIdentifier getServerIdentifier()
  {
    return serverIdentifier;
  }

  public ObjectIdentifierRecord getParent()
  {
    return parent;
  }

  /**
   * The copy a request hands out. With getParent the copy carries the parent identifier and the
   * column records (only their names and positions when onlyColumnNames); without, the bare
   * identifier.
   */
  ObjectIdentifierRecord copyForRequest(boolean getParent, boolean onlyColumnNames)
  {
    ObjectIdentifier copy = copyIdentifier(objectIdentifier);
    List<ColumnRecord> copiedColumns = null;
    if (getParent)
    {
      if (null != parent)
      {
        copy.setParent(copyIdentifier(parent.objectIdentifier));
      }
      copiedColumns = columns;
      if (onlyColumnNames)
      {
        copiedColumns = new ArrayList<ColumnRecord>(columns.size());
        for (ColumnRecord column : columns)
        {
          copiedColumns.add(new ColumnRecord(column.getName(), null, column.getPosition(), null, null, null,
              column.isNullable(), null));
        }
      }
      copiedColumns = Collections.unmodifiableList(copiedColumns);
    }
    return new ObjectIdentifierRecord(id, serverIdentifier, copy, parent, copiedColumns);
  }

  private static ObjectIdentifier copyIdentifier(ObjectIdentifier source)
  {
    ObjectIdentifier copy = GenericFactory.eINSTANCE.createObjectIdentifier();
    copy.setType(source.getType());
    copy.setName(source.getName());
    copy.setSchema(source.getSchema());
    copy.setCatalog(source.getCatalog());
    copy.setSpecific(source.getSpecific());
    copy.setVersion(source.getVersion());
    return copy;
  }
}
