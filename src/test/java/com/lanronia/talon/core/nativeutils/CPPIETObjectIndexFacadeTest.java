/*
 * Checks that the native object index facade installed by TestServers answers from ObjectIndex,
 * sharing its object selector. A real PostgreSQL table and a synonym record with the same name are
 * indexed. getCachedObjectTypes must then report both types for the public schema and for a null
 * schema, and none for another schema.
 */
package com.lanronia.talon.core.nativeutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.nativeutils.ETUtilsLoader;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.talon.core.TestServers;
import com.lanronia.talon.core.objectindex.ETObjectIndexFacadeContainer;

import java.util.Set;

import org.junit.jupiter.api.Test;

class CPPIETObjectIndexFacadeTest
{
  @Test
  void nativeFacadeAnswersFromTheObjectIndex() throws Exception
  {
    assertTrue(ETUtilsLoader.nativeLibrariesLoaded());
    TestServers.initializeObjectIndex();
    CPPIETObjectIndexFacade facade = (CPPIETObjectIndexFacade) ETObjectIndexFacadeContainer.getInstance().getObjectIndexFacade();
    assertSame(ObjectIndex.getInstance().getObjectSelector(), facade.getObjectSelector());

    ServerIdentifier pg = TestServers.postgres();
    TestServers.execute(pg, "DROP TABLE IF EXISTS nf_orders", "CREATE TABLE nf_orders (id int)");
    ObjectIndex.getInstance().addRecord(pg,
        GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.SYNONYM, "NF_ORDERS", "public", null), null, null);
    // The reindex reads the new table, and the synonym record added just before it is expected to
    // remain next to the table.
    TestServers.reindex(pg);

    // The synonym was recorded as "NF_ORDERS", yet the lower-case lookup is expected to find it.
    assertEquals(Set.of(EnumObjectType.TABLE, EnumObjectType.SYNONYM), facade.getCachedObjectTypes("public", "nf_orders"));
    assertEquals(Set.of(EnumObjectType.TABLE, EnumObjectType.SYNONYM), facade.getCachedObjectTypes(null, "nf_orders"));
    assertTrue(facade.getCachedObjectTypes("pg_catalog", "nf_orders").isEmpty());
  }
}
