/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.infrastructure;

/**
 * SQL dialects (vendor and version) the parser understands.
 */
public enum EnumParserVersion
{
	ORACLE_816,
	ORACLE_92,
	ORACLE_10,
	ORACLE_11,
	ORACLE_12,
	DB2_7,
	DB2_8,
	DB2_9,
	OS390_7,
	OS390_8,
	OS390_9,
	SQLSERVER_2000,
	SQLSERVER_2005,
	SQLSERVER_2008,
	SQLSERVER_2012,
	SYBASE_12,
	SYBASE_125,
	SYBASE_15,
	SYBASE_16,
	MYSQL_51,
	POSTGRESQL_9,
	GREENPLUM_4,
	INTERBASE_2007,
	INTERBASE_2009,
	FIREBIRD_20;

	public boolean isOracle()
	{
		return name().startsWith("ORACLE_");
	}

	public boolean isDB2()
	{
		return name().startsWith("DB2_") || name().startsWith("OS390_");
	}

	public boolean isSqlServer()
	{
		return name().startsWith("SQLSERVER_");
	}

	public boolean isSybase()
	{
		return name().startsWith("SYBASE_");
	}

	/** SQL Server and Sybase share the Transact-SQL syntax (TOP, COMPUTE, [names], EXEC). */
	public boolean isTransactSql()
	{
		return isSqlServer() || isSybase();
	}

	public boolean isMySql()
	{
		return this == MYSQL_51;
	}

	public boolean isPostgreSql()
	{
		return this == POSTGRESQL_9 || this == GREENPLUM_4;
	}

	public boolean isInterBase()
	{
		return name().startsWith("INTERBASE_") || this == FIREBIRD_20;
	}
}
