package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.model.commands.ifaces.dml.IDMLStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;

public class ETSybaseModelUtil extends CatalogedServerModelUtil {
	
	public ETSybaseModelUtil(ServerVersion version) {
		quoteName = QuoteNameFactory.create(EnumServerType.SYBASE, version);
	}

	/*
	 * Sybase specific - begins with'.' inside 'set' clause, but not in case of
	 * subquery inside set clause
	 * e.g.
	 * update foo9 set s1.t1 = 'abc' or,
	 * update t set s1.a = sub.b, s1.c = (select d from sub)
	 */
	@Override
	public boolean shouldStartWithDot(ISQLFragment frg) {
		// Walks up from frg. The first SET or INSERT INTO clause allows the leading dot. Reaching
		// a DML statement first ends the walk, so a subquery inside a SET clause gets no dot.
		boolean startDotLegal = false;
		for (ISQLFragment parent = frg; parent != null; parent = parent
				.getParent()) {
			if (parent.getType() == EnumFragmentType.SETCLAUSE
					|| parent.getType() == EnumFragmentType.INSERTINTOCLAUSE) {
				startDotLegal = true;
				break;
			} else if (parent instanceof IDMLStatement) {
				break;
			}
		}
		return startDotLegal;
	}

	/**
	 * Outside those clauses, columns never start with a dot, whatever canFragmentStartWithDot
	 * returns.
	 */
	@Override
	public boolean canColumnsStartWithDot() {
		return false;
	}

}
