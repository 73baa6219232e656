package com.lanronia.talon.core.semantics;

import java.util.Objects;

/**
 * Server is the key of a database server in the semantics cache: host, port and server type.
 * Two servers are equal when all three are equal.
 */
public class Server
{
  /**
   * Create the key of a database server.
   *
   * @param host the host name
   * @param port the port
   * @param type the server type
   * @return Server with host, port and type set
   */
  public static Server create(String host, int port, String type){
    Server server = new Server();
    server.host = host;
    server.port = port;
    server.type = type;
    return server;
  }

  private String host;
  private int port;
  private String type;

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof Server))
      return false;
    Server server = (Server) other;
    return Objects.equals(host, server.host) && port == server.port && Objects.equals(type, server.type);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(host, port, type);
  }
}
