/*
 * Supplies the dialect rules that SQL-assist code uses to take qualified names and quoted
 * identifiers apart from parsed tokens. getInstance returns one cached instance per server type
 * and version, held in a static map shared by every caller. Dialect subclasses change behaviour by
 * overriding the boolean policy hooks, the delimiter getters and a few token routines.
 * addPlaceholders fills empty levels between consecutive dots, and filterDots then drops dots and
 * whitespace so each remaining token is one name level. isPossibleIdentifier checks the name/dot
 * alternation, getIdentifierTokens picks the fragment tokens that make up the identifier, and the
 * stripDelimiters family and getExactName remove quote characters.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteName;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.sql.model.infrastructure.EnumSQLTypes;
import com.lanronia.sql.model.infrastructure.EnumTokenClass;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ETModelUtil {
	/**
	 * Double quote is the default left and right quote. The base stripDelimiters(td, value) uses
	 * these constants directly, while hasDelimiters goes through the overridable getters.
	 */
	protected static final String LEFT_DELIMITER = "\""; //$NON-NLS-1$
	protected static final String RIGHT_DELIMITER = "\""; //$NON-NLS-1$
	/**
	 * Cache keyed by server type, then by version. getInstance adds entries lazily and never
	 * removes them, so one instance serves every caller asking for the same pair.
	 */
	private static Map<EnumServerType, Map<ServerVersion, ETModelUtil>> 
		modelMap = new HashMap<EnumServerType, Map<ServerVersion, ETModelUtil>>();
	/**
	 * Only dialect constructors set this, from QuoteNameFactory. The base class leaves it null and
	 * never reads it.
	 */
	protected QuoteName quoteName;
	
	public static ETModelUtil getInstance(EnumServerType type, ServerVersion version) {
		// A null type falls back to JDBC, which has no case in the switch below and so gets a
		// plain base instance.
		type = type == null ? EnumServerType.JDBC : type;
		ETModelUtil modelUtil = null;
		Map<ServerVersion, ETModelUtil> versionBasedutil = modelMap.get(type);
		if (versionBasedutil != null) {
			modelUtil = versionBasedutil.get(version);
		} 
		else {
			// When the type has no entry yet, an empty version map is registered first so the
			// switch has somewhere to put the new instance.
			versionBasedutil = new HashMap<ServerVersion, ETModelUtil>();
			modelMap.put(type, versionBasedutil);
		}
		if(modelUtil == null){
			switch(type) {
			case DB2:
				versionBasedutil.put(version, new ETDB2ModelUtil(version));
				break;
			case ORACLE:
				versionBasedutil.put(version, new ETOracleModelUtil(version));
				break;
			case OS390:
				versionBasedutil.put(version, new ETOS390ModelUtil(version));
				break;
			case SQLSERVER:
				versionBasedutil.put(version, new ETSQLServerModelUtil(version));
				break;
			case SYBASE:
				versionBasedutil.put(version, new ETSybaseModelUtil(version));
				break;
			case MYSQL:
				versionBasedutil.put(version, new ETMySQLModelUtil(version));
				break;
			case INTERBASE:
				versionBasedutil.put(version, new ETInterBaseModelUtil(version));
				break;
			case FIREBIRD:
				versionBasedutil.put(version, new ETFirebirdModelUtil(version));
				break;
			case POSTGRESQL:
				versionBasedutil.put(version, new ETPostgreSQLModelUtil(version));
				break;
			case GREENPLUM:
				versionBasedutil.put(version, new ETGreenplumModelUtil(version));
				break;
			case REDSHIFT:
				versionBasedutil.put(version, new ETRedshiftModelUtil(version));
				break;
			default:
				// other server types share one version-independent instance
				version = null;
				versionBasedutil.put(version, new ETModelUtil());
			}
			// The instance is read back from the map, so the default branch is looked up under the
			// null version key it was stored with.
			modelUtil = versionBasedutil.get(version);
		}
		return modelUtil;
	}

	/**
	 * A token counts as a dot by its numeric type code alone; its text is not checked.
	 */
	public static boolean isDot(ITokenDescriptor td) {
		return 39 == td.getType();
	}

	/**
	 * Inclusive at both ends: true for any index from the fragment's start up to its SQL start.
	 */
	public static boolean isInPreceedingWS(ISQLFragment frg, int index) {
		return (frg.getStart() <= index) && (frg.getSQLStart() >= index);
	}

	/**
	 * Null, comment and whitespace tokens are rejected first. After that, only type code 11 or any
	 * code above 131 qualifies.
	 */
	public static boolean isPossibleWord(ITokenDescriptor td) {
		if (null == td) {
			return false;
		}
		if(TokenUtils.isComment(td) || TokenUtils.isWS(td)){
			return false;
		}
		if(td.getType() == 11 || td.getType() > 131){
			return true;
		}
		return false;
	}
	
	/**
	 * Works on a LinkedList copy, so the caller's array is untouched and both inserts and iterator
	 * removals are supported. For [s, ., ., t], where s is not typed DATABASE, CATALOG or SCHEMA,
	 * the list becomes [s, ., UNKNOWN, ., t] and then [s, UNKNOWN, t].
	 */
	public ITokenDescriptor[] filterDots(ITokenDescriptor[] tokens) {
		List<ITokenDescriptor> tokenList = new LinkedList<>(Arrays.asList(tokens));
		addPlaceholders(tokenList);
		for (Iterator<ITokenDescriptor> iter = tokenList.iterator(); iter.hasNext();) {
			ITokenDescriptor td = iter.next();
			if(isDot(td) || TokenUtils.isWS(td)){
				iter.remove();
			}
		}
		return tokenList.toArray(new ITokenDescriptor[tokenList.size()]);
	}

	/**
	 * Changes and returns the given list, so that list must be modifiable. type holds the SQL type
	 * of the last real name or inserted placeholder, and a gap between two dots gets the next
	 * level: DATABASE gives CATALOG, CATALOG gives SCHEMA, SCHEMA gives TABLE, and anything else
	 * gives UNKNOWN.
	 */
	public List<ITokenDescriptor> addPlaceholders(List<ITokenDescriptor> tokenList) {
		EnumSQLTypes type = null;
		if (canFragmentStartWithDot() && tokenList.size() > 0 && isDot(tokenList.get(0))) {
			tokenList.add(0, PlaceHolderTokenDescriptor.UNKNOWN);
		}
		// The bound is re-read on each pass, so inserted placeholders are visited too. The last
		// token is never tested as a dot, because nothing follows it to pair with.
		for (int i = 0; i < tokenList.size()-1; i++) {
			ITokenDescriptor td = tokenList.get(i);
			if(type == null){
				type = EnumSQLTypes.GENERIC;
			}
			if(isDot(td)){
				int k = i+1;
				// Whitespace between the two dots is skipped, but the placeholder still goes
				// straight after the first dot: [a, ., ws, ., b] becomes [a, ., P, ws, ., b].
				while(k < tokenList.size() && TokenUtils.isWS(tokenList.get(k))){
					k++;
				}
				if(k < tokenList.size() && isDot(tokenList.get(k))){
					ITokenDescriptor placeHolder = null;;
					switch(type){
					case DATABASE:
						placeHolder = PlaceHolderTokenDescriptor.CATALOG;
						break;
					case CATALOG:
						placeHolder = PlaceHolderTokenDescriptor.SCHEMA;
						break;
					case SCHEMA:
						placeHolder = PlaceHolderTokenDescriptor.TABLE;
						break;
					default:
						placeHolder = PlaceHolderTokenDescriptor.UNKNOWN;
					}
					tokenList.add(i+1, placeHolder);
					// Taking the type from the inserted placeholder means a later gap is filled
					// relative to it.
					type = placeHolder.getTokenType();
				}
				// Skipping the rest of the pass stops a dot from changing type.
				continue;
			}
			if(!isDot(td) && !TokenUtils.isWS(td)){
				type = td.getTokenType();
			}
		}
		return tokenList;
	}
	
	/**
	 * Checked exception thrown to leave the name/dot loops of isPossibleIdentifier and reach
	 * doHandleOutOfOrderException.
	 */
	protected class OutOfOrderException extends Exception{
		private static final long serialVersionUID = 1L;	
	}

	/**
	 * After whitespace is removed, this accepts a strict name, dot, name alternation that starts
	 * with a name and has at most seven tokens (four names). Running off the end counts as
	 * success. For [a, ., b], a, the dot and b pass, then index 3 throws
	 * IndexOutOfBoundsException, so the result is true. For [a, b], b sits where a dot belongs, so
	 * OutOfOrderException is thrown and the hook decides.
	 */
	public boolean isPossibleIdentifier(ITokenDescriptor[] tokens) {
		if (null == tokens || tokens.length == 0) {
			return false;
		}
		ITokenDescriptor[] wordTokens = SQLAssistUtils.filterWS(tokens);
		if (wordTokens.length == 0 || wordTokens.length > 7) {
			return false;
		}
		// A dot as the first raw token is rejected here, before the hook could be asked.
		if (isDot(tokens[0])) {
			return false;
		}
		int index = 0;
		try {
			for (int i = 0; i < 4; i++) {
				if (isDot(wordTokens[index++])) {
					throw new OutOfOrderException();
				} 
				if (!isDot(wordTokens[index++])) {
					throw new OutOfOrderException();
				}
			}
			if (wordTokens.length > index) {
				return false;
			}
		} catch (IndexOutOfBoundsException e) {
			return true;
		} catch (OutOfOrderException e) {
			return doHandleOutOfOrderException(wordTokens);
		}
		return true;
	}

	/**
	 * Receives the whitespace-filtered tokens. Returning false means any break in the alternation
	 * rejects the identifier unless a subclass overrides this.
	 */
	protected boolean doHandleOutOfOrderException(ITokenDescriptor[] tokens) {
		return false;
	}

	public boolean isWordDelimiter(ITokenDescriptor td) {
		return isWordDelimiter(td, getDelimiterTokenValues(), getDelimiterTokenTypes());
	}

	/**
	 * Tests run in order: comment or delimiter tokens through TokenUtils, then type codes, then
	 * exact value membership. A null or empty type array or value collection just skips its own
	 * test.
	 */
	protected boolean isWordDelimiter(ITokenDescriptor td, Collection<String> delimiterValues, int[] delimiterTypes) {
		if(TokenUtils.isComment(td) || TokenUtils.isDelimiter(td)){
			return true;
		}
		if(null != delimiterTypes && delimiterTypes.length > 0){
			for (int i = 0; i < delimiterTypes.length; i++) {
				if(delimiterTypes[i] == td.getType()){
					return true;
				}
			}
		}
		if(null != delimiterValues && !delimiterValues.isEmpty() && delimiterValues.contains(td.getValue())){
			return true;
		}
		return false;
	}

	/**
	 * Built anew on each call from the overridable getters, so a dialect's quote strings count.
	 * When left and right are equal, the set holds one element.
	 */
	protected Collection<String> getDelimiterTokenValues() {
		Collection<String> delimiterValues = new HashSet<>();
		delimiterValues.add(getLeftDelimiter());
		delimiterValues.add(getRightDelimiter());
		return delimiterValues;
	}

	protected int[] getDelimiterTokenTypes() {
		return new int[] { 38, 35, 36, 10, 7, 8, 1 };
	}

	public ITokenDescriptor[] getIdentifierTokens(ISQLFragment frg, ITokenDescriptor[] tokens) {
		return getIdentifierTokens(frg, tokens, -1);
	}

	/**
	 * idtd is the first non-null near token and endidTd the last. When an offset is given, the
	 * scan stops at the first, leaving endidTd null. The inclusive stream-position bound is
	 * endidTd's position when no offset is given, otherwise the offset minus one: an offset of 20
	 * keeps tokens up to position 19. The result is dots and whitespace from the fragment's first
	 * dot up to idtd, then fragment tokens from idtd onward while they stay within the bound.
	 */
	public ITokenDescriptor[] getIdentifierTokens(ISQLFragment frg, ITokenDescriptor[] nearTokens, int revStartFragOffset) {
		ITokenDescriptor idtd = null;
		ITokenDescriptor endidTd = null;
		
		for (ITokenDescriptor td : nearTokens) {
			if (td != null) {
				if (idtd == null) {
					idtd = td;
					if(revStartFragOffset != -1){
						break;
					}
				}
				endidTd = td;
			}
		}
		revStartFragOffset = (revStartFragOffset == -1 && endidTd != null) ? endidTd.getStreamPosition() : (revStartFragOffset - 1);
		List<ITokenDescriptor> identifierTokens =new ArrayList<ITokenDescriptor>(5); 
		// Table references and call-command targets follow canFragmentStartWithDot. Other
		// fragments may be qualified if columns can start with a dot or shouldStartWithDot accepts
		// this fragment.
		boolean possibleQualified =(EnumFragmentType.TABLEREFERENCE.equals(frg.getType()) || 
				EnumFragmentType.CALLCOMMANDOBJECTCLAUSE.equals(frg.getType())) ? 
					canFragmentStartWithDot() : (canColumnsStartWithDot() || shouldStartWithDot(frg));
		ITokenDescriptor firstDottd = frg.getTokenByTokenClassAndValue(EnumTokenClass.TOKEN, "."); //$NON-NLS-1$
		// When qualification is not allowed, a dot before the identifier, or any dot when there is
		// no identifier, gives an empty result.
		if(!possibleQualified && firstDottd != null && (idtd == null || firstDottd.getStreamPosition() < idtd.getStreamPosition())){
			return new ITokenDescriptor[0];
		}
		if(idtd != null){
			final int idTokenIndex = SQLAssistUtils.getTokenIndex(frg, idtd);
			if(possibleQualified && firstDottd != null){
				int dotIndex = SQLAssistUtils.getTokenIndex(frg, firstDottd);
				// Only dots and whitespace within the bound are kept from this range. Any name
				// tokens between the first dot and idtd are left out.
				for(int i = dotIndex; i < idTokenIndex; i++){
					ITokenDescriptor td = frg.getTokenAtIndex(i);
					ITokenDescriptor prevToken = frg.getTokenAtIndex(i-1);
					//Dots from sub query has to be rejected.
					if(prevToken != null && prevToken.getTokenClass() == EnumTokenClass.KEYWORD){
						break;
					}
					if(canAddDotsToList(td, revStartFragOffset)){
						identifierTokens.add(td);
					}
				}
			}
			// Open-ended loop that stops at the first null token or the first token past the
			// bound.
			for (int i = idTokenIndex; ; i++) {
				ITokenDescriptor td = frg.getTokenAtIndex(i);
				if (td != null && td.getStreamPosition() <= revStartFragOffset) {
					identifierTokens.add(td);
				} else {
					break;
				}
			}
		}
		//No near token is given, so the dots and whitespace from the first '.' of the
		//fragment onwards are taken as the identifier tokens.
		else if(possibleQualified && firstDottd != null){
			List<ITokenDescriptor> allTokens = frg.getTokens();
			int dotIndex = SQLAssistUtils.getTokenIndex(frg, firstDottd);
			List<ITokenDescriptor> tokensFromDot = allTokens.subList(dotIndex, allTokens.size());
			for (ITokenDescriptor itd : tokensFromDot) {
				if(canAddDotsToList(itd, revStartFragOffset)){
					identifierTokens.add(itd);
				}
			}
		}
		return identifierTokens.toArray(new ITokenDescriptor[identifierTokens.size()]);
	}

	public boolean shouldStartWithDot(ISQLFragment frg) {
		return false;
	}

	private boolean canAddDotsToList(ITokenDescriptor td, int revStartFragOffset) {
		return td != null && ( isDot(td) || TokenUtils.isWS(td)) && td.getStreamPosition() <= revStartFragOffset;
	}

	/**
	 * Quotes are detected with the overridable getters through hasDelimiters but stripped with the
	 * fixed double-quote constants. Dialects that quote differently override this to strip with
	 * their getters.
	 */
	public String stripDelimiters(ITokenDescriptor td, String tokenValue) {
		if (hasDelimiters(td, tokenValue)) {
			return stripDelimiters(tokenValue, LEFT_DELIMITER, RIGHT_DELIMITER);
		} else {
			return tokenValue;
		}
	}

	public String stripDelimiters(ITokenDescriptor td) {
		return null == td ? null : stripDelimiters(td, td.getValue());
	}

	/**
	 * Blank values never count. Otherwise the token must be flagged delimited-and-unterminated, or
	 * the value must start with the left and end with the right delimiter, so "ab counts only
	 * through the token flag.
	 */
	public boolean hasDelimiters(ITokenDescriptor td, String tokenValue) {
		if (StringUtils.isBlank(tokenValue)) {
			return false;
		} else {
			return TokenUtils.isDelimitedAndUnterminated(td)
					|| (tokenValue.startsWith(getLeftDelimiter()) && tokenValue
							.endsWith(getRightDelimiter()));
		}
	}

	/**
	 * The right delimiter is removed only after a left one was: "ab" gives ab, "ab gives ab, and
	 * ab" stays unchanged. A lone " becomes the empty string, because after the left is removed
	 * nothing is left to match the right.
	 */
	public String stripDelimiters(String value, String leftDelimiter, String rightDelimiter) {
		if (null == value || null == leftDelimiter || null == rightDelimiter) {
			throw new IllegalArgumentException("Invalid arguments"); //$NON-NLS-1$
		}
		String result = value;
		if (result.startsWith(leftDelimiter)) {
			result = result.substring(leftDelimiter.length());
			if (result.endsWith(rightDelimiter)) {
				result = result.substring(0, result.length()
						- rightDelimiter.length());
			}
		}
		return result;
	}

	/**
	 * The base class returns the value as given. Dialects with a quoteName override this to quote
	 * it.
	 */
	public String delimitIfNecessary(String pValue) {
		return pValue;
	}

	public boolean ignoreColumnsFromGroupByInOrderBy() {
		return true;
	}

	public boolean ignoreSelectDistinctInOrderBy() {
		return true;
	}

	public boolean canFragmentStartWithDot() {
		return true;
	}

	/**
	 * Follows canFragmentStartWithDot unless overridden, so turning that off also stops
	 * getIdentifierTokens from accepting a leading qualifier for columns.
	 */
	public boolean canColumnsStartWithDot(){
		return canFragmentStartWithDot();
	}
	
	public boolean isAliasHidingTableNames() {
		return true;
	}

	public boolean acceptsQualifiedAlias() {
		return false;
	}

	public boolean isFromOptional() {
		return false;
	}
	
	public boolean isIntoOptional() {
		return false;
	}
	
	public String getLeftDelimiter(){
		return LEFT_DELIMITER;
	}
	
	public String getRightDelimiter(){
		return RIGHT_DELIMITER;
	}

	public boolean shouldAnalyzeExternalTblRefsInOrderBy() {
		return false;
	}

	public boolean canIntoReferTables() {
		return true;
	}

	public boolean hasCatalog() {
		return false;
	}
	
	/**
	 * Null is rejected before stripping, which then runs with no token: "Emp" gives Emp, and Emp
	 * stays Emp.
	 */
	public String getExactName(String name){
		if(name == null){
			throw new IllegalArgumentException();
		}
		return stripDelimiters(null, name);
	}
}
