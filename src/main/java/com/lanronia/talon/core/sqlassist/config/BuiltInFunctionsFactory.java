/*
 * Loads the built-in SQL function definitions, or only the aggregates, for a parser version from
 * XML resources on the class path. getDatabaseObjects asks getVersions for the requested version
 * plus the versions it inherits. It then builds one resource path per version and passes each
 * path, with the shared Digester rule file, to loadFakeFunctions, which parses it into
 * ETDatabaseElement objects. The lists are concatenated in the order the versions were collected,
 * and one lazily created, stateless instance is handed out through getFactory.
 */
package com.lanronia.talon.core.sqlassist.config;

import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;

public final class BuiltInFunctionsFactory
{

    private static BuiltInFunctionsFactory factory;
    private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
    private static final String ROOT_PATH = "com/lanronia/talon/core/sqlassist/config"; //$NON-NLS-1$
    private static final String AGGREGATE_FILE = "aggregates.xml"; //$NON-NLS-1$
    private static final String BUILTINFUNC_FILE = "builtinfunctions.xml"; //$NON-NLS-1$
    private static final String DIGESTER_FILENAME = "databaseElementDigester.xml"; //$NON-NLS-1$

    private BuiltInFunctionsFactory()
    {
    }

    /**
     * Retrieves the singleton instance of BuiltInFunctionsFactory and creates
     * it if it doesn't exist
     */
    public static BuiltInFunctionsFactory getFactory()
    {
        if (factory == null)
            factory = new BuiltInFunctionsFactory();
        return factory;
    }

    /**
     * Retrieves the built-in functions (or only the aggregate functions) for
     * the supplied SQL parser version and the versions it includes
     * 
     * @param ver
     * @param aggregatesOnly
     * @return the built-in functions
     */
    public List<ETDatabaseElement> getDatabaseObjects(EnumParserVersion ver,
            boolean aggregatesOnly)
    {
        // Inherited versions come first and the requested one last, so their functions precede its
        // own; a version getVersions does not list gives an empty set and an empty result.
        Collection<EnumParserVersion> versions = getVersions(ver);
        String digesterFilePath = ROOT_PATH + PATH_SEPARATOR + DIGESTER_FILENAME;
        List<ETDatabaseElement> retList = new ArrayList<ETDatabaseElement>();
        for (EnumParserVersion eachVersion : versions) {

            // Example path for ORACLE_11 with aggregatesOnly false:
            // com/lanronia/talon/core/sqlassist/config/builtinfunctions/oracle/oracle_11/builtinfunctions.xml.
            StringBuilder xmlFilePathBuilder = new StringBuilder(ROOT_PATH
                    + PATH_SEPARATOR);
            // The file name without its extension, "builtinfunctions", serves as the directory
            // under ROOT_PATH for both aggregate and full files.
            xmlFilePathBuilder.append(BUILTINFUNC_FILE.substring(0,
                    BUILTINFUNC_FILE.indexOf(".")));
            String strVersionName = eachVersion.name();
            // The provider directory is the enum name up to its first underscore, lower-cased:
            // SQLSERVER_2008 gives "sqlserver". Every version getVersions returns contains an
            // underscore, so indexOf does not yield -1 here.
            String provider = strVersionName.substring(0,
                    strVersionName.indexOf("_")).toLowerCase();

            xmlFilePathBuilder.append(PATH_SEPARATOR + provider + PATH_SEPARATOR
                    + strVersionName.toLowerCase() + PATH_SEPARATOR);
            if (aggregatesOnly)
                xmlFilePathBuilder.append(AGGREGATE_FILE);
            else
                xmlFilePathBuilder.append(BUILTINFUNC_FILE);
            List<ETDatabaseElement> functionsList = loadFakeFunctions(
                    digesterFilePath, xmlFilePathBuilder.toString());
            // Lists are appended as they are, so a function present in several versions' files
            // appears once for each of them.
            retList.addAll(functionsList);
        }
        return retList;
    }

    // Load the built-in functions from the specified XML file, parsed with the
    // Digester rule set.
    private List<ETDatabaseElement> loadFakeFunctions(String digesterFilePath,
            String xmlFilePath)
    {

        ClassLoader cl = this.getClass().getClassLoader();
        URL digesterRuleSet = cl.getResource(digesterFilePath);
        // A missing rule file fails the whole call with a RuntimeException, whereas a failure
        // while parsing a data file only yields an empty list below.
        if (digesterRuleSet == null)
            throw new RuntimeException(
                    Messages.BuiltInFunctionsFactory_0);
        // A new Digester is built from the rule set on every call, so nothing is cached between
        // versions or calls.
        Digester digester = DigesterLoader.createDigester(digesterRuleSet);
        digester.setNamespaceAware(false);
        digester.setValidating(false);
        digester.setClassLoader(cl);

        try {
            // The cast relies on the rule set's root object being the list of elements that parse
            // returns.
            return (List<ETDatabaseElement>) digester
                    .parse(cl.getResourceAsStream(xmlFilePath));
        } catch (Exception ex) { // catch XML parsing errors
            // Any exception while reading or parsing drops that version's functions; the other
            // versions are still returned.
            return Collections.emptyList();
        }
    }

    private Collection<EnumParserVersion> getVersions(EnumParserVersion ver)
    {
        Collection<EnumParserVersion> retVersions = new LinkedHashSet<EnumParserVersion>();
        // Cases without break fall through: each adds the next older version of its family and
        // drops into that version's case, until the oldest adds ver and breaks. ORACLE_10 yields
        // ORACLE_92, ORACLE_816, ORACLE_10 in that order, kept by the LinkedHashSet.
        switch (ver) {
        case ORACLE_12:
            retVersions.add(EnumParserVersion.ORACLE_11);
        case ORACLE_11:
            retVersions.add(EnumParserVersion.ORACLE_10);
        case ORACLE_10:
            retVersions.add(EnumParserVersion.ORACLE_92);
        case ORACLE_92:
            retVersions.add(EnumParserVersion.ORACLE_816);
        case ORACLE_816:
            retVersions.add(ver);
            break;
        case DB2_9:
            retVersions.add(EnumParserVersion.DB2_8);
        case DB2_8:
            retVersions.add(EnumParserVersion.DB2_7);
        case DB2_7:
            retVersions.add(ver);
            break;
        case SYBASE_16:
            retVersions.add(EnumParserVersion.SYBASE_15);
        case SYBASE_15:
            retVersions.add(EnumParserVersion.SYBASE_125);
        case SYBASE_125:
            retVersions.add(EnumParserVersion.SYBASE_12);
        case SYBASE_12:
            retVersions.add(ver);
            break;
        case SQLSERVER_2012:
            retVersions.add(EnumParserVersion.SQLSERVER_2008);
        case SQLSERVER_2008:
            retVersions.add(EnumParserVersion.SQLSERVER_2005);
        case SQLSERVER_2005:
            retVersions.add(EnumParserVersion.SQLSERVER_2000);
        case SQLSERVER_2000:
            retVersions.add(ver);
            break;
        case OS390_9:
            retVersions.add(EnumParserVersion.OS390_8);
        case OS390_8:
            retVersions.add(ver);
            break;
        case INTERBASE_2009:
            retVersions.add(EnumParserVersion.INTERBASE_2007);
        case INTERBASE_2007:
            retVersions.add(ver);
            break;
        case FIREBIRD_20:
            retVersions.add(ver);
            break;
        case MYSQL_51:
            retVersions.add(ver);
            break;
        // POSTGRESQL_9 also draws on the GREENPLUM_4 files, giving GREENPLUM_4 then POSTGRESQL_9.
        case POSTGRESQL_9:
            retVersions.add(EnumParserVersion.GREENPLUM_4);
        case GREENPLUM_4:
            retVersions.add(ver);
            break;
        // Any other version yields an empty collection, so no file is loaded.
        default:
            break;
        }
        return retVersions;
    }

   
}
