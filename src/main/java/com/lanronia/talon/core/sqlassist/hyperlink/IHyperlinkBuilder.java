package com.lanronia.talon.core.sqlassist.hyperlink;

import com.lanronia.talon.core.sqlassist.ISQLAssist;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;

/**
 * Interface declaration that enables quick navigation to the selected object (e.g. table,
 * schema, etc. ). The implementing class takes a particular schema object (present in
 * the input statement) and builds the hyperlink object out of it.
 * 
 * 
 */
public interface IHyperlinkBuilder extends ISQLAssist
{
    /**
     * Provides the resolver of the potential targets to which the editor should jump
     * when clicking on the hyperlink.
     * 
     * @return resolver of the hyperlinks associated with an object
     * @throws SQLAssistException
     */
    public IHyperlinkResolver getHyperlinkResolver() throws SQLAssistException;
}
