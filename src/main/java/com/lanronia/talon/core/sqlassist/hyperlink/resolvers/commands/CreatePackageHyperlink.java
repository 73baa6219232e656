/*
 * Resolves the name in a CREATE PACKAGE or CREATE PACKAGE BODY statement into hyperlinks to
 * matching packages. The schema and object tokens are collected, and the dots are removed. With
 * one part, the unique schema path is searched. With two, only the named schema is searched. The
 * statement type decides both whether a body or a specification is looked up and what
 * getObjectType reports.
 */
package com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.commands.ifaces.create.ICreatePackage;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.BaseHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.HyperlinkElementUtil;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * {@link ICreatePackage} - hyperlink builder.
 */
public class CreatePackageHyperlink extends BaseHyperlinkResolver {

    @Override
    public Collection<SQLObjectHyperlink> resolveHyperlink() throws SQLAssistException {
        calculateRegion();

        ICreatePackage fCreatePackage = (ICreatePackage) fStatement;

        // This builds the same schema and object pair as getIdentifierTokens, with the same order,
        // so the switch below reads schema before object.
        ITokenDescriptor[] candidateTokens =
                new ITokenDescriptor[] {fCreatePackage.getSchema(), fCreatePackage.getObject() };
        ITokenDescriptor[] tokens = fUtil.getIdentifierTokens(fCreatePackage, candidateTokens);
        tokens = fUtil.filterDots(tokens);

        if ((null == tokens) || tokens.length == 0) {
            // This is most likely a one column without a name (as in an expression for example)
            // which should not be considered a valid hyperlink target
            throw new SQLAssistRuntimeException(
                    "preceeding tokens does not contain anything other than dots");
        }

        ITokenDescriptor schema = null;
        ITokenDescriptor object = null;

        switch (tokens.length) {
        case 1:
            // i.e. <Object>
            object = tokens[0];
            break;
        case 2:
            // i.e. <Schema>.<Package|Procedure>
            schema = tokens[0];
            object = tokens[1];
            break;
        default:
            // Names with more than two parts give null, not an empty collection.
            return null;
        }

        Collection<String> schemas;

        if (schema != null) {
            schemas = new ArrayList<String>();
            schemas.add(getTokenText(schema));
        } else {
            String catalog = null;
            // The current catalog is passed only when the utility reports catalog support.
            // Otherwise the schema path is requested with a null catalog.
            if (fUtil.hasCatalog()) {
                catalog = getCurrentCatalog();
            }
            // No schema given: search the unique schema path
            schemas = SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(catalog));
        }

        // A CREATE PACKAGE BODY statement searches package bodies. Any other type is searched as a
        // package specification.
        boolean isBody = this.fStatement.getType() == EnumFragmentType.CREATEPACKAGEBODY;

        Collection elements =
                fAnalyzer.getPackages(isBody, getTokenText(object),
                        schemas);

        return HyperlinkElementUtil.convertElements(elements,
                    getSQLAssistProvider().getNativeDatasource(), getStartPos(), getEndPos());
    }

    @Override
    public ITokenDescriptor[] getIdentifierTokens() {
        ICreatePackage fCreatePackage = (ICreatePackage) fStatement;
        ITokenDescriptor[] candidateTokens = new ITokenDescriptor[] {
                fCreatePackage.getSchema(),
                fCreatePackage.getObject() };
        return fUtil.getIdentifierTokens(fCreatePackage, candidateTokens);
    }

    @Override
    public EnumObjectType getObjectType() {
        if (fStatement.getType() == EnumFragmentType.CREATEPACKAGE) {
            return EnumObjectType.PACKAGE;
        } else if (fStatement.getType() == EnumFragmentType.CREATEPACKAGEBODY) {
            return EnumObjectType.PACKAGEBODY;
        } else {
            // Any statement type other than the two package kinds has no object type.
            return null;
        }
    }
}
