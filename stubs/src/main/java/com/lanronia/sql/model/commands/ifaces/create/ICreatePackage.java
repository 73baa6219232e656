/* Stand-in for the maker's SQL parser library (not its real code): written from this project's callers. */
package com.lanronia.sql.model.commands.ifaces.create;

import com.lanronia.sql.model.ifaces.ISQLFragment;

/**
 * CREATE PACKAGE / PACKAGE BODY: getSchema() and getObject() give the package name.
 */
public interface ICreatePackage extends ISQLFragment
{
}
