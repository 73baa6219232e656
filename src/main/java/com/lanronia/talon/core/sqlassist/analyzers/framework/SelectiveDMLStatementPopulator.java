/*
 * Narrows the fragment handed to DMLStatementPopulator.populate. It walks up from the cursor
 * fragment to pick the enclosing statement or clause whose tables should be in scope, trying
 * candidate fragment types in a fixed priority order, and falls back to rootFragment when none is
 * found.
 */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.utils.FragmentUtils;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

public class SelectiveDMLStatementPopulator extends DMLStatementPopulator {

	// DMLStatementPopulator sub-classing
	@Override
	public SQLStatementAnalyzer populate(ISQLFragment rootFragment, ISQLFragment fragment, IETLookupEngine lookupEngine, ISQLAssistProvider provider, int offset) {
		// special search for chained queries clause.
		// only from select of chained
		ISQLFragment frag = FragmentUtils.getAncestorFragment(rootFragment, EnumFragmentType.CHAINEDQUERIESCLAUSE, true);
		// A chained-queries clause wins outright; otherwise a SELECT nested inside a select list
		// is replaced by the outer SELECT. Example: in SELECT (SELECT a FROM t) FROM u with the
		// cursor in the inner query, the outer statement is chosen.
		if (null == frag) {
			frag = getFragment(fragment, EnumFragmentType.SELECTSTATEMENT);					
			if (frag != null) {
				frag = getFragment(frag, EnumFragmentType.SELECTCLAUSE);
				if (frag != null) {
					frag = getFragment(frag, EnumFragmentType.SELECTSTATEMENT);
				}			
			}
			
			// CTE
			if (frag == null) {
				frag = getFragment(fragment, EnumFragmentType.COMMONTABLEEXPRESSION);
			}
		}
		
		// INSERT INTO
		if (null == frag) {
			frag = getFragment(fragment, EnumFragmentType.INSERTINTOCLAUSE);
		}
		// OUTPUT INTO
		if (null == frag) {
			frag = getFragment(fragment, EnumFragmentType.OUTPUTINTOCLAUSE);
		}
		// UPDATE
		if (null == frag) {
			frag = getFragment(fragment, EnumFragmentType.UPDATESTATEMENT);
		}
		// INSERT
		if (null == frag) {
			frag = getFragment(fragment, EnumFragmentType.INSERTSTATEMENT);
		}
		// SELECT
		if (null == frag) {
			// Tried last, so it finds the nearest SELECT even when that SELECT is not inside a
			// select list.
			frag = getFragment(fragment, EnumFragmentType.SELECTSTATEMENT);
		}

		// fall back to the original fragment
		if (null == frag) {
			// When no candidate type is found, the caller's rootFragment is used unchanged.
			frag = rootFragment;
		}
				
		return super.populate(frag, fragment, lookupEngine, provider, offset);		
	}

	/**
	 * Returns from itself or its nearest ancestor of the requested type, following getParent until
	 * null.
	 */
	private ISQLFragment getFragment(ISQLFragment from, EnumFragmentType search) {
		ISQLFragment fragment = from;
		while (null != fragment) {
			if (fragment.getType() == search) {
				return fragment;
			}
			else {
				fragment = fragment.getParent();
			}
		}
		return null;
	}
}
