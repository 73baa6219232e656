/*
 * Chooses and runs a per-database query that reads a connection's current schema and stores the
 * result as a schema path array. getSchemaPathProvider maps a connected server's type to one
 * provider, and every provider extends BaseSchemaPathProvider. Its loadSchemaPath calls the
 * subclass's doLoadSchemaPath and records the result and a success flag for getSchemaPath and
 * isSchemaPathLoaded. Queries go through getFirstRow, which keeps the first column of the first
 * row, and the querying providers disconnect afterwards. The SQL Server and Sybase providers
 * switch database with USE before querying and switch back afterwards.
 */
package com.lanronia.talon.core.contentprovider;

import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.sqlexecution.ResultsHandler;
import com.lanronia.dbconnection.sqlexecution.StatementExecution;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class ETSchemaPathProviders {

    // Factory method
    static public IETSchemaPathProvider getSchemaPathProvider( ServerIdentifier serverId ) {
        // Returns null instead of throwing when there is no server, when it is not connected, or
        // when its type matches no case, so callers must check for null.
        if ( null == serverId ) {
            return null;
        }

        if (!serverId.isConnected() ) {
            return null;
        }

        switch ( serverId.getServerType() ) {
            case DB2:
                return new DB2SchemaPathProvider( serverId.getConnectionDef() );
            case ORACLE:
                return new OracleSchemaPathProvider( serverId.getConnectionDef() );
            case OS390:
                return new OS390SchemaPathProvider( serverId.getConnectionDef() );
            case SQLSERVER:
                return new SQLServerSchemaPathProvider( serverId.getConnectionDef() );
            case SYBASE:
                return new SybaseSchemaPathProvider( serverId.getConnectionDef() );
            case MYSQL:
                return new MySQLSchemaPathProvider( serverId.getConnectionDef() );
            case JDBC:
                return new JDBCSchemaPathProvider( serverId.getConnectionDef() );
            case INTERBASE:
                return new InterBaseSchemaPathProvider( serverId.getConnectionDef() );
            case FIREBIRD:
                return new FirebirdSchemaPathProvider( serverId.getConnectionDef() );
        }
        return null;
    }

    /**
     * Private so the class is used only for its factory method and nested provider types.
     */
    private ETSchemaPathProviders() {
    }

    //
    // Provider Classes
    //
    
    static public class DB2SchemaPathProvider extends BaseSchemaPathProvider {

        public DB2SchemaPathProvider (ConnectionDef connectionDef) {
            super( connectionDef );
        }

        /**
         * Reads CURRENT SCHEMA into a one-element path; an exception from getFirstRow propagates
         * once the finally block has disconnected.
         */
        @Override
        protected String[] doLoadSchemaPath( final String schemaName ) throws ETSchemaPathLoadException {
            String[] schemaPathTmp;
            try {
                schemaPathTmp = new String [] { 
                        getFirstRow( "SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1" )}; //$NON-NLS-1$
            } finally {
                // Each load disconnects afterwards, failed or not; the next query reopens a
                // connection through getConnection.
                getConnection().disconnect();
            }
            //remove trailing spaces
            if (! com.lanronia.sql.utils.StringUtils.isEmpty(schemaPathTmp[0])) {
                // The isEmpty test lets a null or empty value through unchanged; for example
                // "ADMIN   " becomes "ADMIN".
                schemaPathTmp[0] =schemaPathTmp[0].trim();
            }
            return schemaPathTmp;
        }
    }

    static public class InterBaseSchemaPathProvider extends BaseSchemaPathProvider {

        public InterBaseSchemaPathProvider (ConnectionDef connectionDef) {
            super(connectionDef);
        }

        /**
         * Returns the shared empty array without any query, so a load on this provider succeeds
         * with a zero-length path.
         */
        @Override
        protected String[] doLoadSchemaPath( final String schemaName ) {
            return EMPTY_SCHEMA_PATH;
        }
    }

    static public class FirebirdSchemaPathProvider extends BaseSchemaPathProvider {

        public FirebirdSchemaPathProvider (ConnectionDef connectionDef) {
            super(connectionDef);
        }

        /**
         * Like the InterBase provider, it runs no query and returns an empty path.
         */
        @Override
        protected String[] doLoadSchemaPath( final String schemaName ) {
            return EMPTY_SCHEMA_PATH;
        }
    }
    
    static public class MySQLSchemaPathProvider extends BaseSchemaPathProvider {

        public MySQLSchemaPathProvider (ConnectionDef connectionDef) {
            super(connectionDef);
        }

        /**
         * Like the InterBase provider, it runs no query and returns an empty path.
         */
        @Override
        protected String[] doLoadSchemaPath( final String schemaName ) {
            return EMPTY_SCHEMA_PATH;
        }
    }

    static public class JDBCSchemaPathProvider extends BaseSchemaPathProvider {

        public JDBCSchemaPathProvider (ConnectionDef connectionDef) {
            super(connectionDef);
        }

        /**
         * Like the InterBase provider, it runs no query and returns an empty path.
         */
        @Override
        protected String[] doLoadSchemaPath( final String schemaName ) {
            return EMPTY_SCHEMA_PATH;
        }
    }

    static public class OracleSchemaPathProvider extends BaseSchemaPathProvider {

        public OracleSchemaPathProvider (ConnectionDef connectionDef) {
            super( connectionDef );
        }

        /**
         * Runs two queries, current schema and then current user, and disconnects once both have
         * finished or one has failed.
         */
        @Override
        protected String[] doLoadSchemaPath( final String schemaName ) throws ETSchemaPathLoadException {
            String[] schemaPathTmp;
            try {
                schemaPathTmp = new String [] { 
                        getFirstRow( "SELECT SYS_CONTEXT( 'USERENV', 'CURRENT_SCHEMA' ) FROM DUAL" ), //$NON-NLS-1$
                        getFirstRow( "SELECT SYS_CONTEXT( 'USERENV', 'CURRENT_USER') FROM DUAL" ) }; //$NON-NLS-1$
            } finally {
                getConnection().disconnect();
            }
            // Collapses to one entry when both values match: HR and HR give [HR], while APP and HR
            // give [APP, HR]. A null schema keeps both entries.
            if ( null != schemaPathTmp[ 0 ] && schemaPathTmp[ 0 ].equals( schemaPathTmp[ 1 ] ) ) {
                return new String [] { schemaPathTmp[ 0 ] };
            }
            
            return schemaPathTmp;
        }
    }

    static public class OS390SchemaPathProvider extends BaseSchemaPathProvider {

        public OS390SchemaPathProvider (ConnectionDef connectionDef) {
            super( connectionDef );
        }

        @Override
        protected String[] doLoadSchemaPath( final String schemaName ) throws ETSchemaPathLoadException {
            // For major version 9 with a non-blank server alias, the path is just the connection's
            // user name, and no query is run.
            if (fConnectionDef.getServerVersion().getMajor() == 9 && 
                    ! com.lanronia.sql.utils.StringUtils.isBlank( fConnectionDef.getServerAlias() ) ) {
                return new String [] { fConnectionDef.getUserName() };
            }
            
            // Major version 7 reads CURRENT SQLID; every other version reads CURRENT_SCHEMA.
            String query = fConnectionDef.getServerVersion().getMajor() == 7 ?
                "select CURRENT SQLID from SYSIBM.SYSDUMMY1;" :
                "select CURRENT_SCHEMA from SYSIBM.SYSDUMMY1;";
            
            List<String> schemaPathToReturn = new ArrayList<String>();
            String[] schemaPathTmp;
            try {
                schemaPathTmp = new String [] { getFirstRow(query) };
            } finally {
                getConnection().disconnect();
            }
            // The character class splits on double quotes and commas and empty pieces are dropped,
            // so "A","B" yields A and B, and a value with neither character stays one entry.
            for (String schema : schemaPathTmp[ 0 ].split("[\"\\,\",\"]")) {
                if (!"".equals(schema)) {
                    schemaPathToReturn.add(schema);
                }
            }
            
            return schemaPathToReturn.toArray(new String[schemaPathToReturn.size()]);
        }
    }

    static public class SQLServerSchemaPathProvider extends CatalogSchemaPathProvider {

        public SQLServerSchemaPathProvider (ConnectionDef connectionDef) {
            super( connectionDef );
        }

        @Override
        protected String getSchemaQuery() {
            // Version 8 servers are asked with SELECT USER, and all other versions with
            // SCHEMA_NAME().
            return fConnectionDef.getServerVersion().getMajor() == 8 ?
                    "SELECT USER" : "SELECT SCHEMA_NAME()"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    static public class SybaseSchemaPathProvider extends CatalogSchemaPathProvider {

        public SybaseSchemaPathProvider (ConnectionDef connectionDef) {
            super( connectionDef );
        }

        @Override
        protected String getSchemaQuery() {
            return "SELECT user"; //$NON-NLS-1$
        }
    }

    /**
     * Base class for Providers that need to perform a "USE <schema name>" to get the schema path.
     */
    static private abstract class CatalogSchemaPathProvider extends BaseSchemaPathProvider {

        /**
         * Pattern that use fills through MessageFormat with the delimited database name.
         */
        private static final String USE = "USE {0}"; //$NON-NLS-1$
        
        // this value is used to verify if schemaPath found was the current schema
        protected static final String DEFAULT_SCHEMA_NAME = "dbo";  //$NON-NLS-1$
        
        private ETModelUtil modelUtil;

        
        protected abstract String getSchemaQuery();

        public CatalogSchemaPathProvider (ConnectionDef connectionDef) {
            super( connectionDef );
            // Chosen by the connection's server type and version; it decides whether a database
            // name needs delimiting before it goes into USE.
            modelUtil = ETModelUtil.getInstance(connectionDef.getServerType(), connectionDef.getServerVersion());
        }

        @Override
        protected String[] doLoadSchemaPath( final String schemaName ) throws ETSchemaPathLoadException {
            // Here schemaName is a database name handed to USE, and catalog is the connection's
            // own database to switch back to.
            String catalog = fConnectionDef.getCatalog();
            String query = getSchemaQuery();
            String[] schemaPathTmp = new String[2];
            // Switch to the requested database, read the schema there, then switch back to the
            // connection's catalog before disconnecting, also when the query fails.
            try {
                use( schemaName );
                schemaPathTmp[0] = getFirstRow( query );
            } finally {
                use( catalog );
                getConnection().disconnect();
            }
            
            // An empty or null result gives [dbo], a result of dbo gives [dbo], and any other
            // result, for example sales, gives [sales, dbo].
            if (StringUtils.isEmpty(schemaPathTmp[0])) {
            	return new String[] {DEFAULT_SCHEMA_NAME};
            }
            schemaPathTmp[1] = DEFAULT_SCHEMA_NAME;
            if (schemaPathTmp[1].equals(schemaPathTmp[0])) {
                    return new String[] {schemaPathTmp[0]};
            }
            
            return schemaPathTmp;
        }

        /**
         * Swallowing execution errors means a bad database name does not stop the schema query or
         * the switch back in doLoadSchemaPath; the delimiting call sits outside the try, so its
         * errors still propagate.
         */
        protected void use( String catalog ) throws ETSchemaPathLoadException {
            // delimit catalog if needed
        	String use = MessageFormat.format( USE, modelUtil.delimitIfNecessary(catalog));
            try {
                fExecutor.execute( getConnection(), getConnectionDef(), use );
            } catch ( Throwable e ) {
                // failures of USE are ignored
            }
        }
    }

    /**
     * Base class for Schema Path Providers.
     */
    static private abstract class BaseSchemaPathProvider implements
            IETSchemaPathProvider {

        /**
         * One zero-length array shared by every provider that has no schema query.
         */
        protected final static String[] EMPTY_SCHEMA_PATH = new String[0];

        /**
         * Each provider has its own executor, used by getFirstRow and by use.
         */
        protected StatementExecution fExecutor = new StatementExecution();

        protected ConnectionDef fConnectionDef;

        /**
         * Cached connection, reopened on demand by getConnection after the providers disconnect.
         */
        private ConnectionWrapper conn;
        
        protected BaseSchemaPathProvider(ConnectionDef connectionDef) {
            if (null == connectionDef) {
                throw new IllegalArgumentException();
            }
            fConnectionDef = connectionDef;
        }

        public ConnectionDef getConnectionDef() {
            return fConnectionDef;
        }

        protected ConnectionWrapper getConnection() {
            try {
				// Fetches a new connection when none is cached or the cached one reports closed;
				// if isClosed itself throws, a new one is fetched anyway.
				if (conn == null || conn.isClosed()) {
				    conn = fConnectionDef.getConnection();
				}
			} catch (SQLException e) {
				 conn = fConnectionDef.getConnection();
			}
            return conn;
        }

        // The returned array reference is copied directly to fSchemaPath and
        // must not be null
        abstract protected String[] doLoadSchemaPath(String schemaName)
                throws ETSchemaPathLoadException;

        /**
         * Null before any load, and null after a load whose doLoadSchemaPath returned null.
         */
        protected String[] fSchemaPath;

        /**
         * True only after the most recent load produced a non-null path.
         */
        protected boolean fLastLoadSuccessful;

        public void loadSchemaPath(String schemaName)
                throws ETSchemaPathLoadException {

            try{
                // An ETSchemaPathLoadException from doLoadSchemaPath propagates before the path is
                // assigned, so it keeps the value of the previous load, while the flag is cleared.
                fLastLoadSuccessful = false;
                fSchemaPath = doLoadSchemaPath(schemaName);
                // A null path throws the exception with the bundle's default message.
                if (null == fSchemaPath) {
                   fLastLoadSuccessful = false;
                   throw new ETSchemaPathLoadException();
                }
                // Successfully loaded
                fLastLoadSuccessful = true;
            } catch(RuntimeException e) {
                // Error loading
                fLastLoadSuccessful = false;
                // Runtime errors from a provider, such as a null pointer while splitting a result,
                // reach callers wrapped in the checked load exception.
                throw new ETSchemaPathLoadException(e);
            }
            
        }

        public String[] getSchemaPath() {
            return fSchemaPath;
        }

        public boolean isSchemaPathLoaded() {
            return fLastLoadSuccessful;
        }
        
        /**
         * gets the first row of the result set of the query.
         */
        protected String getFirstRow(final String query) throws ETSchemaPathLoadException {
            
            // A new handler for each query, so a value captured by an earlier query never carries
            // over.
            final FirstRowHandler returnHandler = new FirstRowHandler();

            try {
            	fExecutor.executeQuery( getConnection(), getConnectionDef(), query, returnHandler );
            } catch ( Throwable e ) {
                // Any Throwable from execution is wrapped, so callers only ever see the checked
                // load exception.
                throw new ETSchemaPathLoadException(e);
            }
            
            // Null when the query produced no row.
            return returnHandler.getFirstRow();
        }

        /**
         * Captures the first column of the first row of the first result set that has a row; once
         * a value is set, later result sets are ignored.
         */
        private static class FirstRowHandler implements ResultsHandler {
        	
        	private String firstRow;
        	
        	public boolean handleResultSet(ResultSet rs, String sqlExecuted) throws SQLException {
        		boolean rowHasValue = false;
        		// Calls next only once, so later rows of the same result set are never read;
        		// returns true only when this call stored a value.
        		if (rs.next() && null == firstRow) {
    				firstRow = rs.getString(1);
    				rowHasValue = true;
    			}
    			return rowHasValue;
    		}

    		/**
    		 * Update counts and warnings are not recorded.
    		 */
    		public boolean handleUpdateCount(int n, String sqlExecuted) {
    			return false;
    		}

    		public boolean handleStatementWarnings(SQLWarning warnings,	String sqlExecuted) {
    			return false;
    		}
    		
    		public String getFirstRow() {
    			return firstRow;
    		}
        }
    }
}
