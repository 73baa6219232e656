/*
 * Turns analyzer elements into SQLObjectHyperlink objects that carry the given server identifier
 * and a region built from the same start and end positions. It keeps no state: each public method
 * walks its input once and returns a new list. convertColumns builds a column identifier nested
 * under its parent element. convertResolvedElements and convertElements both go through
 * createHyperlink; only convertResolvedElements expands resolved common table expressions and
 * supplies fallback catalog and schema values.
 */
package com.lanronia.talon.core.sqlassist.hyperlink.resolvers;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkRegion;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts analyzer results into SQLObjectHyperlink instances. pStartPos and pEndPos are start and
 * end positions, as from getStartPos and getEndPos: 111 and 120 give a region at offset 110 with
 * length 9.
 */
public final class HyperlinkElementUtil {
    
    private HyperlinkElementUtil() {
        // no op
    }
    
    /**
     * Each column becomes a link whose identifier has the column's own type and name and whose
     * parent identifier describes the owning element.
     */
    public static List<SQLObjectHyperlink> convertColumns(Collection<ETDatabaseColumnElement> pElements, ServerIdentifier pConnectionInfo, int pStartPos, int pEndPos) {
        List<SQLObjectHyperlink> retVal = new ArrayList<SQLObjectHyperlink>(pElements.size());

        for (ETDatabaseColumnElement column : pElements) {
            // The region is rebuilt on every pass, so no two links share one HyperlinkRegion
            // object.
            HyperlinkRegion region = new HyperlinkRegion(pStartPos - 1, pEndPos - pStartPos);
            SQLObjectHyperlink link = new SQLObjectHyperlink(region);
            ETDatabaseElement parent = column.getParent();
            
            // Columns whose parent has no name are skipped, so the returned list can be shorter
            // than pElements.
            if (parent.getName() == null) {
                continue;
            }
            
            ObjectIdentifier parentId = GenericFactory.eINSTANCE.createObjectIdentifier();
            
            parentId.setType_(parent.getType());
            parentId.setName(parent.getName());
            parentId.setSchema(parent.getSchema());
            parentId.setCatalog(parent.getCatalog());
            
            ObjectIdentifier childId = GenericFactory.eINSTANCE.createObjectIdentifier();
            childId.setType_(column.getType());
            childId.setName(column.getName());
            // The column takes its schema and catalog from its parent, not from itself.
            childId.setSchema(parent.getSchema());
            childId.setCatalog(parent.getCatalog());
            childId.setParent(parentId);
            
            link.setServerIdentifier(pConnectionInfo);
            link.setObjectIdentifier(childId);
            
            retVal.add(link);
        }

        return retVal;
        
    }
    
    public static List<SQLObjectHyperlink> convertResolvedElements(Collection<ETDatabaseElement> pElements, ServerIdentifier pConnectionInfo, String pCatalog, String pSchema, int pStartPos, int pEndPos) {
        List<SQLObjectHyperlink> retVal = new ArrayList<SQLObjectHyperlink>(pElements.size());

        for (ETDatabaseElement element : pElements) {
            HyperlinkRegion region = new HyperlinkRegion(pStartPos - 1, pEndPos - pStartPos);
            // A resolved common table expression is never linked itself. Each of its resolutions
            // is linked instead, except any that bear the expression's own name. For example, an
            // expression x that resolves to x and orders yields a single link, to orders.
            if (element.isCommonTableExpression() && element.isResolved()) {
                for (ETDatabaseElement resolution : element.getResolutions()) {
                    // Each resolution is expected to have a non-null name here.
                    if (!resolution.getName().equals(element.getName())) {
                        retVal.add(createHyperlink(pConnectionInfo, region, resolution, pCatalog, pSchema));
                    }
                }
                continue;
            }
            retVal.add(createHyperlink(pConnectionInfo, region, element, pCatalog, pSchema));
        }

        return retVal;        
    }

    public static List<SQLObjectHyperlink> convertElements(Collection<ETDatabaseElement> pElements, ServerIdentifier pConnectionInfo, int pStartPos, int pEndPos) {
        List<SQLObjectHyperlink> retVal = new ArrayList<SQLObjectHyperlink>(pElements.size());
                
        for (ETDatabaseElement element : pElements) {
            HyperlinkRegion region = new HyperlinkRegion(pStartPos - 1, pEndPos - pStartPos);
            // Null fallbacks mean only the element's own catalog and schema end up in the
            // identifier.
            retVal.add(createHyperlink(pConnectionInfo, region, element, null, null));
        }
        
        return retVal;
    }
    
    /**
     * The element's own catalog and schema win, and pCatalog and pSchema fill in only where those
     * are null.
     */
    private static SQLObjectHyperlink createHyperlink(ServerIdentifier pConnectionInfo, HyperlinkRegion region, ETDatabaseElement element, String pCatalog, String pSchema) {
        SQLObjectHyperlink retVal = new SQLObjectHyperlink(region);
        String catalog = element.getCatalog();
        if (catalog == null) {
            catalog = pCatalog;
        }
        String schema = element.getSchema();
        if (schema == null) {
            schema = pSchema;
        }
        
        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setType_(element.getType());
        id.setName(element.getName());
        id.setSchema(schema);
        id.setCatalog(catalog);
        id.setSpecific(element.getSpecific());
        
        retVal.setObjectIdentifier(id);
        
        if (element.getParent() != null) {
            ETDatabaseElement parent = element.getParent();
            ObjectIdentifier parentId = GenericFactory.eINSTANCE.createObjectIdentifier();
            parentId.setType_(parent.getType());
            parentId.setName(parent.getName());
            // The parent identifier reuses the child's resolved schema and catalog, not values
            // read from the parent element.
            parentId.setSchema(schema);
            parentId.setCatalog(catalog);
            
            id.setParent(parentId);
        }
        retVal.setServerIdentifier(pConnectionInfo);
        return retVal;
    }
    
}
