/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex;

import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.nativeutils.ETUtilsLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory object index of the process: records per server. A server's records are read from
 * its JDBC metadata the first time a request asks about that server; objects its metadata does not
 * show (packages and their routines, synonyms, aliases, objects behind database links) are added
 * with {@link #addRecord}. The host hands the index to native code as {@link #getNativeInstance()}.
 */
public final class ObjectIndex
{
  private static final ObjectIndex INSTANCE = new ObjectIndex();

  private final Map<ServerIdentifier, List<ObjectIdentifierRecord>> loadedRecords = new LinkedHashMap<ServerIdentifier, List<ObjectIdentifierRecord>>();
  private final List<ObjectIdentifierRecord> addedRecords = new ArrayList<ObjectIdentifierRecord>();
  private final ObjectSelector objectSelector = new ObjectSelector(this);
  private long nativeInstance;

  private ObjectIndex()
  {
  }

  public static ObjectIndex getInstance()
  {
    return INSTANCE;
  }

  public ObjectSelector getObjectSelector()
  {
    return objectSelector;
  }

  /**
   * Address of the native object index that answers for this index, created on first call; the
   * value to build a CPPIETObjectIndexFacade with.
   *
   * @throws IllegalStateException  when the native library is not loaded
   */
  public synchronized long getNativeInstance()
  {
    if (0 == nativeInstance)
    {
      if (!ETUtilsLoader.nativeLibrariesLoaded())
      {
        throw new IllegalStateException("The native object index library is not loaded"); //$NON-NLS-1$
      }
      nativeInstance = nativeCreate(this);
    }
    return nativeInstance;
  }

  private static native long nativeCreate(ObjectIndex index);

  /**
   * Adds a record to the server's records.
   *
   * @param parent   the record the object belongs to (the package of a package routine), or null
   * @param columns  its column records (parameters of a routine), or null for none
   */
  public synchronized ObjectIdentifierRecord addRecord(ServerIdentifier serverIdentifier,
      ObjectIdentifier objectIdentifier, ObjectIdentifierRecord parent, List<ColumnRecord> columns)
  {
    List<ColumnRecord> columnList = (null == columns) ? Collections.<ColumnRecord>emptyList() : new ArrayList<ColumnRecord>(columns);
    ObjectIdentifierRecord record = new ObjectIdentifierRecord(serverIdentifier, objectIdentifier, parent, columnList);
    addedRecords.add(record);
    return record;
  }

  /**
   * The types of the objects held under the given name whose schema, or catalog, is the category
   * (any when null); names compare ignoring case. Only what the index already holds counts: no
   * server is read for this.
   */
  public synchronized Set<EnumObjectType> getCachedObjectTypes(String category, String name)
  {
    Set<EnumObjectType> types = EnumSet.noneOf(EnumObjectType.class);
    for (ObjectIdentifierRecord record : getRecords())
    {
      ObjectIdentifier id = record.getObjectIdentifier();
      if ((null != name) && name.equalsIgnoreCase(id.getName())
          && ((null == category) || category.equalsIgnoreCase(id.getSchema()) || category.equalsIgnoreCase(id.getCatalog())))
      {
        types.add(id.getType());
      }
    }
    return types;
  }

  /**
   * Reads the server's records from its metadata if not done yet, or again when reload is asked.
   *
   * @throws IllegalStateException  when the server can't be reached or its metadata read
   */
  synchronized void ensureLoaded(ServerIdentifier serverIdentifier, boolean reload)
  {
    if (!reload && loadedRecords.containsKey(serverIdentifier))
    {
      return;
    }
    try (ConnectionWrapper connection = serverIdentifier.getConnection())
    {
      loadedRecords.put(serverIdentifier, MetadataLoader.load(serverIdentifier, connection));
    }
    catch (SQLException e)
    {
      throw new IllegalStateException("Cannot read the objects of " + serverIdentifier.getAlias() + ": " //$NON-NLS-1$ //$NON-NLS-2$
          + e.getMessage(), e);
    }
  }

  /**
   * A snapshot of all records: the ones read from the servers, then the added ones.
   */
  synchronized List<ObjectIdentifierRecord> getRecords()
  {
    List<ObjectIdentifierRecord> all = new ArrayList<ObjectIdentifierRecord>();
    for (List<ObjectIdentifierRecord> records : loadedRecords.values())
    {
      all.addAll(records);
    }
    all.addAll(addedRecords);
    return all;
  }
}
