package com.lanronia.talon.core.sqlassist.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.TestServers;
import com.lanronia.talon.core.sqlassist.SqlAtCaret;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Completion in a SELECT typed up to a caret ("|"), through the parser stand-in and
 * PredictorFactory, against tables of the local PostgreSQL.
 */
class SelectCompletionTest
{
  private static final Set<String> EMP_COLUMNS = Set.of("empno", "ename", "sal", "deptno");

  @Test
  void completionInSelect() throws Exception
  {
    ServerIdentifier pg = TestServers.postgres();
    TestServers.execute(pg, "DROP TABLE IF EXISTS sc_emp, sc_dept CASCADE",
        "CREATE TABLE sc_dept (deptno int PRIMARY KEY, dname varchar(30))",
        "CREATE TABLE sc_emp (empno int PRIMARY KEY, ename varchar(40), sal numeric(10,2), deptno int REFERENCES sc_dept(deptno))");
    TestServers.initializeObjectIndex();
    TestServers.reindex(pg);

    // tables after FROM (a typed prefix; an empty FROM offers the schemas)
    assertEquals(Set.of("sc_dept", "sc_emp"), new SqlAtCaret(pg, "SELECT * FROM sc_|").completions());
    assertTrue(new SqlAtCaret(pg, "SELECT * FROM |").completions().contains("public"));
    // the select list: the FROM tables and their columns
    assertTrue(new SqlAtCaret(pg, "SELECT  | FROM sc_emp").completions().containsAll(EMP_COLUMNS));
    // the columns of an alias, in the select list and in WHERE, also inside a subquery
    assertEquals(EMP_COLUMNS, new SqlAtCaret(pg, "SELECT e.| FROM sc_emp e").completions());
    assertEquals(EMP_COLUMNS, new SqlAtCaret(pg, "SELECT * FROM sc_emp e WHERE e.|").completions());
    assertEquals(Set.of("deptno", "dname"),
        new SqlAtCaret(pg, "SELECT e.ename FROM sc_emp e JOIN sc_dept d ON e.deptno = d.| ").completions());
    assertEquals(Set.of("ename"), new SqlAtCaret(pg,
        "SELECT * FROM sc_dept d WHERE EXISTS (SELECT 1 FROM sc_emp x WHERE x.en| = 'A')").completions());
    // columns in WHERE, GROUP BY, HAVING, ORDER BY, FOR UPDATE OF, a select column and an expression
    for (String sql : new String[] { "SELECT * FROM sc_emp e WHERE e.sal > 10 AND |",
        "SELECT deptno FROM sc_emp GROUP BY |", "SELECT deptno FROM sc_emp GROUP BY deptno HAVING |",
        "SELECT ename FROM sc_emp ORDER BY |", "SELECT * FROM sc_emp WHERE |", "SELECT ename FROM sc_emp FOR UPDATE OF |",
        "SELECT -| FROM sc_emp", "SELECT e.sal + | FROM sc_emp e" })
    {
      assertTrue(new SqlAtCaret(pg, sql).completions().containsAll(EMP_COLUMNS), sql);
    }
    // the caret in the qualifier of a FOR UPDATE OF column: the qualifier's columns
    assertTrue(new SqlAtCaret(pg, "SELECT ename FROM sc_emp e FOR UPDATE OF e|.ename").completions().containsAll(EMP_COLUMNS));
    // a typed prefix in a GROUP BY and an ORDER BY column
    assertEquals(Set.of("ename"), new SqlAtCaret(pg, "SELECT ename FROM sc_emp GROUP BY en|").completions());
    assertTrue(new SqlAtCaret(pg, "SELECT ename FROM sc_emp ORDER BY en|").completions().contains("ename"));
    // built-in functions and aggregates of the dialect (config/builtinfunctions/postgresql)
    assertTrue(new SqlAtCaret(pg, "SELECT su| FROM sc_emp").completions().containsAll(Set.of("sum", "substr")));
    assertTrue(new SqlAtCaret(pg, "SELECT * FROM sc_emp WHERE coa|").completions().contains("coalesce"));
  }
}
