/*
 * Value object for a hyperlink to a database object: the editor region is fixed at construction,
 * while the server and object identifiers are set afterwards by whoever resolves the link.
 */
package com.lanronia.talon.core.sqlassist.hyperlink;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;

/**
 * This class specifies the hyperlink object. The creator of this object fills the pointer
 * to the object this hyperlink refers to.
 * 
 * 
 */
public class SQLObjectHyperlink implements IETHyperlink
{
    private ServerIdentifier serverId;
    private ObjectIdentifier objectIdentifier;
    private HyperlinkRegion region;

    public SQLObjectHyperlink(HyperlinkRegion region)
    {
        // Checked only when assertions are enabled; otherwise a null region is stored.
        assert (region != null);
        this.region = region;
    }

    public void setServerIdentifier(ServerIdentifier serverId)
    {
        this.serverId = serverId;
    }

    public ObjectIdentifier getObjectIdentifier()
    {
        return objectIdentifier;
    }

    public void setObjectIdentifier(ObjectIdentifier oid)
    {
        this.objectIdentifier = oid;
    }

    public ServerIdentifier getServerIdentifier()
    {
        return serverId;
    }

    @Override
    public HyperlinkRegion getRegion()
    {
        return region;
    }

    @Override
    public String getTypeLabel()
    {
        return null;
    }

    @Override
    public String getHyperlinkText()
    {
        // Throws NullPointerException if setObjectIdentifier has not supplied an identifier,
        // unlike toString, which falls back to the default Object form.
        return objectIdentifier.getName();
    }

    @Override
    public String toString()
    {
        return objectIdentifier != null ? objectIdentifier.toString()
                : super.toString();
    }
}
