/* Stand-in for the maker's object index library (not its real code): written from this project's callers. */
package com.lanronia.objectindex;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Reads the records of one server from its JDBC metadata: catalogs, schemas, tables and views with
 * their columns, functions and procedures with their parameters, and the indexes and foreign keys
 * of the tables.
 */
final class MetadataLoader
{
  /**
   * Table types as drivers name them ("BASE TABLE" is H2's name of a table, which also reports
   * its synonyms as a table type).
   */
  private static final String[] TABLE_TYPES = { "TABLE", "BASE TABLE", "VIEW", "SYNONYM" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

  private final ServerIdentifier server;
  private final DatabaseMetaData metaData;
  private final List<ObjectIdentifierRecord> records = new ArrayList<ObjectIdentifierRecord>();

  /**
   * Tables and views by catalog, schema and name, and routines by catalog, schema and specific
   * name, for attaching their columns and parameters.
   */
  private final Map<List<String>, ObjectIdentifierRecord> tables = new LinkedHashMap<List<String>, ObjectIdentifierRecord>();
  private final Map<List<String>, ObjectIdentifierRecord> routines = new LinkedHashMap<List<String>, ObjectIdentifierRecord>();

  /**
   * The column records of each record, still being filled.
   */
  private final Map<ObjectIdentifierRecord, List<ColumnRecord>> columnsOf = new LinkedHashMap<ObjectIdentifierRecord, List<ColumnRecord>>();

  private MetadataLoader(ServerIdentifier server, DatabaseMetaData metaData)
  {
    this.server = server;
    this.metaData = metaData;
  }

  static List<ObjectIdentifierRecord> load(ServerIdentifier server, Connection connection) throws SQLException
  {
    MetadataLoader loader = new MetadataLoader(server, connection.getMetaData());
    loader.loadCatalogsAndSchemas();
    loader.loadTables();
    loader.loadRoutines();
    for (ObjectIdentifierRecord table : loader.tables.values())
    {
      if (table.getObjectIdentifier().getType() == EnumObjectType.TABLE)
      {
        loader.loadIndexes(table);
        loader.loadForeignKeys(table);
      }
    }
    return loader.records;
  }

  private ObjectIdentifierRecord add(EnumObjectType type, String name, String schema, String catalog,
      ObjectIdentifierRecord parent, List<ColumnRecord> columns)
  {
    ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier(type, name, schema,
        server.hasCatalogs() ? catalog : null);
    ObjectIdentifierRecord record = new ObjectIdentifierRecord(server, id, parent, columns);
    records.add(record);
    columnsOf.put(record, columns);
    return record;
  }

  private void loadCatalogsAndSchemas() throws SQLException
  {
    try (ResultSet rs = metaData.getCatalogs())
    {
      while (rs.next() && server.hasCatalogs())
      {
        add(EnumObjectType.DATABASE, rs.getString("TABLE_CAT"), null, null, null, new ArrayList<ColumnRecord>());
      }
    }
    try (ResultSet rs = metaData.getSchemas())
    {
      while (rs.next())
      {
        add(EnumObjectType.SCHEMA, rs.getString("TABLE_SCHEM"), null, rs.getString("TABLE_CATALOG"), null,
            new ArrayList<ColumnRecord>());
      }
    }
  }

  private void loadTables() throws SQLException
  {
    try (ResultSet rs = metaData.getTables(null, null, "%", TABLE_TYPES))
    {
      while (rs.next())
      {
        // Some drivers also answer system tables to this filter; the index keeps plain ones only.
        String tableType = rs.getString("TABLE_TYPE");
        EnumObjectType type = ("TABLE".equals(tableType) || "BASE TABLE".equals(tableType)) ? EnumObjectType.TABLE
            : "VIEW".equals(tableType) ? EnumObjectType.VIEW
            : "SYNONYM".equals(tableType) ? EnumObjectType.SYNONYM : null;
        if (null != type)
        {
          String catalog = rs.getString("TABLE_CAT");
          String schema = rs.getString("TABLE_SCHEM");
          String name = rs.getString("TABLE_NAME");
          tables.put(Arrays.asList(catalog, schema, name),
              add(type, name, schema, catalog, null, new ArrayList<ColumnRecord>()));
        }
      }
    }
    try (ResultSet rs = metaData.getColumns(null, null, "%", "%"))
    {
      while (rs.next())
      {
        ObjectIdentifierRecord table = tables.get(Arrays.asList(rs.getString("TABLE_CAT"),
            rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")));
        if (null != table)
        {
          boolean numeric = isNumeric(rs.getInt("DATA_TYPE"));
          Long columnSize = getLong(rs, "COLUMN_SIZE");
          columnsOf.get(table).add(new ColumnRecord(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"),
              rs.getInt("ORDINAL_POSITION"), numeric ? null : columnSize,
              numeric && (null != columnSize) ? Integer.valueOf(columnSize.intValue()) : null,
              numeric ? getInteger(rs, "DECIMAL_DIGITS") : null,
              rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, null));
        }
      }
    }
  }

  /**
   * Functions first, then the procedures that are not already known as functions (some drivers
   * answer functions to both calls).
   */
  private void loadRoutines() throws SQLException
  {
    try (ResultSet rs = metaData.getFunctions(null, null, "%"))
    {
      while (rs.next())
      {
        addRoutine(EnumObjectType.FUNCTION, rs.getString("FUNCTION_NAME"), rs.getString("FUNCTION_SCHEM"),
            rs.getString("FUNCTION_CAT"), rs.getString("SPECIFIC_NAME"));
      }
    }
    try (ResultSet rs = metaData.getFunctionColumns(null, null, "%", "%"))
    {
      while (rs.next())
      {
        addParameter(EnumObjectType.FUNCTION, rs, rs.getString("FUNCTION_CAT"), rs.getString("FUNCTION_SCHEM"),
            functionParameterType(rs.getInt("COLUMN_TYPE")));
      }
    }
    try (ResultSet rs = metaData.getProcedures(null, null, "%"))
    {
      while (rs.next())
      {
        addRoutine(EnumObjectType.PROCEDURE, rs.getString("PROCEDURE_NAME"), rs.getString("PROCEDURE_SCHEM"),
            rs.getString("PROCEDURE_CAT"), rs.getString("SPECIFIC_NAME"));
      }
    }
    try (ResultSet rs = metaData.getProcedureColumns(null, null, "%", "%"))
    {
      while (rs.next())
      {
        addParameter(EnumObjectType.PROCEDURE, rs, rs.getString("PROCEDURE_CAT"), rs.getString("PROCEDURE_SCHEM"),
            procedureParameterType(rs.getInt("COLUMN_TYPE")));
      }
    }
  }

  private void addRoutine(EnumObjectType type, String name, String schema, String catalog, String specific)
  {
    List<String> key = Arrays.asList(catalog, schema, null == specific ? name : specific);
    if (!routines.containsKey(key))
    {
      ObjectIdentifierRecord routine = add(type, name, schema, catalog, null, new ArrayList<ColumnRecord>());
      routine.getObjectIdentifier().setSpecific(specific);
      routines.put(key, routine);
    }
  }

  private void addParameter(EnumObjectType type, ResultSet rs, String catalog, String schema,
      ColumnRecord.ParameterType parameterType) throws SQLException
  {
    String specific = rs.getString("SPECIFIC_NAME");
    ObjectIdentifierRecord routine = routines.get(Arrays.asList(catalog, schema, specific));
    if ((null != routine) && (routine.getObjectIdentifier().getType() == type))
    {
      columnsOf.get(routine).add(new ColumnRecord(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"),
          rs.getInt("ORDINAL_POSITION"), getLong(rs, "LENGTH"), getInteger(rs, "PRECISION"),
          getInteger(rs, "SCALE"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, parameterType));
    }
  }

  /**
   * Indexes of the table, each with its key columns. The index of the primary key (named like it,
   * or else the unique index over its columns) is a PRIMARYKEYINDEX, other unique ones are
   * UNIQUEKEYINDEX.
   */
  private void loadIndexes(ObjectIdentifierRecord table) throws SQLException
  {
    ObjectIdentifier tableId = table.getObjectIdentifier();
    String primaryKeyName = null;
    Map<Integer, String> primaryKeyColumns = new TreeMap<Integer, String>();
    try (ResultSet rs = metaData.getPrimaryKeys(tableId.getCatalog(), tableId.getSchema(), tableId.getName()))
    {
      while (rs.next())
      {
        primaryKeyName = rs.getString("PK_NAME");
        primaryKeyColumns.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
      }
    }
    Map<String, List<ColumnRecord>> indexColumns = new LinkedHashMap<String, List<ColumnRecord>>();
    Map<String, Boolean> unique = new LinkedHashMap<String, Boolean>();
    try (ResultSet rs = metaData.getIndexInfo(tableId.getCatalog(), tableId.getSchema(), tableId.getName(), false, true))
    {
      while (rs.next())
      {
        String indexName = rs.getString("INDEX_NAME");
        if ((rs.getShort("TYPE") != DatabaseMetaData.tableIndexStatistic) && (null != indexName))
        {
          unique.put(indexName, !rs.getBoolean("NON_UNIQUE"));
          indexColumns.computeIfAbsent(indexName, name -> new ArrayList<ColumnRecord>())
              .add(keyColumn(table, rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION")));
        }
      }
    }
    boolean primaryKeyIndexNamed = indexColumns.containsKey(primaryKeyName);
    for (Map.Entry<String, List<ColumnRecord>> index : indexColumns.entrySet())
    {
      List<String> columnNames = new ArrayList<String>();
      for (ColumnRecord column : index.getValue())
      {
        columnNames.add(column.getName());
      }
      boolean primaryKey = primaryKeyIndexNamed ? index.getKey().equals(primaryKeyName)
          : unique.get(index.getKey()) && !primaryKeyColumns.isEmpty()
              && columnNames.equals(new ArrayList<String>(primaryKeyColumns.values()));
      EnumObjectType type = primaryKey ? EnumObjectType.PRIMARYKEYINDEX
          : unique.get(index.getKey()) ? EnumObjectType.UNIQUEKEYINDEX : EnumObjectType.INDEX;
      add(type, index.getKey(), tableId.getSchema(), tableId.getCatalog(), table, index.getValue());
    }
  }

  /**
   * Foreign keys declared on the table, each with its referencing columns.
   */
  private void loadForeignKeys(ObjectIdentifierRecord table) throws SQLException
  {
    ObjectIdentifier tableId = table.getObjectIdentifier();
    Map<String, ObjectIdentifierRecord> keys = new LinkedHashMap<String, ObjectIdentifierRecord>();
    try (ResultSet rs = metaData.getImportedKeys(tableId.getCatalog(), tableId.getSchema(), tableId.getName()))
    {
      while (rs.next())
      {
        // Unnamed keys are told apart by the table they reference.
        String keyName = rs.getString("FK_NAME");
        String mapKey = (null != keyName) ? keyName : rs.getString("PKTABLE_SCHEM") + '.' + rs.getString("PKTABLE_NAME");
        ObjectIdentifierRecord key = keys.get(mapKey);
        if (null == key)
        {
          key = add(EnumObjectType.FOREIGNKEY, keyName, tableId.getSchema(), tableId.getCatalog(), table,
              new ArrayList<ColumnRecord>());
          keys.put(mapKey, key);
        }
        columnsOf.get(key).add(keyColumn(table, rs.getString("FKCOLUMN_NAME"), rs.getInt("KEY_SEQ")));
      }
    }
  }

  /**
   * The table's column of that name, at the given position in a key.
   */
  private ColumnRecord keyColumn(ObjectIdentifierRecord table, String name, int position)
  {
    for (ColumnRecord column : columnsOf.get(table))
    {
      if (Objects.equals(name, column.getName()))
      {
        return new ColumnRecord(name, column.getDatatypeName(), position, column.getSize(), column.getPrecision(),
            column.getScale(), column.isNullable(), null);
      }
    }
    // An expression index has no table column behind it.
    return new ColumnRecord(name, null, position, null, null, null, true, null);
  }

  private static ColumnRecord.ParameterType functionParameterType(int columnType)
  {
    switch (columnType)
    {
      case DatabaseMetaData.functionColumnIn: return ColumnRecord.ParameterType.IN;
      case DatabaseMetaData.functionColumnInOut: return ColumnRecord.ParameterType.INOUT;
      case DatabaseMetaData.functionColumnOut: return ColumnRecord.ParameterType.OUT;
      case DatabaseMetaData.functionReturn: return ColumnRecord.ParameterType.RETURN;
      case DatabaseMetaData.functionColumnResult: return ColumnRecord.ParameterType.RESULT;
      default: return null;
    }
  }

  private static ColumnRecord.ParameterType procedureParameterType(int columnType)
  {
    switch (columnType)
    {
      case DatabaseMetaData.procedureColumnIn: return ColumnRecord.ParameterType.IN;
      case DatabaseMetaData.procedureColumnInOut: return ColumnRecord.ParameterType.INOUT;
      case DatabaseMetaData.procedureColumnOut: return ColumnRecord.ParameterType.OUT;
      case DatabaseMetaData.procedureColumnReturn: return ColumnRecord.ParameterType.RETURN;
      case DatabaseMetaData.procedureColumnResult: return ColumnRecord.ParameterType.RESULT;
      default: return null;
    }
  }

  private static boolean isNumeric(int dataType)
  {
    switch (dataType)
    {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
        return true;
      default:
        return false;
    }
  }

  private static Long getLong(ResultSet rs, String column) throws SQLException
  {
    long value = rs.getLong(column);
    return rs.wasNull() ? null : Long.valueOf(value);
  }

  private static Integer getInteger(ResultSet rs, String column) throws SQLException
  {
    int value = rs.getInt(column);
    return rs.wasNull() ? null : Integer.valueOf(value);
  }
}
