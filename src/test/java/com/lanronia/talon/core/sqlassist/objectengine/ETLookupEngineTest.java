/*
 * Runs the lookup engine against live PostgreSQL and MariaDB servers after rebuilding the object
 * index from each: tables, columns, routines, packages, synonyms, aliases, schemas, catalogs,
 * indexes and foreign keys. It also checks how the element models compare ignoring case. Each live
 * test first recreates its objects through TestServers, then initializes and reindexes so the
 * engine can see them. Objects the server cannot hold are added to the index by hand. Results are
 * compared as sorted name sets through names, or as ordered lists where column order matters.
 */
package com.lanronia.talon.core.sqlassist.objectengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.talon.core.TestServers;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ETLookupEngineTest
{
  /**
   * Matcher passed to every column lookup. With a null prefix it lets all four lk_emp columns
   * through, and with "en" only ename.
   */
  private static final ETStringMatcher ANY = ETStringMatcher.StartsWithMatcher.getInstance();

  /**
   * Reduces any mix of lookup results to a sorted set of names, so the assertions ignore order and
   * duplicates. ETDatabaseElement is tried first, then ETDatabaseColumnElement, and anything else
   * is cast to ObjectIdentifierRecord, which throws ClassCastException for another type.
   */
  private static Set<String> names(Collection<?> elements)
  {
    Set<String> names = new TreeSet<String>();
    for (Object element : elements)
    {
      names.add(element instanceof ETDatabaseElement ? ((ETDatabaseElement) element).getName()
          : element instanceof ETDatabaseColumnElement ? ((ETDatabaseColumnElement) element).getName()
          : ((ObjectIdentifierRecord) element).getObjectIdentifier().getName());
    }
    return names;
  }

  /**
   * Builds a table element the way a statement's context holds it. The alias is what each found
   * column's parent reports in the context lookup below.
   */
  private static ETDatabaseElement table(String name, String schema, String alias)
  {
    ETDatabaseElement element = new ETDatabaseElement();
    element.setName(name);
    element.setSchema(schema);
    element.setType(EnumObjectType.TABLE);
    element.setAlias(alias);
    return element;
  }

  @Test
  void lookupsOnPostgresql() throws Exception
  {
    ServerIdentifier pg = TestServers.postgres();
    TestServers.execute(pg, "DROP TABLE IF EXISTS lk_emp, lk_dept CASCADE",
        "CREATE TABLE lk_dept (id int PRIMARY KEY, dname varchar(30) UNIQUE)",
        "CREATE TABLE lk_emp (id int PRIMARY KEY, dept_id int REFERENCES lk_dept(id), ename varchar(40) NOT NULL,"
            + " salary numeric(10,2))",
        "CREATE INDEX lk_emp_ename_ix ON lk_emp (ename)",
        "CREATE VIEW lk_emp_v AS SELECT id, ename FROM lk_emp",
        "CREATE OR REPLACE FUNCTION lk_bonus(p_salary numeric) RETURNS numeric LANGUAGE sql AS 'SELECT p_salary / 10'");
    // Initializing the index and then reindexing makes the tables, view, index and function just
    // created visible to the engine.
    TestServers.initializeObjectIndex();
    TestServers.reindex(pg);
    // Objects PostgreSQL has no notion of are added to the index directly.
    ObjectIndex index = ObjectIndex.getInstance();
    // The returned package record becomes NET_PAY's parent, which getPackageRoutines later
    // reports. NET_PAY's single ColumnRecord is an IN parameter.
    ObjectIdentifierRecord pay = index.addRecord(pg,
        GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.PACKAGE, "LK_PAY", "public", null), null, null);
    index.addRecord(pg, GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.PACKAGEFUNCTION, "NET_PAY", "public", null),
        pay, List.of(new ColumnRecord("P_GROSS", "NUMBER", 1, null, 10, 2, true, ColumnRecord.ParameterType.IN)));
    index.addRecord(pg, GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.SYNONYM, "LK_STAFF", "public", null), null, null);
    index.addRecord(pg, GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.ALIAS, "LK_WORKERS", "public", null), null, null);

    IETLookupEngine engine = ETLookupEngineFactory.getEngine();
    List<String> pub = List.of("public");

    // PostgreSQL reports no mixed-case identifiers, so names match ignoring case.
    assertEquals(Set.of("lk_emp", "lk_emp_v"), names(engine.getTables(pg, null, pub, "LK_E", false)));

    // Columns come back in table definition order, hence a List comparison rather than a set.
    List<ETDatabaseColumnElement> columns = engine.getColumns(pg, null, "public", "lk_emp", null, ANY);
    assertEquals(List.of("id", "dept_id", "ename", "salary"), columns.stream().map(ETDatabaseColumnElement::getName).toList());
    // Index 3 is salary, declared numeric(10,2), so its scale is 2.
    assertEquals(Integer.valueOf(2), columns.get(3).getScale());
    assertEquals("lk_emp", columns.get(0).getParent().getName());
    // The prefix "en" keeps only ename out of the four columns.
    assertEquals(Set.of("ename"), names(engine.getColumns(pg, null, "public", "lk_emp", "en", ANY)));

    ETDatabaseElement[] context = { table("lk_emp", "public", "e"), table("lk_dept", "public", "d") };
    // Here "d" filters column names across every context table rather than naming an alias.
    // dept_id comes from lk_emp (alias e) and dname from lk_dept (alias d), while id, ename and
    // salary are dropped.
    for (ETDatabaseColumnElement column : engine.getColumns(pg, context, "d", ANY))
    {
      assertEquals(column.getName().equals("dname") ? "d" : "e", column.getParent().getAlias());
    }
    assertEquals(Set.of("dept_id", "dname"), names(engine.getColumns(pg, context, "d", ANY)));

    // As the analyzer hands them over, the routine name travels in the second argument.
    List<ETDatabaseElement> routines = engine.getRoutines(pg, "lk_*", pub, null, List.of(EnumObjectType.FUNCTION));
    // "lk_*" is a wildcard pattern restricted to FUNCTION, so only lk_bonus matches.
    assertEquals(Set.of("lk_bonus"), names(routines));
    assertTrue(routines.get(0).getChildren().stream().anyMatch(p -> p.getName().equals("p_salary") && p.getParameterType().equals("IN")));
    // A routine's children are parameters, a table's are columns.
    assertEquals(EnumObjectType.PARAMETER, routines.get(0).getChildren().get(0).getType());
    // With the last argument true, the table comes back with its columns as children.
    assertEquals(EnumObjectType.COLUMN, engine.getTables(pg, null, pub, "lk_dept", true).get(0).getChildren().get(0).getType());

    assertEquals(Set.of("LK_PAY"), names(engine.getPackages(false, pg, "LK_*", pub)));
    // The same lookup with the first flag true returns nothing for this index.
    assertTrue(engine.getPackages(true, pg, "LK_*", pub).isEmpty());
    // The routine pattern, the schemas, the owning package name and the routine types are passed
    // in that order. The pattern NET* finds the hand-added NET_PAY.
    List<ETDatabaseElement> packageRoutines = engine.getPackageRoutines(pg, "NET*", pub, "LK_PAY",
        List.of(EnumObjectType.PACKAGEFUNCTION, EnumObjectType.PACKAGEPROCEDURE));
    assertEquals(Set.of("NET_PAY"), names(packageRoutines));
    assertEquals("LK_PAY", packageRoutines.get(0).getParent().getName());
    assertEquals("IN", packageRoutines.get(0).getChildren().get(0).getParameterType());

    // The lower-case pattern "lk_st*" still finds LK_STAFF, because matching on PostgreSQL ignores
    // case.
    assertEquals(Set.of("LK_STAFF"), names(engine.getSynonyms(pg, null, "lk_st*", pub)));
    assertEquals(Set.of("LK_WORKERS"), names(engine.getAliases(pg, null, "LK_W*", pub)));
    assertTrue(names(engine.getSchemas(pg, null)).contains("public"));

    List<ObjectIdentifierRecord> indexes = engine.getIndexes(pg, null, pub, "lk_emp");
    // lk_emp_pkey is the name PostgreSQL gives the index behind the PRIMARY KEY. lk_emp_ename_ix
    // is the explicit CREATE INDEX.
    assertEquals(Set.of("lk_emp_pkey", "lk_emp_ename_ix"), names(indexes));
    for (ObjectIdentifierRecord record : indexes)
    {
      ObjectIdentifier id = record.getObjectIdentifier();
      assertEquals(id.getName().endsWith("pkey") ? EnumObjectType.PRIMARYKEYINDEX : EnumObjectType.INDEX, id.getType());
    }
    // PostgreSQL names the index behind dname's UNIQUE constraint lk_dept_dname_key, and the
    // engine types it UNIQUEKEYINDEX.
    assertEquals(EnumObjectType.UNIQUEKEYINDEX,
        engine.getIndexes(pg, null, pub, "lk_dept").stream().filter(r -> r.getObjectIdentifier().getName().equals("lk_dept_dname_key"))
            .findFirst().get().getObjectIdentifier().getType());
    // The names-only variant fills each index column's name but leaves its data type null.
    ColumnRecord nameOnly = engine.getIndexesOnlyNamesForColumns(pg, null, pub, "lk_emp").stream()
        .filter(r -> r.getObjectIdentifier().getName().equals("lk_emp_ename_ix")).findFirst().get().getColumns().iterator().next();
    assertEquals("ename", nameOnly.getName());
    assertNull(nameOnly.getDatatypeName());

    // lk_emp holds the one foreign key, with dept_id as its column and lk_emp as the key's parent.
    // lk_dept is only referenced, so it has none.
    List<ObjectIdentifierRecord> keys = engine.getForeignKeys(pg, null, pub, "lk_emp", false);
    assertEquals(1, keys.size());
    assertEquals("lk_emp", keys.get(0).getObjectIdentifier().getParent().getName());
    assertEquals("dept_id", keys.get(0).getColumns().iterator().next().getName());
    assertTrue(engine.getForeignKeys(pg, null, pub, "lk_dept", false).isEmpty());
  }

  @Test
  void elementsEqualIgnoringCase()
  {
    // Equal ignoring case, so they hash alike and a hash set keeps one.
    assertEquals(1, new HashSet<ETDatabaseElement>(List.of(table("lk_emp", "public", "e"), table("LK_EMP", "PUBLIC", "E"))).size());
    ETDatabaseColumnElement lower = new ETDatabaseColumnElement();
    lower.setName("p_id");
    lower.setDatatypeName("int");
    lower.setParameterType("in");
    ETDatabaseColumnElement upper = new ETDatabaseColumnElement();
    upper.setName("p_id");
    upper.setDatatypeName("INT");
    upper.setParameterType("IN");
    // Column elements that differ only in the case of data type and parameter type count as equal
    // and hash alike.
    assertEquals(1, new HashSet<ETDatabaseColumnElement>(List.of(lower, upper)).size());
    // An unnamed element with a schema and no type against a named one without type.
    ETDatabaseElement unnamed = new ETDatabaseElement();
    unnamed.setSchema("public");
    ETDatabaseElement named = new ETDatabaseElement();
    named.setName("lk_emp");
    named.setSchema("public");
    // The comparison is checked both ways and with the case-sensitive variant. None of them may
    // treat the unnamed element as equal.
    assertFalse(unnamed.equals(named));
    assertFalse(named.equals(unnamed));
    assertFalse(unnamed.equalsCaseSensitive(named));
  }

  @Test
  void lookupsOnMariadb() throws Exception
  {
    ServerIdentifier my = TestServers.mysql();
    // The connection's catalog is its current database, which all MariaDB lookups below pass
    // instead of a schema.
    String db = my.getConnectionDef().getCatalog();
    // The view is dropped first because it selects from lk_emp.
    TestServers.execute(my, "DROP VIEW IF EXISTS lk_emp_v", "DROP TABLE IF EXISTS lk_emp, lk_dept",
        "DROP PROCEDURE IF EXISTS lk_raise",
        "CREATE TABLE lk_dept (id int PRIMARY KEY, dname varchar(30))",
        "CREATE TABLE lk_emp (id int PRIMARY KEY, dept_id int, ename varchar(40) NOT NULL,"
            + " CONSTRAINT lk_emp_dept_fk FOREIGN KEY (dept_id) REFERENCES lk_dept (id))",
        "CREATE VIEW lk_emp_v AS SELECT id, ename FROM lk_emp",
        "CREATE PROCEDURE lk_raise(IN p_id int) UPDATE lk_emp SET ename = ename WHERE id = p_id");
    TestServers.initializeObjectIndex();
    TestServers.reindex(my);
    IETLookupEngine engine = ETLookupEngineFactory.getEngine();

    // MariaDB's databases are catalogs; it has no schemas, so the lookups name none.
    assertEquals(Set.of("lk_emp", "lk_emp_v"), names(engine.getTables(my, db, (String) null, "lk_e", false)));
    // The cast picks the overload taking a single schema name as a String.
    assertEquals(List.of("id", "dept_id", "ename"),
        engine.getColumns(my, db, (String) null, "lk_emp", null, ANY).stream().map(ETDatabaseColumnElement::getName).toList());
    // On MariaDB the schema list is null and the database goes in the catalog argument.
    List<ETDatabaseElement> routines = engine.getRoutines(my, "lk_*", null, db, List.of(EnumObjectType.PROCEDURE));
    assertEquals(Set.of("lk_raise"), names(routines));
    assertEquals("IN", routines.get(0).getChildren().get(0).getParameterType());
    assertTrue(names(engine.getCatalogs(my)).contains(db));
    assertTrue(engine.getSchemas(my, db).isEmpty());
    // MariaDB always names a primary key index PRIMARY.
    assertTrue(names(engine.getIndexes(my, db, null, "lk_emp")).contains("PRIMARY"));
    // The foreign key carries the name given in its CONSTRAINT clause.
    assertEquals(Set.of("lk_emp_dept_fk"), names(engine.getForeignKeys(my, db, null, "lk_emp", false)));
  }
}
