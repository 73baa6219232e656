package com.lanronia.talon.core.sqlassist.hyperlink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.talon.core.TestServers;
import com.lanronia.talon.core.sqlassist.SqlAtCaret;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Hyperlinks for the identifier under a caret ("|"): the object it names and its region.
 */
class HyperlinkTest
{
  /** "TYPE name@offset+length" of each link at the caret. */
  private static List<String> links(ServerIdentifier server, String sqlWithCaret) throws Exception
  {
    IHyperlinkResolver resolver = new SqlAtCaret(server, sqlWithCaret).hyperlinkResolver();
    Collection<SQLObjectHyperlink> found = resolver.resolveHyperlink();
    List<String> result = new ArrayList<String>();
    for (SQLObjectHyperlink link : found)
    {
      result.add(link.getObjectIdentifier().getType_() + " " + link.getHyperlinkText() + "@" + link.getRegion().getOffset()
          + "+" + link.getRegion().getLength());
    }
    return result;
  }

  @Test
  void hyperlinksOfTablesColumnsAndRoutines() throws Exception
  {
    ServerIdentifier pg = TestServers.postgres();
    TestServers.execute(pg, "DROP TABLE IF EXISTS hl_emp CASCADE",
        "CREATE TABLE hl_emp (empno int PRIMARY KEY, ename varchar(40), sal numeric(10,2))",
        "CREATE OR REPLACE FUNCTION hl_bonus(p numeric) RETURNS numeric LANGUAGE sql AS 'SELECT p / 10'");
    ServerIdentifier my = TestServers.mysql();
    TestServers.execute(my, "DROP PROCEDURE IF EXISTS hl_raise",
        "CREATE PROCEDURE hl_raise(IN p INT) SELECT p");
    TestServers.initializeObjectIndex();
    TestServers.reindex(pg);
    TestServers.reindex(my);

    // a table reference, a column name and a function call: region = the name in the text
    assertEquals(List.of("TABLE hl_emp@14+6"), links(pg, "SELECT * FROM hl_e|mp e WHERE e.sal > 1"));
    assertEquals(List.of("COLUMN ename@7+7"), links(pg, "SELECT e.en|ame FROM hl_emp e"));
    assertEquals(List.of("FUNCTION hl_bonus@31+8"), links(pg, "SELECT ename FROM hl_emp WHERE hl_b|onus(sal) > 1"));
    // a call after another call in the same expression
    assertEquals(List.of("FUNCTION lower@40+5"), links(pg, "SELECT 100 * sal / 12 + hl_bonus(sal) + low|er(ename) FROM hl_emp"));
    // a procedure call
    assertEquals(List.of("PROCEDURE hl_raise@5+8"), links(my, "CALL hl_ra|ise(1)"));

    // a package (Oracle, H2 stands in; the package goes into the index)
    ServerIdentifier ora = new ServerIdentifier("hl_ora", EnumServerType.ORACLE, ServerVersion.V(12, 1),
        "jdbc:h2:mem:hl_ora;MODE=Oracle;DB_CLOSE_DELAY=-1", null, null);
    ora.connect();
    TestServers.reindex(ora);
    ObjectIndex.getInstance().addRecord(ora,
        GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.PACKAGE, "HL_PAY", "PUBLIC", null), null, null);
    assertEquals(List.of("PACKAGE HL_PAY@26+6"),
        links(ora, "CREATE OR REPLACE PACKAGE hl_p|ay AS PROCEDURE raise_sal(p NUMBER); END hl_pay;"));
    // a procedure of a package spec links to its package
    assertEquals(List.of("PACKAGE HL_PAY@26+6"),
        links(ora, "CREATE OR REPLACE PACKAGE hl_pay AS PROCEDURE raise_|sal(p NUMBER); END hl_pay;"));
  }
}
