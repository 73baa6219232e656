/*
 * Offers completions for the routine named in a CALL command's object clause, reusing the proposal
 * logic of RoutinesCallPredictor and overriding two of its hooks. getIdentifierTokens decides, per
 * server type, which qualifier tokens of the clause make up the name being completed.
 * getRoutineTypes decides which routine kinds the lookups may return.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors.commands;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.commands.ifaces.ICallCommandObjectClause;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * @see ICallCommandObjectClause
 */
public class CallCommandObjectClausePredictor extends RoutinesCallPredictor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.ETCompletionPredictor#isCorrectFragment()
	 */
	@Override
	public boolean isCorrectFragment() {
		return fFragment.getType() == EnumFragmentType.CALLCOMMANDOBJECTCLAUSE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.commands.RoutinesCallPredictor#getIdentifierTokens()
	 */
	@Override
	public ITokenDescriptor[] getIdentifierTokens() {

		ITokenDescriptor[] identifiers;
		ICallCommandObjectClause fragment = (ICallCommandObjectClause) fFragment;
		// Slots run from the outermost qualifier to the routine itself. An Oracle clause without a
		// package falls through into the DB2 branch and gets two slots, schema and object; with a
		// package it gets three. Servers not listed get no slots.
		switch (getServerType()) {
		case ORACLE:
			if (fragment.getPackage() != null) {
				identifiers = new ITokenDescriptor[3];
				identifiers[0] = fragment.getSchema();
				identifiers[1] = fragment.getPackage();
				identifiers[2] = fragment.getObject();
				break;
			}
		case DB2:
		case OS390:
		case MYSQL:
			identifiers = new ITokenDescriptor[2];
			identifiers[0] = fragment.getSchema();
			identifiers[1] = fragment.getObject();
			break;
		case SQLSERVER:
		case SYBASE:
			identifiers = new ITokenDescriptor[3];
			identifiers[0] = fragment.getCatalog();
			identifiers[1] = fragment.getSchema();
			identifiers[2] = fragment.getObject();
			break;
		case INTERBASE:
		case FIREBIRD:
			identifiers = new ITokenDescriptor[1];
			identifiers[0] = fragment.getObject();
			break;
		default:
			identifiers = new ITokenDescriptor[0];
			break;
		}

		return fUtil.getIdentifierTokens(fFragment, identifiers, fOffsetInStmt);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.core.sqlassist.completion.predictors.commands.RoutinesCallPredictor#getRoutineTypes(boolean)
	 */
	@Override
	protected Collection<EnumObjectType> getRoutineTypes(boolean isPackage) {
		Collection<EnumObjectType> types = new LinkedHashSet<EnumObjectType>();
		if (getServerType() == EnumServerType.ORACLE) {
			// check for Trigger
			ISQLFragment parent = fFragment.getParent();
			// Climbs the parent chain, so parent ends up null unless the clause sits somewhere
			// inside a CREATE TRIGGER fragment, in which case functions are left out.
			while ((parent != null) && (parent.getType() != EnumFragmentType.CREATETRIGGER)) {
				parent = parent.getParent();
			}

			if (parent == null) {
				if (isPackage) {
					types.add(EnumObjectType.PACKAGEFUNCTION);
				} else {
					types.add(EnumObjectType.FUNCTION);
				}
			}
		}

		// Example: on Oracle outside a trigger with isPackage true, the set holds PACKAGEFUNCTION
		// then PACKAGEPROCEDURE; inside a trigger it holds only PACKAGEPROCEDURE. On SQL Server
		// without a package it holds FUNCTION then PROCEDURE.
		if (isPackage) {
			types.add(EnumObjectType.PACKAGEPROCEDURE);
		} else {
			if (getServerType() == EnumServerType.SQLSERVER) {
				types.add(EnumObjectType.FUNCTION);
			}

			types.add(EnumObjectType.PROCEDURE);
		}

		return types;
	}

}
