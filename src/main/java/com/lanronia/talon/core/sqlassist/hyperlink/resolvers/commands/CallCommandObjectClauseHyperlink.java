/*
 * Resolves the routine named in a CALL clause into hyperlinks. getIdentifierTokens picks which
 * qualifier tokens to collect based on the server type. resolveHyperlink first runs
 * calculateRegion, which calls getIdentifierTokens, runs the analyzer and fixes the start and end
 * positions. It then strips dots, reads the remaining name parts by their count, and asks the
 * analyzer for plain or packaged routines. The matches are turned into links through
 * HyperlinkElementUtil.convertElements, and getObjectType reports the kind as a procedure.
 */
package com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.commands.ifaces.ICallCommandObjectClause;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.BaseHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.HyperlinkElementUtil;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * hyperlink object calculator.
 */
public class CallCommandObjectClauseHyperlink extends BaseHyperlinkResolver {

    public CallCommandObjectClauseHyperlink() {

    }

    @Override
    public ITokenDescriptor[] getIdentifierTokens() {
        // fFragment must be an ICallCommandObjectClause, or this cast throws ClassCastException.
        ICallCommandObjectClause frag = (ICallCommandObjectClause)fFragment;
        ITokenDescriptor[] preceding;
        // the server type picks the qualifier layout of the called object
        switch (getServerType()) {
            case ORACLE: // schema.package.object
                preceding = new ITokenDescriptor[3];
                preceding[0] = frag.getSchema();
                preceding[1] = frag.getPackage();
                preceding[2] = frag.getObject();
                break;
            case OS390:
            case SQLSERVER:
            case SYBASE: // catalog.schema.object
                preceding = new ITokenDescriptor[3];
                preceding[0] = frag.getCatalog();
                preceding[1] = frag.getSchema();
                preceding[2] = frag.getObject();
                break;
            case DB2:
            case MYSQL: // schema.object
                preceding = new ITokenDescriptor[2];
                preceding[0] = frag.getSchema();
                preceding[1] = frag.getObject();
                break;
            case INTERBASE:
            case FIREBIRD: // object only
                preceding = new ITokenDescriptor[1];
                preceding[0] = frag.getObject();
                break;
            // Any other server type passes no qualifier tokens at all.
            default:
                preceding = new ITokenDescriptor[0];
        }
        return fUtil.getIdentifierTokens(frag, preceding);
    }

    @Override
    public Collection<SQLObjectHyperlink> resolveHyperlink() throws SQLAssistException {
        // This sets fAnalyzer, which the queries below rely on, and the positions used at the end.
        // The calculated flag keeps a repeated call from redoing the work.
        calculateRegion();
        // Once dots are removed, the number of remaining tokens picks the case below.
        ITokenDescriptor[] tokens = fUtil.filterDots(getIdentifierTokens());
        if (null == tokens || tokens.length == 0) {
            throw new SQLAssistRuntimeException("preceeding tokens does not contain anything other than dots");
        }

        Collection<ETDatabaseElement> els = new ArrayList<ETDatabaseElement>();

        switch (tokens.length) {
            // An unqualified name is looked up as a plain function or procedure across the schema
            // path of the current catalog.
            case 1: { // == object
                ITokenDescriptor object = tokens[0];
                String catalog = getCurrentCatalog();

                List<String> currentPath =
                    SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(catalog));
                els.addAll(fAnalyzer.getRoutines(getTokenText(object), currentPath, catalog,
                    getRoutineTypes(false)));
                break;
            }
            // The first part is tried as a schema. On Oracle it is also tried as a package
            // searched across the schema path. For example, pay.run finds routines named run in
            // schema pay, and on Oracle also in package pay.
            case 2: { // == (catalog || package || schema).object
                ITokenDescriptor first = tokens[0];
                ITokenDescriptor second = tokens[1];
                String catalog = getCurrentCatalog();

                String query = getTokenText(second);
                Collection<String> schemas = new ArrayList<>();

                // try schema by default
                schemas.add(getTokenText(first));

                els.addAll(fAnalyzer.getRoutines(query, schemas, catalog, getRoutineTypes(false)));

                if (getServerType() == EnumServerType.ORACLE) {
                    List<String> currentPath =
                        SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(catalog));
                    els.addAll(fAnalyzer.getPackageRoutines(query, currentPath,
                        getTokenText(first), getRoutineTypes(true)));
                }
                break;
            }
            // The first part is read as a schema and the second as a package. When catalogs are
            // supported, the first part is also read as a catalog and the second as a schema, and
            // both result sets are merged into els.
            case 3: { // (Catalog)?.schema.object / package.object / schema.package.object
                ITokenDescriptor first = tokens[0];
                ITokenDescriptor second = tokens[1];
                ITokenDescriptor third = tokens[2];
                String catalog = getCurrentCatalog();

                String toSearch = getTokenText(third);
                Collection<String> schemaPackages = new ArrayList<>();
                schemaPackages.add(getTokenText(first));

                els.addAll(fAnalyzer.getPackageRoutines(toSearch, schemaPackages,
                    getTokenText(second), getRoutineTypes(true)));
                if (fUtil.hasCatalog()) {
                    // check first as catalog
                    String catalogName = getTokenText(first);
                    // An empty catalog text falls back to the current catalog.
                    if (StringUtils.isEmpty(catalogName)) {
                        catalogName = catalog;
                    }
                    // The list is reused, so it is cleared first so that the second query searches
                    // only the second token as its schema.
                    schemaPackages.clear();
                    schemaPackages.add(getTokenText(second));
                    els.addAll(fAnalyzer.getRoutines(toSearch, schemaPackages, catalogName,
                        getRoutineTypes(false)));
                }
                break;
            }
            // Names with four or more parts produce no links.
            default:
                return Collections.emptyList();
        }

        // convertElements supplies no fallback, so each link carries only the catalog and schema
        // the analyzer returned.
        return HyperlinkElementUtil.convertElements(els, getSQLAssistProvider().getNativeDatasource(), getStartPos(), getEndPos());
    }

    @Override
    public EnumObjectType getObjectType() {
        // The reported type is a procedure, even though the lookups above also match functions.
        return EnumObjectType.PROCEDURE;
    }

}
