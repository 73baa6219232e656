/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Query side of the object index. Every request runs on a thread of its own, hands the matching
 * records to its callback and terminates; the caller waits for it with
 * {@link Request#waitForTerminate()}.
 */
public class ObjectSelector
{
  private final ObjectIndex index;

  ObjectSelector(ObjectIndex index)
  {
    this.index = index;
  }

  /**
   * Hands over every record that matches the selection, after reading the servers the selection
   * names into the index if not done yet.
   *
   * @param getParent  whether each record comes complete, with its parent identifier and its column
   *                   records; without, records carry their bare identifier
   */
  public Request select(final Selection selection, final boolean getParent,
      final SimpleObjectSelectorRequestCallback callback)
  {
    return new Request(new Runnable()
    {
      @Override
      public void run()
      {
        List<ServerIdentifierSelection> servers = new ArrayList<ServerIdentifierSelection>();
        selection.collectServerSelections(servers);
        for (ServerIdentifierSelection server : servers)
        {
          index.ensureLoaded(server.getServerIdentifier(), server.isReload());
        }
        boolean onlyNamesForIndexColumns = selection.isGetOnlyNamesForIndexColumns();
        for (ObjectIdentifierRecord record : index.getRecords())
        {
          if (selection.matches(record))
          {
            callback.recordFound(record.copyForRequest(getParent,
                onlyNamesForIndexColumns && isIndex(record.getObjectIdentifier().getType())));
          }
        }
      }
    });
  }

  /**
   * The schemas of the server, of the given catalog (any catalog when null).
   */
  public Request getSchemas(final ServerIdentifier serverIdentifier, final String catalog,
      final SimpleObjectSelectorRequestCallback callback)
  {
    return selectOwn(serverIdentifier, EnumObjectType.SCHEMA, null, catalog, callback);
  }

  /**
   * The schema the identifier names (its schema, else its name), in its catalog when it has one.
   */
  public Request getSchema(final ServerIdentifier serverIdentifier, final ObjectIdentifier objectIdentifier,
      final SimpleObjectSelectorRequestCallback callback)
  {
    String schema = (null != objectIdentifier.getSchema()) ? objectIdentifier.getSchema() : objectIdentifier.getName();
    return selectOwn(serverIdentifier, EnumObjectType.SCHEMA, schema, objectIdentifier.getCatalog(), callback);
  }

  /**
   * The catalogs (databases) of the server.
   */
  public Request getCatalogs(final ServerIdentifier serverIdentifier, final SimpleObjectSelectorRequestCallback callback)
  {
    return selectOwn(serverIdentifier, EnumObjectType.DATABASE, null, null, callback);
  }

  /**
   * Records of the server of one type, by name and catalog (null: any), compared ignoring case.
   */
  private Request selectOwn(final ServerIdentifier serverIdentifier, final EnumObjectType type, final String name,
      final String catalog, final SimpleObjectSelectorRequestCallback callback)
  {
    return new Request(new Runnable()
    {
      @Override
      public void run()
      {
        index.ensureLoaded(serverIdentifier, false);
        for (ObjectIdentifierRecord record : index.getRecords())
        {
          ObjectIdentifier id = record.getObjectIdentifier();
          if (serverIdentifier.equals(record.getServerIdentifier()) && (id.getType() == type)
              && ((null == name) || name.equalsIgnoreCase(id.getName()))
              && ((null == catalog) || catalog.equalsIgnoreCase(id.getCatalog())))
          {
            callback.recordFound(record.copyForRequest(true, false));
          }
        }
      }
    });
  }

  private static boolean isIndex(EnumObjectType type)
  {
    return (type == EnumObjectType.INDEX) || (type == EnumObjectType.PRIMARYKEYINDEX)
        || (type == EnumObjectType.UNIQUEKEYINDEX);
  }
}
