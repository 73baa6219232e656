/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex.selections;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.util.Collection;

/**
 * Matches the records of one server. The selector reads that server's metadata into the index the
 * first time a selection names it, and again whenever the selection asks to reload.
 */
public class ServerIdentifierSelection extends Selection
{
  private final ServerIdentifier serverIdentifier;
  private final boolean reload;

  public ServerIdentifierSelection(ServerIdentifier serverIdentifier, boolean reload)
  {
    this.serverIdentifier = serverIdentifier;
    this.reload = reload;
  }

  public ServerIdentifier getServerIdentifier()
  {
    return serverIdentifier;
  }

  public boolean isReload()
  {
    return reload;
  }

  @Override
  public boolean matches(ObjectIdentifierRecord record)
  {
    return serverIdentifier.equals(record.getServerIdentifier());
  }

  @Override
  public void collectServerSelections(Collection<ServerIdentifierSelection> result)
  {
    result.add(this);
  }
}
