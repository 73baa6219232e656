package com.lanronia.talon.core.semantics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.parser.SQLParser;
import com.lanronia.talon.core.TestServers;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.sqlassist.models.SQLAssistProvider;
import com.lanronia.talon.core.utils.BasicParserVersionSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Semantic validation of SQL text through the parser stand-in, against tables created on the
 * server.
 */
class SemanticValidationTest
{
  private static List<String> problems(ServerIdentifier server, String sql)
  {
    IFragmentManager manager = SQLParser.parse(sql, BasicParserVersionSupport.getParserVersion(server));
    List<String> result = new ArrayList<String>();
    for (SQLProblem problem : new SQLStatementSemanticValidator().performValidation(new SQLAssistProvider(server),
        manager.getStatement(0), server.getConnectionDef().getCatalog()))
    {
      result.add(problem.getSeverity() + " " + problem.getMessage() + " @" + problem.getOffset() + "+" + problem.getLength());
    }
    return result;
  }

  /**
   * The number of open sessions on the H2 database.
   */
  private static long sessions(ServerIdentifier server) throws SQLException
  {
    try (Connection connection = server.getConnection();
        ResultSet count = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"))
    {
      count.next();
      return count.getLong(1);
    }
  }

  @Test
  void unknownTablesAndColumnsOnPostgresql() throws Exception
  {
    ServerIdentifier pg = TestServers.postgres();
    TestServers.execute(pg, "DROP TABLE IF EXISTS sv_emp, sv_dept CASCADE",
        "CREATE TABLE sv_dept (deptno int PRIMARY KEY, dname varchar(30))",
        "CREATE TABLE sv_emp (empno int PRIMARY KEY, ename varchar(40), deptno int)");
    TestServers.initializeObjectIndex();
    TestServers.reindex(pg);

    assertEquals(List.of(), problems(pg,
        "SELECT e.ename, d.dname FROM sv_emp e JOIN sv_dept d ON e.deptno = d.deptno WHERE e.empno > 1 ORDER BY ename"));
    assertEquals(List.of("ERROR Table or view \"sv_nosuch\" was not found. @31+9",
        "ERROR Column \"foo\" was not found. @14+3"), problems(pg, "SELECT ename, foo FROM sv_emp, sv_nosuch"));
    assertEquals(List.of("ERROR Column \"bar\" was not found. @33+5"),
        problems(pg, "SELECT ename FROM sv_emp e WHERE e.bar = 1"));
    // a quoted name still being typed
    assertEquals(List.of(), problems(pg, "SELECT * FROM sv_emp \"e"));
    // a subquery on the right of a JOIN is validated too
    assertEquals(List.of("ERROR Column \"foo\" was not found. @50+3"),
        problems(pg, "SELECT e.ename FROM sv_emp e JOIN (SELECT deptno, foo FROM sv_dept) d ON e.deptno = d.deptno"));
  }

  /**
   * A table or routine the index does not know is resolved by the server's own catalog queries
   * (DB2's SYSCAT.TABLES and SYSCAT.ROUTINES, here views of H2's catalog).
   */
  @Test
  void serverSideResolutionOnDb2() throws Exception
  {
    ServerIdentifier db2 = new ServerIdentifier("db2", EnumServerType.DB2, ServerVersion.V("9.7"),
        "jdbc:h2:mem:sv_db2;MODE=DB2;DB_CLOSE_DELAY=-1", null, null);
    db2.connect();
    TestServers.initializeObjectIndex();
    TestServers.execute(db2, "CREATE TABLE SV_EMP (EMPNO INT, ENAME VARCHAR(40))");
    TestServers.reindex(db2);
    // created after the index has read the server
    TestServers.execute(db2, "CREATE TABLE SV_LATE (ID INT)", "CREATE SCHEMA SYSCAT",
        "CREATE VIEW SYSCAT.TABLES AS SELECT 'T' AS TYPE, TABLE_SCHEMA AS TABSCHEMA, TABLE_NAME AS TABNAME"
            + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE'",
        TestServers.createAlias("SV_FN", "schemaName"),
        "CREATE VIEW SYSCAT.ROUTINES AS SELECT 'F' AS ROUTINETYPE, ROUTINE_SCHEMA AS ROUTINESCHEMA,"
            + " ROUTINE_NAME AS ROUTINENAME FROM INFORMATION_SCHEMA.ROUTINES");

    assertEquals(List.of(), problems(db2, "SELECT ENAME FROM SV_EMP"));
    assertEquals(List.of(), problems(db2, "SELECT * FROM SV_LATE"));
    // a routine name only the routine catalog knows
    assertEquals(List.of(), problems(db2, "SELECT * FROM SV_FN"));
    assertEquals(List.of("ERROR Table or view \"SV_NONE\" was not found. @14+7"),
        problems(db2, "SELECT * FROM SV_NONE"));
    // an alias's columns are not checked, also when a subquery in the FROM list follows it
    ObjectIndex.getInstance().addRecord(db2,
        GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.ALIAS, "SV_STAFF", "PUBLIC", null), null, null);
    assertEquals(List.of(), problems(db2, "SELECT ENAME FROM SV_STAFF"));
    assertEquals(List.of(), problems(db2, "SELECT ENAME FROM SV_STAFF, (SELECT EMPNO FROM SV_EMP) S"));
  }

  /**
   * Oracle's resolver on H2: SYS.ALL_OBJECTS and SYS.ALL_SYNONYMS as plain tables, filled after the
   * index has read the server, and SYS_CONTEXT answering H2's current schema.
   */
  @Test
  void serverSideAmbiguityOnOracle() throws Exception
  {
    ServerIdentifier oracle = new ServerIdentifier("ora", EnumServerType.ORACLE, ServerVersion.V("11.2"),
        "jdbc:h2:mem:sv_ora_sys;MODE=Oracle;DB_CLOSE_DELAY=-1", null, null);
    oracle.connect();
    TestServers.initializeObjectIndex();
    TestServers.reindex(oracle);
    TestServers.execute(oracle, TestServers.createAlias("SYS_CONTEXT", "sysContext"),
        "CREATE SCHEMA SYS", "CREATE TABLE SYS.ALL_OBJECTS (OBJECT_TYPE VARCHAR(30), OWNER VARCHAR(30), OBJECT_NAME VARCHAR(30))",
        "CREATE TABLE SYS.ALL_SYNONYMS (OWNER VARCHAR(30), SYNONYM_NAME VARCHAR(30))",
        "INSERT INTO SYS.ALL_OBJECTS VALUES ('TABLE', 'PUBLIC', 'SV_TWICE')",
        "INSERT INTO SYS.ALL_SYNONYMS VALUES ('PUBLIC', 'SV_TWICE'), ('PUBLIC', 'SV_SYN')");

    assertEquals(List.of("ERROR Table name \"sv_twice\" is ambiguous: it matches more than one object. @14+8"),
        problems(oracle, "SELECT * FROM sv_twice"));
    assertEquals(List.of(), problems(oracle, "SELECT * FROM sv_syn"));
    assertEquals(List.of("ERROR Table or view \"sv_gone\" was not found. @14+7"), problems(oracle, "SELECT * FROM sv_gone"));
    // the connection of the server's catalog queries is closed again
    long sessions = sessions(oracle);
    problems(oracle, "SELECT * FROM sv_gone");
    assertEquals(sessions, sessions(oracle));
  }

  @Test
  void tablesAndDatabaseLinkWarningOnOracle() throws Exception
  {
    ServerIdentifier oracle = new ServerIdentifier("ora", EnumServerType.ORACLE, ServerVersion.V("11.2"),
        "jdbc:h2:mem:sv_ora;MODE=Oracle;DB_CLOSE_DELAY=-1", null, null);
    oracle.connect();
    TestServers.initializeObjectIndex();
    TestServers.execute(oracle, "CREATE TABLE SV_EMP (EMPNO INT, ENAME VARCHAR(40))");
    TestServers.reindex(oracle);

    // Oracle has no catalogs: unquoted names fold to upper case
    assertEquals(List.of(), problems(oracle, "SELECT ename FROM sv_emp"));
    List<String> found = problems(oracle, "SELECT * FROM emp@remote");
    assertEquals("WARNING The statement refers to objects over a database link; they are not checked. @14+10", found.get(0));
  }
}
