package com.lanronia.talon.core.semantics;

import com.lanronia.dbconnection.utils.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * <h1>SQL Semantics Cache</h1>
 * <p>This class manages a cache of known DBMS objects for
 * supporting SQL semantics checking</p>
 *
 */
public class SQLSemanticsCache {
  /**
   * <p>The singleton instance of the cache.</p>
   */
  private static final SQLSemanticsCache INSTANCE = new SQLSemanticsCache();

  /**
   * <p>The actual cache instance.</p>
   */
  private Map<Server,Map<String,Set<ObjectResult>>> cache = new WeakHashMap<Server,Map<String,Set<ObjectResult>>>();

  /**
   * Private to ensure a singleton.
   */
  private SQLSemanticsCache() {}

  /**
   * <p>Gets the singleton instance of the cache.</p>
   * @return <p>The singleton instance of the cache.</p>
   */
  public static SQLSemanticsCache getCache() {
    return INSTANCE;
  }

  /**
   * <p>Add a object result to the semantics cache</p>
   */
  public void add(Server server, ObjectResult objectResult){
    // A null result is ignored and creates no entries.
    if(null == objectResult)
      return;
    // Outer key is the server and inner key is the result's name, compared exactly as stored. The
    // outer map is weak, so a server's entries vanish once nothing else references that Server.
    Map<String,Set<ObjectResult>> map = cache.get(server);
    if(null == map){
      map = new HashMap<String,Set<ObjectResult>>();
      Set<ObjectResult> set = new HashSet<ObjectResult>();
      set.add(objectResult);
      map.put(objectResult.getName(), set);
      cache.put(server, map);
    }
    else{
      Set<ObjectResult> set = map.get(objectResult.getName());
      if(null == set){
        set = new HashSet<ObjectResult>();
        map.put(objectResult.getName(), set);
      }
      set.add(objectResult);
    }
  }

  /**
   * <p>Add a set of object results to the semantics cache, for the same name.</p>
   */
  public void addAll(Server server, Set<ObjectResult> objectResultSet){
    if(CollectionUtils.isEmpty(objectResultSet))
      return;
    // Every result is filed under the first element's name, so callers must pass results that all
    // share one name.
    final String key = objectResultSet.iterator().next().getName();
    Map<String,Set<ObjectResult>> map = cache.get(server);
    if(null == map){
      map = new HashMap<String,Set<ObjectResult>>();
      Set<ObjectResult> set = new HashSet<ObjectResult>();
      set.addAll(objectResultSet);
      map.put(key, set);
      cache.put(server, map);
    }
    else{
      Set<ObjectResult> set = map.get(key);
      if(null == set){
        set = new HashSet<ObjectResult>();
        map.put(key, set);
      }
      set.addAll(objectResultSet);
    }
  }

  /**
   * <p>Returns the number of known candidates for an object name</p>
   * @return <p>The number of known candidates for the object name.
   */
  public int count(Server server, String name) {
    Map<String,Set<ObjectResult>> map = cache.get(server);
    if(null == map){
      return 0;
    }
    else{
      Set<ObjectResult> objectResults = map.get(name);
      if(null == objectResults){
        return 0;
      }
      // Size of the set stored for that name. It is 0 when either the server or the name is
      // unknown.
      return objectResults.size();
    }
  }

  /**
   * <p>Returns whether the cache has objects of the given name</p>
   * @return <p>Whether the cache has objects of the given name</p>
   */
  public boolean contains(Server server, String name) {
    Map<String,Set<ObjectResult>> map = cache.get(server);
    if(null == map){
      return false;
    }
    // Sets are only created together with an add of at least one result and are never emptied
    // here. contains therefore agrees with count > 0.
    return null != map.get(name);
  }
}
