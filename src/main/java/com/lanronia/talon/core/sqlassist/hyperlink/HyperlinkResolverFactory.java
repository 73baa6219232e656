/*
 * Maps the fragment type under the editor selection to the hyperlink builder that handles it. The
 * first createHyperlinkBuilder creates a new BaseHyperlinkResolver subclass on each call, or
 * throws NoHyperlinkException for types it does not handle. The second does the same and then
 * copies the selection context from an existing builder into the new one. A single lazily created
 * instance is shared through getFactory.
 */
package com.lanronia.talon.core.sqlassist.hyperlink;

import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.BaseHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands.CallCommandObjectClauseHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands.ColumnNameHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands.CreatePackageHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands.GenericFragmentHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands.ProcedureHyperlink;
import com.lanronia.talon.core.sqlassist.hyperlink.resolvers.commands.TableReferenceHyperlink;

public final class HyperlinkResolverFactory
{

	private static HyperlinkResolverFactory factory;

	private HyperlinkResolverFactory()
	{
	}

	public static HyperlinkResolverFactory getFactory()
	{
		if (factory == null)
		{
			factory = new HyperlinkResolverFactory();
		}
		return factory;
	}

	public IHyperlinkBuilder createHyperlinkBuilder(EnumFragmentType fType)
	    throws NoHyperlinkException
	{
		BaseHyperlinkResolver retHyperlinkBuilder;
		// Each call returns a fresh resolver, so builders share no state. CREATEPACKAGE and
		// CREATEPACKAGEBODY use one resolver class, as do the four generic types.
		switch (fType)
		{
		case CALLCOMMANDOBJECTCLAUSE:
			retHyperlinkBuilder = new CallCommandObjectClauseHyperlink();
			break;
		case TABLEREFERENCE:
			retHyperlinkBuilder = new TableReferenceHyperlink();
			break;
		case COLUMNNAME:
			retHyperlinkBuilder = new ColumnNameHyperlink();
			break;
		case PROCEDURESPEC:
			retHyperlinkBuilder = new ProcedureHyperlink();
			break;
		case CREATEPACKAGE:
		case CREATEPACKAGEBODY:
			retHyperlinkBuilder = new CreatePackageHyperlink();
			break;
		case STATEMENTSCHEMAOBJECT:
		case EXPRESSION:
		case USERDEFINEDFUNCTION:
		case ROUTINECALL:
			retHyperlinkBuilder = new GenericFragmentHyperlink();
			break;
		default:
			// The no-argument constructor is used, so the message is the default content assist
			// text rather than one naming fType.
			throw new NoHyperlinkException();
		}
		return retHyperlinkBuilder;
	}

	public IHyperlinkBuilder createHyperlinkBuilder(EnumFragmentType fType,
	    IHyperlinkBuilder hb) throws NoHyperlinkException
	{
		// Creating first means an unhandled type throws before anything is read from hb, which
		// must not be null.
		IHyperlinkBuilder resolverBuilder = createHyperlinkBuilder(fType);
		resolverBuilder.setSQLAssistProvider(hb.getSQLAssistProvider());
		resolverBuilder.setOffset(hb.getOffset());
		resolverBuilder.setOffsetInStatement(hb.getOffsetInStatement());
		resolverBuilder.setStatement(hb.getStatement());
		resolverBuilder.setFragment(hb.getFragment());
		resolverBuilder.setFragmentManager(hb.getFragmentManager());
		resolverBuilder.setToken(hb.getToken());
		resolverBuilder.setCurrentCatalog(hb.getCurrentCatalog());
		return resolverBuilder;
	}
}
