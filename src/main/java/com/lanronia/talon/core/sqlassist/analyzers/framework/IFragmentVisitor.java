/*
 * Declares a visitor callback that receives one SQL fragment per call.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.sql.model.ifaces.ISQLFragment;

public interface IFragmentVisitor
{
	public void visit(ISQLFragment fragment);
}
