/*
 * Resolves routine names found inside a larger fragment, such as a call clause, an expression or a
 * package's schema object. For some fragment types, getHyperlinkResolver hands the work to a
 * builder made for the parent fragment. getIdentifierTokens scans the fragment's tokens for groups
 * of routine, package, schema and catalog tokens, moving forward past each routine until a group
 * contains the token under the cursor. resolveHyperlink then searches for routines based on how
 * many name parts that group has, and on Oracle it adds package routines for qualified names.
 */
package com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkResolverFactory;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkBuilder;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.BaseHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.HyperlinkElementUtil;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Generic fragment hyperlink resolver.<br>
 * 
 * Used for the cases where there's the need of resolving a part of a given fragment, not the
 * fragment itself.<br>
 * e.g. the name of a routine being called is on a lower level of the fragment tree; the
 * resolver of the parent fragment can then be used for the processing.<br>
 * 
 * This resolver can be used as a common base for any fragment.
 */
public class GenericFragmentHyperlink extends BaseHyperlinkResolver {

    @Override
    public IHyperlinkResolver getHyperlinkResolver() throws SQLAssistException {
        // A valid fragment is resolved as its parent. A builder for the parent's type is created
        // with this resolver, given the parent fragment, and its resolver is returned in place of
        // this one.
        if (isValidFragmentType()) {
            IHyperlinkBuilder builder =
                    HyperlinkResolverFactory.getFactory().createHyperlinkBuilder(
                            fFragment.getParent().getType(), this);
            builder.setFragment(fFragment.getParent());
            return builder.getHyperlinkResolver();
        } else {
            return super.getHyperlinkResolver();
        }
    }

    private boolean isValidFragmentType() throws SQLAssistException {
        boolean isValidType = false;
        // Unless functions are to be suggested, and unless the fragment is itself a routine call,
        // any ROUTINE-typed identifier token stops the process with NoHyperlinkException.
        if (!shouldAddFunctionsAsSuggestions()
                && (fFragment.getType() != EnumFragmentType.ROUTINECALL)) {
            ITokenDescriptor[] tokens = getIdentifierTokens();
            for (ITokenDescriptor descriptor : tokens) {
                if (descriptor.getTokenType() == EnumSQLTypes.ROUTINE) { // exclude invocations
                    throw new NoHyperlinkException();
                }
            }
        }
        // A schema object is valid only directly under a package or package body statement and is
        // rejected anywhere else. A call clause is always valid. Every other type returns false,
        // which leaves this resolver to handle it.
        switch (fFragment.getType()) {
        case STATEMENTSCHEMAOBJECT:
            EnumFragmentType type = fFragment.getParent().getType();
            if ((type == EnumFragmentType.CREATEPACKAGE)
                    || (type == EnumFragmentType.CREATEPACKAGEBODY)) {
                isValidType = true;
            } else {
                throw new NoHyperlinkException();
            }
            break;
        case CALLCOMMANDOBJECTCLAUSE:
            isValidType = true;
            break;
        }
        return isValidType;
    }

    @Override
    public Collection<SQLObjectHyperlink> resolveHyperlink() throws SQLAssistException {
        calculateRegion();
        ITokenDescriptor[] nameTokens = getIdentifierTokens();
        nameTokens = fUtil.filterDots(nameTokens);
        if ((nameTokens == null) || (nameTokens.length == 0)) {
            throw new SQLAssistRuntimeException(
                    "preceeding tokens does not contain anything other than dots");
        }
        List routines = null;
        String catalog = null;
        if (fUtil.hasCatalog()) {
            catalog = getCurrentCatalog();
        }
        String qualifierName = null;
        String routineName = null;
        switch (nameTokens.length) {
        case 1:
            // A single name is searched across the unique schema path for the catalog chosen
            // above.
            Collection<String> searchPath =
                    SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(catalog));
            routines = fAnalyzer.getRoutines(getTokenText(nameTokens[0]), searchPath, catalog,
                    getRoutineTypes(false));
            break;
        case 2:
            qualifierName = getTokenText(nameTokens[0]);
            routineName = getTokenText(nameTokens[1]);
            routines = new ArrayList<>();
            // For "p.f" on Oracle, package routines f in package p are gathered from the whole
            // schema path first. On every server, routines f in schema p are then added.
            if (getServerType() == EnumServerType.ORACLE) {
                List<String> path =
                        SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(null));
                routines.addAll(fAnalyzer.getPackageRoutines(routineName, path, qualifierName,
                        getRoutineTypes(true)));
            }
            Collection<String> schemas = new ArrayList<String>();
            schemas.add(qualifierName);
            routines.addAll(fAnalyzer.getRoutines(routineName, schemas, catalog,
                    getRoutineTypes(false)));
            break;
        case 3:
            // On Oracle, the first part is used as the schema and the second as the package. Plain
            // routines with the first part as the catalog are added only when catalogs are
            // supported. An empty first part falls back to the current catalog. A non-Oracle
            // server without catalog support therefore returns no routines.
            String catalogName = getTokenText(nameTokens[0]);
            qualifierName = getTokenText(nameTokens[1]);
            routineName = getTokenText(nameTokens[2]);
            schemas = new ArrayList<String>();
            routines = new ArrayList<>();
            if (getServerType() == EnumServerType.ORACLE) {
                schemas.add(catalogName);
                routines.addAll(fAnalyzer.getPackageRoutines(routineName, schemas,
                        qualifierName,
                        getRoutineTypes(true)));
            }
            if (fUtil.hasCatalog()) {
                if (StringUtils.isEmpty(catalogName)) {
                    catalogName = catalog;
                }
                Collection<String> oneSchema = new ArrayList<String>();
                oneSchema.add(qualifierName);
                routines.addAll(fAnalyzer.getRoutines(routineName, oneSchema, catalogName,
                        getRoutineTypes(false)));
            }
            break;
        default:
            // More than three parts gives an empty list rather than null.
            return Collections.emptyList();
        }
        return HyperlinkElementUtil.convertElements(routines,
                getSQLAssistProvider().getNativeDatasource(),
                getStartPos(), getEndPos());
    }

    @Override
    public ITokenDescriptor[] getIdentifierTokens() {
        ITokenDescriptor procedureToken = null;
        ITokenDescriptor packageToken = null;
        ITokenDescriptor schemaToken = null;
        ITokenDescriptor catalogToken = null;
        ITokenDescriptor[] descriptors = new ITokenDescriptor[4];
        List<ITokenDescriptor> tokens = fFragment.getTokens();
        int position = 0;
        // The loop ends when a valid group is found, when no routine token remains because
        // position is -1, or when the token list runs out.
        while (!areTokensValid(descriptors) && (position >= 0) && !tokens.isEmpty()) {

            position = getTokens(tokens, descriptors);
            procedureToken = descriptors[3];
            packageToken = descriptors[2];
            schemaToken = descriptors[1];
            catalogToken = descriptors[0];
            // if tokens are outside of fRegion, get the next token collection.
            if ((procedureToken != null) && (procedureToken != fToken)
                    && (packageToken != fToken) && (schemaToken != fToken)
                    && (catalogToken != fToken)
                    && (fToken.getType() != 39)) {
                // The group missed the cursor token, so the scan starts again after its routine.
                // With tokens a(PACKAGE) f(ROUTINE) b(PACKAGE) g(ROUTINE) and the cursor on g, the
                // first pass finds f and a. The second pass then sees only b and g and keeps them.
                tokens = tokens.subList(position + 1, tokens.size());
                descriptors = new ITokenDescriptor[4];
            } else {
                break;
            }
        }
        if (!areTokensValid(descriptors)) {
            // With no valid group, the result is empty. resolveHyperlink turns that into a runtime
            // exception, and the ROUTINE check in isValidFragmentType finds nothing.
            return new ITokenDescriptor[0];
        }
        return fUtil.getIdentifierTokens(fFragment, descriptors);
    }

    /**
     * Returns the list index of the first ROUTINE token, or -1 if there is none. The package,
     * schema and catalog are the first tokens of each kind not positioned after that routine. With
     * no routine, pos stays -1, and they are searched without limit.
     */
    private int getTokens(List<ITokenDescriptor> tokens, ITokenDescriptor[] descriptors) {
        int pos = -1;
        int index = getToken(tokens, EnumSQLTypes.ROUTINE, -1);
        descriptors[3] = index >= 0 ? tokens.get(index) : null;
        if (descriptors[3] != null) {
            pos = descriptors[3].getStreamPosition();
        }
        descriptors[2] = getToken(tokens, EnumSQLTypes.PACKAGE, pos) >= 0 ? tokens.get(getToken(
                tokens, EnumSQLTypes.PACKAGE, pos)) : null;
        descriptors[1] = getToken(tokens, EnumSQLTypes.SCHEMA, pos) >= 0 ? tokens.get(getToken(
                tokens, EnumSQLTypes.SCHEMA, pos)) : null;
        descriptors[0] = getToken(tokens, EnumSQLTypes.CATALOG, pos) >= 0 ? tokens.get(getToken(
                tokens, EnumSQLTypes.CATALOG, pos)) : null;
        return index;
    }

    private boolean areTokensValid(ITokenDescriptor[] descriptors) {
        // A group is valid only if it has a routine token and one of its four slots is the cursor
        // token by identity, or the cursor token has type 39.
        if ((descriptors[3] == null)
                || !((descriptors[3] == fToken) || (descriptors[2] == fToken)
                        || (descriptors[1] == fToken)
                        || (descriptors[0] == fToken) || (fToken.getType() == 39))
                || ((descriptors[3] == null) && (descriptors[2] == null) && (descriptors[1] == null) && (descriptors[0] == null))) {
            return false;
        }
        return true;
    }

    private int getToken(List<ITokenDescriptor> tokens, EnumSQLTypes tokenType, int maxPos) {
        for (ITokenDescriptor descriptor : tokens) {
            // The scan stops at the first token whose stream position is past maxPos, so tokens
            // later in the list are never considered even if their kind matches.
            if ((maxPos != -1) && (descriptor.getStreamPosition() > maxPos)) {
                return -1;
            }
            if (descriptor.getTokenType() == tokenType) {
                return tokens.indexOf(descriptor);
            }
        }
        return -1;
    }

    @Override
    public EnumObjectType getObjectType() {
        EnumObjectType type = null;
        EnumFragmentType ftype = null;
        // Call clauses and expressions both report PROCEDURE. A schema object reports the package
        // kind of its parent. Any other type gives null.
        switch (fFragment.getType()) {
        case STATEMENTSCHEMAOBJECT:
            ftype = fFragment.getParent().getType();
            if (ftype == EnumFragmentType.CREATEPACKAGE) {
                type = EnumObjectType.PACKAGE;
            } else if (ftype == EnumFragmentType.CREATEPACKAGEBODY) {
                type = EnumObjectType.PACKAGEBODY;
            }
            break;
        case CALLCOMMANDOBJECTCLAUSE:
        case EXPRESSION:
            type = EnumObjectType.PROCEDURE;
            break;
        }
        return type;
    }
}
