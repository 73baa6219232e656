/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.dml;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;

/**
 * name [(columns)] AS (query) of a WITH clause.
 */
public interface ICommonTableExpression extends ISQLFragment
{
	ITokenDescriptor getTableName();

	IColumnNameList getColumnList();

	ISQLFragment getSelectStatement();
}
