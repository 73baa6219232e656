/*
 * Maps a database connection, or a server type plus version, to the parser version used for its
 * SQL. getParserVersion dispatches on the server type to one private helper per vendor. The
 * helpers that compare version numbers test the major number, and for Sybase also the minor,
 * against fixed thresholds. When the version is null or its major is 0, they fall back to their
 * highest-numbered parser. getDefaultParser calls the same helpers with a null version to reach
 * those fallbacks directly. No state is kept and every method is static.
 */
package com.lanronia.talon.core.utils;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;

/**
 * This class provides basic functionalities to get parser type instance supported for an database vendor.
 */
public final class BasicParserVersionSupport
{

    /**
     * Constructor declared private so that this class will not be instantiated.
     */
    private BasicParserVersionSupport()
    {
        // constructor unused
    }

    /**
     * defaultParserVersion
     **/
    public static final EnumParserVersion DEFAULT_PARSER_VERSION = EnumParserVersion.ORACLE_816;

    /**
     * Generate parser version instance using connection information
     * 
     * @param serverIdentifier
     *            connection.
     * @return parser version.
     */
    public static EnumParserVersion getParserVersion(ServerIdentifier serverIdentifier)
    {
        // A non-null connection may still carry a null type or version; the overload below handles
        // both.
        if (serverIdentifier != null)
        {
            // Delegating means both entry points share one type-and-version mapping.
            return getParserVersion(serverIdentifier.getServerType(), serverIdentifier.getServerVersion());
        }
        else
        {
            return DEFAULT_PARSER_VERSION;
        }
    }

    /**
     * @param serverType
     *            server type.
     * @param serverVersion
     *            server version.
     * @return parser version.
     */
    public static EnumParserVersion getParserVersion(EnumServerType serverType, ServerVersion serverVersion)
    {
        EnumParserVersion version;
        // Checked before the switch because switching on a null enum throws NullPointerException.
        if (serverType == null)
        {
            return DEFAULT_PARSER_VERSION;
        }
        // Unlisted types fall back to ORACLE_816.
        switch (serverType)
        {
        case DB2:
            // serverVersion may be null here; each helper handles that case itself.
            version = getDB2ParserType(serverVersion);
            break;
        case OS390:
            version = getOS390ParserType(serverVersion);
            break;
        case INTERBASE:
            version = getInterbaseParserType(serverVersion);
            break;
        case FIREBIRD:
            version = getFirebirdParserType(serverVersion);
            break;
        case ORACLE:
            version = getOracleParserType(serverVersion);
            break;
        case SQLSERVER:
            version = getSQLServerParserType(serverVersion);
            break;
        case SYBASE:
            version = getSybaseParserType(serverVersion);
            break;
        case MYSQL:
            version = getMySQLParserType(serverVersion);
            break;
        case POSTGRESQL:
            version = getPostgreSQLParserType(serverVersion);
            break;
        // A GREENPLUM server type maps straight to the Greenplum parser, while a POSTGRESQL type
        // can reach the same parser through the version's Greenplum flag.
        case GREENPLUM:
            version = getGreenplumParserType(serverVersion);
            break;
        // For the same unlisted type, getDefaultParser gives ORACLE_12 rather than this
        // ORACLE_816.
        default:
            version = DEFAULT_PARSER_VERSION;
            break;
        }
        return version;
    }

    /**
     * @param version
     *            server version.
     * @return interbase parser version.
     */
    private static EnumParserVersion getInterbaseParserType(ServerVersion version)
    {
        // A major of 0 is treated like a missing version. Example: any major from 1 to 8 gives
        // INTERBASE_2007, and 9 or above gives INTERBASE_2009.
        if (version != null && version.getMajor() != 0)
        {
            if (version.getMajor() < 9)
            {
                return EnumParserVersion.INTERBASE_2007;
            }
            else
            {
                return EnumParserVersion.INTERBASE_2009;
            }
        }
        else
        {
            // default version
            return EnumParserVersion.INTERBASE_2009;
        }
    }

    /**
     * @param version
     *            server version.
     * @return firebird parser version.
     */
    private static EnumParserVersion getFirebirdParserType(ServerVersion version)
    {
        // The version is ignored, so every Firebird server gets FIREBIRD_20.
        return EnumParserVersion.FIREBIRD_20;
    }

    /**
     * @param version
     *            server version.
     * @return OS390 parser version.
     */
    private static EnumParserVersion getOS390ParserType(ServerVersion version)
    {
        // Example: major 7 or below gives OS390_7, 8 gives OS390_8, and 9 or above gives OS390_9.
        if (version != null && version.getMajor() != 0)
        {
            if (version.getMajor() < 8)
            {
                return EnumParserVersion.OS390_7;
            }
            else if (version.getMajor() < 9)
            {
                return EnumParserVersion.OS390_8;
            }
            else
            {
                return EnumParserVersion.OS390_9;
            }
        }
        else
        {
            // default version
            return EnumParserVersion.OS390_9;
        }
    }

    /**
     * @param version
     *            server version.
     * @return sybase parser version.
     */
    private static EnumParserVersion getSybaseParserType(ServerVersion version)
    {
        // Unlike the other helpers, this one reads the minor version as well, for the split
        // between 12.0 and 12.5.
        if (version != null && version.getMajor() != 0)
        {
            // Example trace: 12.3 matches here and gives SYBASE_12, as does 11.x. 12.5 fails this
            // test and matches the next one. 15.x gives SYBASE_15. Majors 13, 14 and 16 or above
            // fail every test and fall through to SYBASE_16.
            if (version.getMajor() < 12 || version.getMajor() == 12 && version.getMinor() < 5)
            {
                return EnumParserVersion.SYBASE_12;
            }
            else if (version.getMajor() == 12 && version.getMinor() >= 5)
            {
                return EnumParserVersion.SYBASE_125;
            }
            else if (version.getMajor() == 15)
            {
                return EnumParserVersion.SYBASE_15;
            }
            else
            {
                return EnumParserVersion.SYBASE_16;
            }
        }
        else
        {
            // default version
            return EnumParserVersion.SYBASE_16;
        }
    }

    /**
     * @param version
     *            server version.
     * @return oracle parser version.
     */
    private static EnumParserVersion getOracleParserType(ServerVersion version)
    {
        if (version != null && version.getMajor() != 0)
        {
            // Example: 8.1.7 gives ORACLE_816. For 11.2, the tests for below 9, below 10 and below
            // 11 all fail, and the test for below 12 gives ORACLE_11. A major of 19 reaches
            // ORACLE_12.
            if (version.getMajor() < 9)
            {
                return EnumParserVersion.ORACLE_816;
            }
            else if (version.getMajor() < 10)
            {
                return EnumParserVersion.ORACLE_92;
            }
            else if (version.getMajor() < 11)
            {
                return EnumParserVersion.ORACLE_10;
            }
            else if (version.getMajor() < 12)
            {
                return EnumParserVersion.ORACLE_11;
            }
            else
            {
                return EnumParserVersion.ORACLE_12;
            }
        }
        else
        {
            // default version
            return EnumParserVersion.ORACLE_12;
        }
    }

    /**
     * @param version
     *            server version.
     * @return sqlserver parser version.
     */
    private static EnumParserVersion getSQLServerParserType(ServerVersion version)
    {
        if (version != null && version.getMajor() != 0)
        {
            // Example: major 8 gives SQLSERVER_2000, 9 gives SQLSERVER_2005, 10 gives
            // SQLSERVER_2008, and 11 or above gives SQLSERVER_2012.
            if (version.getMajor() < 9)
            {
                return EnumParserVersion.SQLSERVER_2000;
            }
            else if (version.getMajor() < 10)
            {
                return EnumParserVersion.SQLSERVER_2005;
            }
            else if (version.getMajor() < 11)
            {
                return EnumParserVersion.SQLSERVER_2008;
            }
            else
            {
                return EnumParserVersion.SQLSERVER_2012;
            }
        }
        else
        {
            // default version
            return EnumParserVersion.SQLSERVER_2012;
        }
    }

    /**
     * @param serverType
     *            server type.
     * @return default parser version.
     */
    public static EnumParserVersion getDefaultParser(EnumServerType serverType)
    {
        // serverType must not be null. Each branch passes a null version to get that vendor's
        // default parser, and unlisted types get ORACLE_12.
        switch(serverType)
        {
            case DB2:
                // Passing null skips the threshold checks, so DB2 resolves to DB2_9; the same
                // holds for every other helper that compares version numbers.
                return getDB2ParserType(null);
            case OS390:
                return getOS390ParserType(null);
            case INTERBASE:
                return getInterbaseParserType(null);
            case FIREBIRD:
                return getFirebirdParserType(null);
            case GREENPLUM:
                return getGreenplumParserType(null);
            case POSTGRESQL:
                return getPostgreSQLParserType(null);
            case MYSQL:
                return getMySQLParserType(null);
            case ORACLE:
                return getOracleParserType(null);
            case SQLSERVER:
                return getSQLServerParserType(null);
            case SYBASE:
                return getSybaseParserType(null);
            default:
                return getOracleParserType(null);
        }
    }

    /**
     * @param version
     *            server version.
     * @return postgresql parser version.
     */
    private static EnumParserVersion getPostgreSQLParserType(ServerVersion version)
    {
        // The null check comes first, so a missing version yields POSTGRESQL_9. A version flagged
        // as Greenplum under a POSTGRESQL server type still gets the Greenplum parser.
        if (version != null && version.isGreenPlum())
        {
            return EnumParserVersion.GREENPLUM_4;
        }
        return EnumParserVersion.POSTGRESQL_9;
    }

    /**
     * @param version
     *            server version.
     * @return greenplum parser version.
     */
    private static EnumParserVersion getGreenplumParserType(ServerVersion version)
    {
        // The version is ignored; this is also the parser the POSTGRESQL branch picks for a
        // Greenplum-flagged version.
        return EnumParserVersion.GREENPLUM_4;
    }

    /**
     * @param version
     *            server version.
     * @return DB2 parser version.
     */
    private static EnumParserVersion getDB2ParserType(ServerVersion version)
    {
        // Example: 7.x gives DB2_7, 8.x gives DB2_8, and 9 or above gives DB2_9, as do a null
        // version and major 0.
        if (version != null && version.getMajor() != 0)
        {
            if (version.getMajor() < 8)
            {
                return EnumParserVersion.DB2_7;
            }
            else if (version.getMajor() < 9)
            {
                return EnumParserVersion.DB2_8;
            }
            else
            {
                return EnumParserVersion.DB2_9;
            }
        }
        else
        {
            // default version
            return EnumParserVersion.DB2_9;
        }
    }

    /**
     * @param version
     *            server version.
     * @return mySQL parser version.
     */
    private static EnumParserVersion getMySQLParserType(ServerVersion version)
    {
        // The version is ignored, so every MySQL server gets MYSQL_51, and getDefaultParser
        // returns the same.
        return EnumParserVersion.MYSQL_51;
    }

}
