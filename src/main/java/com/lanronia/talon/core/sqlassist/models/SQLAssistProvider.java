package com.lanronia.talon.core.sqlassist.models;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.contentprovider.ETSchemaPathLoadException;
import com.lanronia.talon.core.contentprovider.ETSchemaPathProviders;
import com.lanronia.talon.core.contentprovider.IETSchemaPathProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * SQL Assist provider class. Provides the embedded sql builder needed information
 * so that it can load database objects properly using the information about the
 * currently connected database server (datasource).
 */
public class SQLAssistProvider implements ISQLAssistProvider {

	// The ID of the native database connection
	private ServerIdentifier serverIdentifier;
	/**
	 * Looked up on the first getSchemaPath call while connected. If no provider exists it stays
	 * null, and the lookup is repeated on later calls.
	 */
	protected IETSchemaPathProvider schemaPathProvider=null;
	
	/**
	 * Cache of specific schema names to their schema paths
	 */
	protected Map<String,String[]> schemaPaths=new HashMap<String,String[]>();

	/**
	 * Create a SQL assist provider object using a ServerIdentifier to
	 * support this datasource
	 * 
	 * @param serverIdentifier the server identifier, which is cloned
	 */
	public SQLAssistProvider(ServerIdentifier serverIdentifier) {
		// Cloned so that later changes to the caller's identifier do not affect this provider.
		this.serverIdentifier = (ServerIdentifier) serverIdentifier.clone();
	}
	
	/**
	 * Leaves the identifier null, and getSchemaPath needs getNativeDatasource to return non-null.
	 */
	public SQLAssistProvider(){
	
	}
	
	/**
	 * Gets the current native datasource connection (model).
	 * 
	 * @return a ServerIdentifier object that represents this driver/server
	 */
	public ServerIdentifier getNativeDatasource() {
		return serverIdentifier;
	}
	
	/**
	 * Returns the schema (search) path array of schemas for the given 
	 * or default schema. null schema returns the complete schema path 
	 *  
	 * @param schema name or null to get the schema search path
	 * @return the schema path array or an empty string array if none found
	 */
	public String[] getSchemaPath(String schema) {
		String []schemaArr=new String[0];
		// A disconnected datasource gets an empty array, and no provider is created.
		if(getNativeDatasource().isConnected()){
			try{
				if(null==schemaPathProvider){
					schemaPathProvider=ETSchemaPathProviders.getSchemaPathProvider(getNativeDatasource());
				}
				if(null!=schemaPathProvider){
					if(shouldLoadSchemaPath(schema)){
						loadSchemaPath(schema);
					}
					
					// A null or empty schema reads the provider's default path. A named schema
					// reads the cache, filled on its first request; example: "HR" loads once, then
					// reads the map.
					if(StringUtils.isEmpty(schema)){
						schemaArr = schemaPathProvider.getSchemaPath();
					}
					else{
						// If loading failed there is no entry, so this gives null and the next
						// call tries to load again.
						schemaArr = schemaPaths.get(schema);
					}
				}
			}
			catch (RuntimeException ex){
				// ignored, an empty path is returned
			}
		}
		// Never returns null.
		return (schemaArr!=null)?schemaArr:new String[0];
	}
	
	private boolean shouldLoadSchemaPath(String schema){
		boolean shouldLoad=false;
		if(StringUtils.isEmpty(schema)){
			if(!schemaPathProvider.isSchemaPathLoaded()){
				shouldLoad=true;
			}
		}
		else{
			if(!schemaPaths.containsKey(schema)){
				shouldLoad=true;
			}
		}
		return shouldLoad;
	}
	

	private void loadSchemaPath(String schema) {
		try{
			schemaPathProvider.loadSchemaPath(schema);
			if(!StringUtils.isEmpty(schema)){
				// Read only after loadSchemaPath has completed, so this is the path just loaded.
				// Only named schemas are cached here.
				schemaPaths.put(schema, schemaPathProvider.getSchemaPath());
			}
		}
		catch(ETSchemaPathLoadException ex){
			// ignored, the schema path stays unloaded
		}
	}
}
