package com.lanronia.talon.core.sqlassist.models;

import com.lanronia.dbconnection.ServerIdentifier;

/**
 * Supplies the connection-specific data completion needs: the schema search path and the server
 * identifier.
 */
public interface ISQLAssistProvider {
	
	/**
	 * Returns the schema (search) path array of schemas for the given 
	 * or default schema. null schema returns the complete schema path 
	 *  
	 * @param schema name or null to get the schema search path
	 * @return the schema path array or an empty string array if none found
	 */
	public String[] getSchemaPath(String schema);
	
	/**
	 * Returns the datasource identifier (connection ID) for the current
	 * connection/datasource.
	 * 
	 * @return an instance of ServerIdentifier
	 */
	public ServerIdentifier getNativeDatasource();

}
