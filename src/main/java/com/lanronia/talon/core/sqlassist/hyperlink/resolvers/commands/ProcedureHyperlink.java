/*
 * Handles a procedure name whose grandparent fragment is a CREATE PACKAGE or CREATE PACKAGE BODY
 * statement. It does this by running the resolver built for that grandparent. getHyperlinkResolver
 * rejects any other placement with NoHyperlinkException, so resolveHyperlink relies on that check
 * having passed before it reads the grandparent.
 */
package com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkResolverFactory;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkBuilder;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.BaseHyperlinkResolver;

import java.util.Collection;

/**
 * Procedure - hyperlink builder.
 */
public class ProcedureHyperlink extends BaseHyperlinkResolver {

    @Override
    public IHyperlinkResolver getHyperlinkResolver() throws SQLAssistException {
        if (!isValidParent()) {
            throw new NoHyperlinkException();
        }
        return super.getHyperlinkResolver();
    }

    @Override
    public ITokenDescriptor[] getIdentifierTokens() {
        ITokenDescriptor procedureToken = fFragment.getObject();
        // Only the fragment's object token is offered as the identifier, so no dotted qualifiers
        // are considered here.
        return new ITokenDescriptor[] {procedureToken };
    }

    @Override
    public Collection<SQLObjectHyperlink> resolveHyperlink() throws SQLAssistException {
        calculateRegion();

        ISQLFragment parent = fFragment.getParent();
        // The builder is made for the grandparent statement's type and given that fragment. Its
        // resolver's links are returned unchanged, so the result is whatever the package statement
        // resolves to.
        IHyperlinkBuilder builder =
                HyperlinkResolverFactory.getFactory().createHyperlinkBuilder(
                        parent.getParent().getType(), this);
        builder.setFragment(parent.getParent());

        return builder.getHyperlinkResolver().resolveHyperlink();
    }

    private boolean isValidParent() {
        boolean isValidType = false;
        ISQLFragment parent = fFragment.getParent();
        // A missing grandparent counts as invalid rather than causing an error. Only the two
        // package statement types pass.
        if (null != parent.getParent()) {
            EnumFragmentType type = parent.getParent().getType();
            if ((type == EnumFragmentType.CREATEPACKAGE)
                    || (type == EnumFragmentType.CREATEPACKAGEBODY)) {
                isValidType = true;
            }
        }
        return isValidType;
    }

    @Override
    public EnumObjectType getObjectType() {
        return EnumObjectType.PROCEDURE;
    }
}
