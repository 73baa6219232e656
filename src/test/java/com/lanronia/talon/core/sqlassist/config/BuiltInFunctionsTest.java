/*
 * Checks that the built-in function lists loaded per parser version follow each dialect's chain of
 * configuration files, and that they split into plain functions and aggregates. The names helper
 * turns the factory's elements into a list of names and asserts that each one has the FUNCTION
 * type. The single test then compares those lists for Oracle, SQL Server, MySQL and PostgreSQL
 * versions.
 */
package com.lanronia.talon.core.sqlassist.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BuiltInFunctionsTest
{
  /**
   * Collects the names the factory returns for a parser version. As the assertions show,
   * aggregatesOnly true yields aggregates and false yields the other functions. The test fails at
   * once if any element is not typed FUNCTION, so aggregates carry that type too.
   */
  private static List<String> names(EnumParserVersion version, boolean aggregatesOnly)
  {
    List<String> names = new ArrayList<String>();
    for (ETDatabaseElement element : BuiltInFunctionsFactory.getFactory().getDatabaseObjects(version, aggregatesOnly))
    {
      assertEquals(EnumObjectType.FUNCTION, element.getType());
      names.add(element.getName());
    }
    return names;
  }

  @Test
  void dialectFunctionsAndAggregatesFollowTheVersionChain()
  {
    // ORACLE_11 reads the 8.1.6, 9.2, 10 and 11 files; 8.1.6 alone lacks the newer functions.
    List<String> oracle11 = names(EnumParserVersion.ORACLE_11, false);
    assertTrue(oracle11.containsAll(List.of("NVL", "DECODE", "COALESCE", "REGEXP_LIKE", "REGEXP_COUNT")));
    // SUM is an aggregate, so it appears only when aggregatesOnly is true.
    assertFalse(oracle11.contains("SUM"));
    assertFalse(names(EnumParserVersion.ORACLE_816, false).contains("REGEXP_LIKE"));
    List<String> oracleAggregates = names(EnumParserVersion.ORACLE_11, true);
    assertTrue(oracleAggregates.containsAll(List.of("SUM", "COUNT", "MEDIAN", "LISTAGG")));
    assertFalse(oracleAggregates.contains("NVL"));

    // List.contains compares case-sensitively, so these dialects' names must come back in upper
    // case and the PostgreSQL ones in lower case.
    assertTrue(names(EnumParserVersion.SQLSERVER_2012, false).containsAll(List.of("GETDATE", "ISNULL", "IIF")));
    assertTrue(names(EnumParserVersion.MYSQL_51, false).containsAll(List.of("IFNULL", "DATE_FORMAT")));
    assertTrue(names(EnumParserVersion.MYSQL_51, true).contains("GROUP_CONCAT"));
    // POSTGRESQL_9 also reads the GREENPLUM_4 files.
    assertTrue(names(EnumParserVersion.POSTGRESQL_9, false).containsAll(List.of("coalesce", "to_char", "format")));
    List<String> pgAggregates = names(EnumParserVersion.POSTGRESQL_9, true);
    assertTrue(pgAggregates.containsAll(List.of("sum", "bool_and", "string_agg")));
    assertFalse(pgAggregates.contains("to_char"));
  }
}
