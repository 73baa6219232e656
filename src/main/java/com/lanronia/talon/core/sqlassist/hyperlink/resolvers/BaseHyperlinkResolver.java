package com.lanronia.talon.core.sqlassist.hyperlink.resolvers;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.sql.model.commands.ifaces.dml.IDMLStatement;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.SQLAssist;
import com.lanronia.talon.core.sqlassist.analyzers.StatementAnalyzerBuilder;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkRegion;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkBuilder;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.sqlassist.util.SQLAssistUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Base class for hyperlinking. Provides common functionality for identifying positions on the string that can be
 * resolved as hyperlink
 */
public abstract class BaseHyperlinkResolver extends SQLAssist implements IHyperlinkResolver, IHyperlinkBuilder {
    private int startPos;
    private int endPos;
    private boolean calculated;
    
    private String currentCatalog;



    /**
     * Calculates region of the string that can be hyperlinked
     * @return {@link HyperlinkRegion} containing region of the string that can be hyperlinked
     * @throws SQLAssistException
     */
    @Override
    public HyperlinkRegion getHyperlinkRegion() throws SQLAssistException {
        calculateRegion();
        // startPos is shifted down by one to form the region offset, and the length is endPos -
        // startPos. startPos 111 and endPos 120 give offset 110 and length 9.
        return new HyperlinkRegion(startPos - 1, endPos - startPos);
    }

    @Override
    public IHyperlinkResolver getHyperlinkResolver() throws SQLAssistException {
        calculateRegion();
        return this;
    }

    /**
     * Runs once per instance. calculated is set only after success, so a NoHyperlinkException
     * leaves it false and the next call recomputes.
     */
    protected void calculateRegion() throws SQLAssistException {
        if (calculated) {
            return;
        }

        // Populates fAnalyzer, which getFunctions, getPackageFunctions and subclasses'
        // resolveHyperlink rely on.
        analyze();

        ITokenDescriptor[] idArr = getIdentifierTokens();
        int idEndStream = 0;
        int idStartStream = 0;
        if (idArr == null || idArr.length == 0) {
            throw new NoHyperlinkException();
        } else {
            // The first token's stream position plus one; idEndStream starts from it, so after the
            // loop it holds the end position of the identifier.
            idStartStream = idArr[0].getStreamPosition() + 1;
            idEndStream = idStartStream;
        }

        for (int i = 0; i < idArr.length; i++) {
            idEndStream += idArr[i].getLength();
        }

        // Maps statement positions to document positions through the caret. For example, a first
        // token at stream 10 with token lengths 3, 1 and 5 gives idStartStream 11 and idEndStream 20.
        // With fOffsetInStmt 14 and fOffset 114, startPos is 111 and endPos is 120.
        int startOffset = fOffsetInStmt - idStartStream;

        startPos = fOffset - startOffset;

        int endOffset = idEndStream - fOffsetInStmt;
        endPos = fOffset + endOffset;

        calculated = true;
    }

    public abstract ITokenDescriptor[] getIdentifierTokens();

    /**
     * Builds the analyzer only once; an analyzer already set is reused.
     */
    protected void analyze() throws SQLAssistException {
        if (null == fAnalyzer) {
            fAnalyzer =
                StatementAnalyzerBuilder.analyze(resolveToDMLStatement(), fFragment,
                    ETLookupEngineFactory.getEngine(), getSQLAssistProvider());
        }
    }

    @Override
    protected String getTokenText(ITokenDescriptor tk) {
        return fUtil.stripDelimiters(tk, SQLAssistUtils.getTokenText(tk, -1));
    }

    /**
     * Walks up from fFragment to the nearest enclosing DML statement, and falls back to fStatement
     * when there is none.
     */
    protected ISQLFragment resolveToDMLStatement() {
        ISQLFragment parent = null;
        ISQLFragment current = fFragment;
        while (current != null) {
            if (current instanceof IDMLStatement) {
                parent = current;
                break;
            }
            current = current.getParent();
        }
        if (parent == null) {
            parent = fStatement;
        }
        return parent;
    }

    protected Collection<EnumObjectType> getRoutineTypes(boolean packaged) {
        // LinkedHashSet keeps functions ahead of procedures in iteration order.
        Collection<EnumObjectType> types = new LinkedHashSet<>();
        if (packaged) {
            types.add(EnumObjectType.PACKAGEFUNCTION);
            types.add(EnumObjectType.PACKAGEPROCEDURE);
        } else {
            types.add(EnumObjectType.FUNCTION);
            types.add(EnumObjectType.PROCEDURE);
        }
        return types;
    }

    /**
     * Returns collection of suggestion objects which can be used in the context
     * 
     * @param pSuggestionText - This string should be present in resolved object name
     * @param pSchema
     * @param pCatalog
     * @return ETDatabaseElement object which can be used in the context
     */
    protected List<ETDatabaseElement> getFunctions(String pSuggestionText, String pSchema, String pCatalog) {        
        if (!shouldAddFunctionsAsSuggestions()) {
            return Collections.emptyList();
        }
        
        // A null catalog falls back to the catalog set through setCurrentCatalog.
        if (pCatalog == null) {
            pCatalog = currentCatalog;
        }
        // Without a schema, the whole unique schema path is searched; an explicit schema limits
        // the search to that one schema. fAnalyzer must already be set by analyze().
        List<String> currentPath = pSchema == null ? SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(pCatalog)) : new ArrayList<String>();
        if (pSchema != null) {
            currentPath.add(pSchema);
        }
        Collection<EnumObjectType> types = new ArrayList<>();
        types.add(EnumObjectType.FUNCTION);
        return fAnalyzer.getRoutines(pSuggestionText, currentPath, pCatalog, types);
    }

    protected List<ETDatabaseElement> getPackageFunctions(String pSuggestionText, String pPackage, String pSchema) {        
        if (!shouldAddFunctionsAsSuggestions()) {
            return Collections.emptyList();
        }
        
        // Same schema handling as getFunctions, but the path is taken for a null catalog and
        // currentCatalog is not consulted.
        List<String> currentPath = pSchema == null ? SQLAssistUtils.getUniqueSchemaPath(fAnalyzer.getSchemaPath(null)) : new ArrayList<String>();
        if (pSchema != null) {
            currentPath.add(pSchema);
        }
        Collection<EnumObjectType> types = new ArrayList<>();
        types.add(EnumObjectType.PACKAGEFUNCTION);
        return fAnalyzer.getPackageRoutines(pSuggestionText, currentPath, pPackage, types);
    }

    
    
    public boolean isCalculated() {
        return calculated;
    }


    public int getStartPos() {
        return startPos;
    }


    public int getEndPos() {
        return endPos;
    }

    /**
     * sets current catalog {@link #currentCatalog}
     * @param pCatalog
     */
    @Override
    public void setCurrentCatalog(String pCatalog) {
        currentCatalog = pCatalog;
    }

    @Override
    public String getCurrentCatalog() {
        return currentCatalog;
    }
    /**
     * tries to find schema in parent statement like MERGE INTO, INSERT INTO, etc. 
     * if one does not exists returns null
     */
    protected String getSchemaFromParent() {
        // Reads only the first statement held by the fragment manager.
        ITokenDescriptor parentSchema = getFragmentManager().getStatement(0).getStatement().getSchema();
        return parentSchema != null ? 
                parentSchema.getValue() :
                    null;
    }
    
}
