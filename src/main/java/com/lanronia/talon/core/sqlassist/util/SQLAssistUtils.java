package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.TokenUtils;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers for SQL assist. The string filters treat a null pattern as "match anything".
 */
public final class SQLAssistUtils
{

    /**
     * Constructor declared private so that this class will not be instantiated
     */
    private SQLAssistUtils()
    {
        // constructor unused
    }

    /**
     * 
     * Returns a NULL safe unique schema path
     * 
     * @param schemaPath
     * @return unique schema path entries, or an empty list if schemaPath is null
     */
    public static List<String> getUniqueSchemaPath(String[] schemaPath)
    {
        // A null path gives an immutable empty list, not null.
        if (null == schemaPath)
        {
            return Collections.emptyList();
        }

        // Arrays.asList returns a fixed-size view, so add or remove on the result throws.
        return Arrays.asList(SQLAssistUtils.getUniqueStrings(schemaPath));
    }

    /**
     * @param arr
     *            input array of string that may contain duplicates
     * @return an array of unique strings, in the order of their first occurrence in arr
     */
    public static String[] getUniqueStrings(String[] arr)
    {
        // arr must not be null. The first occurrence wins and the match is case sensitive. For
        // example, {"A", "a", "A"} becomes {"A", "a"}, and a null element is kept once.
        LinkedHashSet<String> distinctStrings = new LinkedHashSet<String>(Arrays.asList(arr));
        return distinctStrings.toArray(new String[distinctStrings.size()]);
    }

    /**
     * @param prefix
     * @param string
     * @return true if the string is prefixed with specified prefix (case insensitive)
     */
    public static boolean stringStartsWithIgnoreCase(String prefix, String string)
    {
        // A null prefix matches every string, even a null one. A null string fails only against a
        // non-null prefix.
        if (null == prefix)
        {
            return true;
        }
        if (null == string)
        {
            return false;
        }

        // Both sides are upper-cased with the default locale. For example, prefix "emp" matches
        // "EMPLOYEE".
        return string.toUpperCase().startsWith(prefix.toUpperCase());
    }

    /**
     * @param query
     * @param stringToCheck
     * @return true if both strings are equals, ignore case comparison
     */
    public static boolean stringEqualsIgnoreCase(String query, String stringToCheck)
    {
        // A null query accepts every candidate, which makes it act as "no filter".
        if (null == query)
        {
            return true;
        }
        if (null == stringToCheck)
        {
            return false;
        }

        return stringToCheck.equalsIgnoreCase(query);
    }

    /**
     * 
     * @param owner
     * @param token
     * @return index of token in list of tokens of specified SQLFragment, or -1 if not found
     */
    public static int getTokenIndex(ISQLFragment owner, ITokenDescriptor token)
    {
        if (null == owner)
        {
            throw new IllegalArgumentException("SQL fragment cannot be null");
        }
        if (null == token)
        {
            throw new IllegalArgumentException("Token cannot be null");
        }

        List<ITokenDescriptor> tokens = owner.getTokens();
        if (null == tokens)
        {
            throw new IllegalStateException("getTokens() should never return null");
        }

        // Uses the tokens' equals, so the index of the first equal token is returned.
        return tokens.indexOf(token);
    }

    /*
     * Retrieves the text of a token
     */
    /**
     * @param token
     * @param position
     * @return specified token's text. It could be a complete token or partial
     */
    public static String getTokenText(ITokenDescriptor token, int position)
    {
        // sanity checks
        if (null == token)
        {
            return null;
        }

        // When the token is fake, just return what it holds
        if (position < 0)
        {
            return token.getValue();
        }
        if (null == token.getValue())
        {
            return null;
        }

        final int tokenStartPos = token.getStreamPosition();
        final int lastPosInToken = tokenStartPos + token.getLength();

        String text = null;
        // A position before the token's start leaves text null.
        if (position >= tokenStartPos)
        {
            if (position >= lastPosInToken) // get the entire token text
            {
                text = token.getValue();
            }
            else // get partial token text
            {
                // This equals position - tokenStartPos. For example, a token at 10 with length 6
                // ends at 16, so position 13 gives 6 - (16 - 13) = 3 characters. A position equal
                // to the start gives 0 characters.
                int textLength = token.getLength() - (lastPosInToken - position);
                text = token.getValue().substring(0, textLength);
            }
        }

        // Empty text is turned into null, so callers only need to test for null.
        return StringUtils.isEmpty(text) ? null : text;
    }

    /**
     * @param tokenList
     * @return filtered tokens array
     */
    public static ITokenDescriptor[] filterWS(ITokenDescriptor[] tokenList)
    {
        // tokenList must not be null. The order of the non-whitespace tokens is kept.
        ArrayList<ITokenDescriptor> toks = new ArrayList<ITokenDescriptor>();
        for (ITokenDescriptor token : tokenList)
        {
            if (!TokenUtils.isWS(token))
            {
                toks.add(token);
            }
        }
        return toks.toArray(new ITokenDescriptor[toks.size()]);

    }

    /**
     * Should we not suggest the candidate element
     * 
     * @param element
     * @param candidate
     * @param currentCatalog
     * @param analyzer
     * @return true if we should not show the candidate
     */
    public static boolean shouldNotAddTable(ETDatabaseElement element, ETDatabaseElement candidate, String currentCatalog,
            SQLStatementAnalyzer analyzer)
    {
        // Same as the full overload with isDotTyped set to false.
        return shouldNotAddTable(element, candidate, false, currentCatalog, analyzer);
    }

    /**
     * Should we not suggest the candidate element
     * 
     * @param element
     * @param candidate
     * @param isDotTyped
     * @param currentCatalog
     * @param analyzer
     * @return true if we should not show the candidate
     */
    public static boolean shouldNotAddTable(ETDatabaseElement element, ETDatabaseElement candidate,
            boolean isDotTyped, String currentCatalog, SQLStatementAnalyzer analyzer)
    {
        // Both lookups run on every call, before any early return. A candidate without a catalog
        // is looked up in currentCatalog.
        boolean hasSynonym = false, hasAliases = false;

        // check if what we have is a synonym
        Collection<String> schemas = new ArrayList<String>();
        schemas.add(candidate.getSchema());
        hasSynonym = !analyzer.getLookupEngine()
                .getSynonyms(analyzer.getServerIdentifier(), candidate.getCatalog() == null ? currentCatalog : candidate.getCatalog(),
                        candidate.getName(), schemas).isEmpty();

        // check if what we have is a alias
        hasAliases = !analyzer.getLookupEngine()
                .getAliases(analyzer.getServerIdentifier(), candidate.getCatalog() == null ? currentCatalog : candidate.getCatalog(),
                        candidate.getName(), schemas).isEmpty();

        // synonyms, aliases and elements without a catalog other than the current one are never filtered out

        if (hasSynonym || hasAliases
                || element.getCatalog() == null
                || element.getCatalog().equalsIgnoreCase(currentCatalog))
        {
            return false;
        }
        else if (candidate.getSchema() != null && candidate.getCatalog() == null)
        {
            return true;
        }

        // ((aliasOnResolvedTable && candidate.isEmpty()) || (aliasOnResolvedTable && isBeginCompletion(candidate)))
        // is a query of the following format:
        // select | FROM [table a]| FROM [table a] where blah <completion>
        // This tells us we shouldnt show the resolve table alias.
        return (element.getAlias() == null
                && !isDotTyped
                && (!analyzerContainsResolvedTable(analyzer, element) || ((analyzerContainsResolvedTable(analyzer, element)) && (candidate.isEmpty() || isBeginCompletion(candidate))))
                && !(candidate.getName() != null
                        && candidate.getName().
                                equals(element.getName())));
    }

    /**
     * Is this a begin completion?
     * 
     * @param element
     * @return true if we are in a begin completion but have a name <br>
     *         example: select * from [completed] [unfilled] where
     */
    private static boolean isBeginCompletion(ETDatabaseElement element)
    {
        // True only for a bare name with no schema and no catalog.
        return element.getName() != null && element.getSchema() == null
                && element.getCatalog() == null;
    }

    /**
     * Analyzer contains the resolved table
     * 
     * @param analyzer
     * @param tableToResolve
     * @return true if the analyzer references at least one table matching tableToResolve
     */
    private static boolean analyzerContainsResolvedTable(SQLStatementAnalyzer analyzer, ETDatabaseElement tableToResolve)
    {
        List<?> tables = analyzer.getReferencedTables(tableToResolve, TableInfoMatcher
                .getEqualsMatcher(ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion())));

        // A null result and an empty result both count as "not referenced".
        return !(tables == null || tables.size() == 0);
    }

}
