package com.lanronia.talon.core.sqlassist.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.talon.core.TestServers;
import com.lanronia.talon.core.sqlassist.SqlAtCaret;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Completion in INSERT, UPDATE, DELETE, MERGE and routine calls typed up to a caret ("|"),
 * through the parser stand-in and PredictorFactory.
 */
class DmlCompletionTest
{
  @Test
  void completionInDmlAndCalls() throws Exception
  {
    ServerIdentifier pg = TestServers.postgres();
    TestServers.execute(pg, "DROP TABLE IF EXISTS dc_emp CASCADE",
        "CREATE TABLE dc_emp (empno int PRIMARY KEY, ename varchar(40), sal numeric(10,2))");
    ServerIdentifier my = TestServers.mysql();
    TestServers.execute(my, "DROP TABLE IF EXISTS dc_emp", "DROP PROCEDURE IF EXISTS dc_raise",
        "CREATE TABLE dc_emp (empno int PRIMARY KEY, ename varchar(40), sal decimal(10,2))",
        "CREATE PROCEDURE dc_raise(IN p_empno INT) UPDATE dc_emp SET sal = sal * 1.1 WHERE empno = p_empno");
    TestServers.initializeObjectIndex();
    TestServers.reindex(pg);
    TestServers.reindex(my);
    Set<String> columns = Set.of("empno", "ename", "sal");

    // tables after INSERT INTO / UPDATE / DELETE FROM
    for (String sql : new String[] { "INSERT INTO dc_e|", "UPDATE dc_e|", "DELETE FROM dc_e|" })
    {
      assertEquals(Set.of("dc_emp"), new SqlAtCaret(pg, sql).completions(), sql);
    }
    // columns in the column list, SET, WHERE, RETURNING, MERGE's UPDATE SET
    for (String sql : new String[] { "INSERT INTO dc_emp (empno, |) VALUES (1, 'x')", "UPDATE dc_emp SET |",
        "UPDATE dc_emp e SET ename = 'x' WHERE e.|", "DELETE FROM dc_emp RETURNING |",
        "INSERT INTO dc_emp (empno) VALUES (1) RETURNING |",
        "MERGE INTO dc_emp t USING dc_emp s ON (t.empno = s.empno) WHEN MATCHED THEN UPDATE SET t.ename = s.|" })
    {
      assertTrue(new SqlAtCaret(pg, sql).completions().containsAll(columns), sql);
    }
    // MySQL: VALUES, INSERT ... SET and ON DUPLICATE KEY UPDATE; routines after CALL and EXEC
    for (String sql : new String[] { "INSERT INTO dc_emp VALUES (|", "INSERT INTO dc_emp SET |",
        "INSERT INTO dc_emp (empno) VALUES (1) ON DUPLICATE KEY UPDATE |" })
    {
      assertTrue(new SqlAtCaret(my, sql).completions().containsAll(columns), sql);
    }
    assertEquals(Set.of("dc_raise"), new SqlAtCaret(my, "CALL dc_r|").completions());
    assertEquals(Set.of("dc_raise"), new SqlAtCaret(my, "EXEC dc_r|").completions());
    // the target after INSERT INTO / INSERT (INTO optional on MySQL) / UPDATE; schemas after CALL
    assertTrue(new SqlAtCaret(pg, "INSERT INTO |").completions().contains("dc_emp"));
    assertTrue(new SqlAtCaret(my, "INSERT |").completions().contains("dc_emp"));
    assertTrue(new SqlAtCaret(pg, "UPDATE |").completions().contains("public"));
    assertTrue(new SqlAtCaret(my, "CALL |").completions().contains("information_schema"));

    // SQL Server (H2 stands in): OUTPUT and TOP columns, COMPUTE aggregates, schemas after DELETE / EXEC
    ServerIdentifier ss = h2("dc_ss", EnumServerType.SQLSERVER, "MSSQLServer", "11.0");
    TestServers.execute(ss, "CREATE TABLE dc_emp (empno int PRIMARY KEY, ename varchar(40), sal decimal(10,2))");
    TestServers.reindex(ss);
    for (String sql : new String[] { "DELETE FROM dc_emp OUTPUT deleted.| WHERE empno = 1", "DELETE FROM dc_emp OUTPUT |",
        "SELECT TOP 10 | FROM dc_emp" })
    {
      assertTrue(new SqlAtCaret(ss, sql).completions().containsAll(Set.of("EMPNO", "ENAME", "SAL")), sql);
    }
    assertTrue(new SqlAtCaret(ss, "SELECT ename, sal FROM dc_emp ORDER BY ename COMPUTE sum(|)").completions().contains("SUM"));
    assertEquals(Set.of(), new SqlAtCaret(ss, "SELECT ename, sal FROM dc_emp ORDER BY ename COMPUTE |").completions());
    assertTrue(new SqlAtCaret(ss, "DELETE |").completions().contains("PUBLIC"));
    // no delete target before a FROM clause that has its FROM keyword
    assertEquals(Set.of(), new SqlAtCaret(ss, "DELETE | FROM dc_emp").completions());
    assertTrue(new SqlAtCaret(ss, "EXEC |").completions().contains("PUBLIC"));

    // Firebird (H2 stands in): ROWS columns, PLAN tables
    ServerIdentifier fb = h2("dc_fb", EnumServerType.FIREBIRD, "Regular", "2.5");
    TestServers.execute(fb, "CREATE TABLE dc_emp (empno int PRIMARY KEY, ename varchar(40), sal decimal(10,2))");
    TestServers.reindex(fb);
    assertTrue(new SqlAtCaret(fb, "SELECT * FROM dc_emp ROWS |").completions().containsAll(Set.of("EMPNO", "ENAME", "SAL")));
    assertEquals(Set.of("DC_EMP"), new SqlAtCaret(fb, "SELECT * FROM dc_emp PLAN (|").completions());

    // Oracle (H2 stands in; packages go into the index): CONNECT BY columns, package routines after "pkg."
    ServerIdentifier ora = h2("dc_ora", EnumServerType.ORACLE, "Oracle", "12.1");
    TestServers.execute(ora, "CREATE TABLE dc_emp (empno int PRIMARY KEY, ename varchar(40), mgr int)");
    TestServers.reindex(ora);
    assertTrue(new SqlAtCaret(ora, "SELECT ename FROM dc_emp CONNECT BY |").completions().containsAll(Set.of("EMPNO", "MGR")));
    ObjectIndex index = ObjectIndex.getInstance();
    ObjectIdentifierRecord pkg = index.addRecord(ora,
        GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.PACKAGE, "DC_PAY", "PUBLIC", null), null, null);
    index.addRecord(ora, GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.PACKAGEPROCEDURE, "RAISE_SAL", "PUBLIC", null),
        pkg, null);
    assertTrue(new SqlAtCaret(ora, "BEGIN dc_pay.| END;").completions().contains("RAISE_SAL"));
    assertTrue(new SqlAtCaret(ora, "CALL dc_pay.|").completions().contains("RAISE_SAL"));
  }

  /** An H2 in-memory database in a vendor's mode, as that vendor's stand-in server. */
  static ServerIdentifier h2(String name, EnumServerType type, String mode, String version) throws Exception
  {
    String url = "jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
    ServerIdentifier server = new ServerIdentifier(name, type, ServerVersion.V(version), url, null, null);
    server.connect();
    return server;
  }
}
