/*
 * Answers object-listing requests for a command by forwarding them to the lookup engine with this
 * analyzer's server identifier. Synonyms, aliases, routines, package routines and packages go
 * straight to the engine. Built-in functions come from BuiltInFunctionsFactory for the server's
 * parser version and are filtered by name here. Schema and catalog listing goes through
 * DMLAnalyzerUtil, but only when ETModelUtil reports that the server type and version support
 * catalogs.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.talon.core.sqlassist.config.BuiltInFunctionsFactory;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.utils.BasicParserVersionSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SQLCommandAnalyzer extends SQLStatementAnalyzer{

	@Override
	public List<ETDatabaseElement> getSynonyms(String synonymNamePart, String catalog, Collection<String> schemas) {
		// The engine takes the catalog before the synonym name. This is the reverse of this
		// method's parameter order.
		return this.getLookupEngine().getSynonyms(this.getServerIdentifier(),
				catalog, synonymNamePart, schemas);
	}

	
	@Override
	public List<ETDatabaseElement> getAliases(String aliasNamePart, String catalog, Collection<String> schemas) {
		// The engine takes the catalog before the alias name.
		return this.getLookupEngine().getAliases(this.getServerIdentifier(), catalog, aliasNamePart, schemas);
	}

	@Override
	public List<ETDatabaseElement> getRoutines(String routineNamePart,
			Collection<String> schemas,
			String catalog,
			Collection<EnumObjectType> routinesTypes) {
		// Unlike getSynonyms and getAliases, the routine arguments reach the engine in the order
		// they were received.
		return this.getLookupEngine().getRoutines(this.getServerIdentifier(), routineNamePart, schemas, catalog,
				routinesTypes);
	}
	
	@Override
	public List<ETDatabaseElement> getPackageRoutines(String routineNamePart,
			Collection<String> schemas,
			String packageName,
			Collection<EnumObjectType> routinesTypes) {
		return this.getLookupEngine().getPackageRoutines(this.getServerIdentifier(), routineNamePart, schemas, packageName,
				routinesTypes);
	}

	@Override
	public List<ETDatabaseElement> getPackages(boolean isBody, String packageNamePart, Collection<String> schemas) {
		// The engine takes isBody first, with the server identifier inserted after it.
		return this.getLookupEngine().getPackages(isBody, this.getServerIdentifier(),
				packageNamePart, schemas);
	}
	
	@Override
	public List<ETDatabaseElement> getFakeBuiltInFunctions(String functionPrefix, boolean exactMatch,
			boolean aggregatesOnly) {
		// A null prefix returns the factory's whole list unfiltered; otherwise exactMatch selects
		// a case-insensitive equality test and false selects the starts-with matcher. Example:
		// prefix "count" with exactMatch matches a function named COUNT but not COUNT_BIG.
		EnumParserVersion parserVersion = BasicParserVersionSupport.getParserVersion(this.getServerIdentifier());
		List<ETDatabaseElement> res = BuiltInFunctionsFactory.getFactory().getDatabaseObjects(parserVersion, aggregatesOnly);
		if (functionPrefix == null) {
			return res;
		}
		List<ETDatabaseElement> sublist = new ArrayList<ETDatabaseElement>();
		for (ETDatabaseElement f : res) {
			String funcName = f.getName();
			if (exactMatch) {
				if (funcName.equalsIgnoreCase(functionPrefix)) {
					sublist.add(f);
				}
			} else {
				if (ETStringMatcher.StartsWithMatcher.getInstance().matches(functionPrefix, funcName)) {
					sublist.add(f);
				}
			}
		}
		return sublist;
	}
	
	@Override
	public List<ETDatabaseElement> getSchemas(String catalog, String schemaPattern) {
		// Example: on a server without catalogs, getSchemas("db1", p) returns an empty list, while
		// getSchemas(null, p) still reaches DMLAnalyzerUtil.
		boolean hasCatalog = ETModelUtil.getInstance(this.getServerType(), this.getServerVersion()).hasCatalog();
		// if we have a catalog string not null but the current server does not support catalogs
		// we should return an empty list.
		if (catalog != null && !hasCatalog) {
			return Collections.emptyList();
		}
		return DMLAnalyzerUtil.getSchemas(catalog, schemaPattern, this);
	}
	
	
	@Override
	public List<ETDatabaseElement> getCatalogs(String catalogPattern) {		
		// if catalogs are not supported
		// we should return an empty list.
		boolean hasCatalog = ETModelUtil.getInstance(this.getServerType(), this.getServerVersion()).hasCatalog();
		if (!hasCatalog) {
			return Collections.emptyList();
		}
		return DMLAnalyzerUtil.getCatalogs(catalogPattern, this);
	}	

}
