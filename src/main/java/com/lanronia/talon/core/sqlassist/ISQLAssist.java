/*
 * Defines the context an SQL assist works from: the provider, the enclosing statement and current
 * fragment, the fragment manager, the token, the offsets in the document and in the statement, and
 * the current catalog. Each value has a setter and a getter, and the interface fixes no order
 * between them. The SQLAssist implementation derives its model util from the provider when that is
 * set. It also reads the token and offset when deciding on function suggestions, so those must be
 * set before that call.
 */
package com.lanronia.talon.core.sqlassist;

import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.models.ISQLAssistProvider;

public interface ISQLAssist 
{   
    /*---------------------------------------------------------------------------*/
    /* setSQLAssistProvider
    /*---------------------------------------------------------------------------*/
    /**
     * @param sQLAssistProvider the SQL assist provider to use
     */
    public void setSQLAssistProvider(ISQLAssistProvider sQLAssistProvider);
   
    /*---------------------------------------------------------------------------*/
    /* getSQLAssistProvider
    /*---------------------------------------------------------------------------*/
    /**
     * @return the SQL assist provider
     */
    public ISQLAssistProvider getSQLAssistProvider();

    /*---------------------------------------------------------------------------*/
    /* fragment
    /*---------------------------------------------------------------------------*/
    public void setFragment(ISQLFragment fragment);

    /**
     * Returns the fragment last passed to setFragment; SQLAssist starts from it when walking up
     * parents.
     */
    public ISQLFragment getFragment();

    /*---------------------------------------------------------------------------*/
    /* fragmentManager
    /*---------------------------------------------------------------------------*/
    public void setFragmentManager(IFragmentManager fragmentManager);

    /**
     * Returns the fragment manager last set; SQLAssist only stores it and does not use it itself.
     */
    public IFragmentManager getFragmentManager();

    /*---------------------------------------------------------------------------*/
    /* offsetInDocument
    /*---------------------------------------------------------------------------*/
    public void setOffset(int offset);

    /**
     * Offset in the whole document, kept apart from the offset within the statement; SQLAssist
     * matches SET assignments against this value.
     */
    public int getOffset();


    /*---------------------------------------------------------------------------*/
    /* offsetInStatement
    /*---------------------------------------------------------------------------*/
    public void setOffsetInStatement(int offset);

    /**
     * Offset measured from the start of the current statement rather than the document.
     */
    public int getOffsetInStatement();

    /*---------------------------------------------------------------------------*/
    /* fragmentStatement
    /*---------------------------------------------------------------------------*/
    public void setStatement(ISQLFragment fragmentStatement);

    /**
     * Returns the enclosing statement fragment, which may differ from the fragment returned by
     * getFragment.
     */
    public ISQLFragment getStatement();

    /*---------------------------------------------------------------------------*/
    /* token
    /*---------------------------------------------------------------------------*/
    public void setToken(ITokenDescriptor token);

    /**
     * Returns the token the assist works on. SQLAssist compares stream positions against it, so it
     * needs to be set before suggestions are computed.
     */
    public ITokenDescriptor getToken();

    /*---------------------------------------------------------------------------*/
    /* setCurrentCatalog
    /*---------------------------------------------------------------------------*/
    /**
     * @param database set current database
     */
    public void setCurrentCatalog(String database);
   
    /*---------------------------------------------------------------------------*/
    /* getCurrentCatalog
    /*---------------------------------------------------------------------------*/
    /**
     * @return the currentDatabase
     */
    public String getCurrentCatalog();

}
