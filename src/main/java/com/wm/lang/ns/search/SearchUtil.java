/*
 * Static helpers for namespace search and variable renaming. search filters a node collection by
 * package, node-name regex and node type, then keeps each remaining node's non-empty SearchResult.
 * Expressions and paths are split into tokens, either by ExpressionEvaluator or by
 * MapSet.parseVars. Each token is then matched item by item against a regex, or rewritten where a
 * segment equals the old name, optionally checked against a signature's input and output records.
 * Other helpers turn Info and Item results into IData, find a field's full path inside a record
 * tree, and compare paths with loop paths to handle dimensions.
 */
package com.wm.lang.ns.search;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.ExpressionEvaluator;
import com.wm.lang.flow.MalformedExpressionException;
import com.wm.lang.flow.MapSet;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SearchUtil {

	/**
	 * Private constructor, because the class holds only static methods.
	 */
	private SearchUtil() {

	}

	/**
	 * Non-NSNode elements are skipped. The filters run in the order package, name, type, so
	 * nsNode.search runs only for nodes inside the scope. Results without hits are dropped, and
	 * the rest are copied into a LinkedList.
	 */
	public static Collection<SearchResult> search(final Collection<Object> nsNodeCollection, SearchScope scope, SearchCondition condition){

		Collection<SearchResult> results = new LinkedList<>();
		Collection<SearchResult> items = nsNodeCollection.stream()
				.filter(o -> o instanceof NSNode)
				.map(o->(NSNode)o)
				.filter(nsNode -> packageNameMatch(scope.getPackageNamePattern(),nsNode.getPackage().getName(),nsNode.getPackage().isSystemPackage(), scope.isIncludeSystemPkg()))
				.filter(nsNode -> simpleMatches(scope.getNodeNamePattern(), nsNode.getNSName().toString()))
				.filter(nsNode -> matchNodeType(scope.getNodeTypes(), nsNode))
				.map(nsNode -> nsNode.search(condition))
				.filter(SearchResult::hasResults)
				.collect(Collectors.toList());
		results.addAll(items);
		return results;
	}

	//Match without getting subpaths from the expressions. For searching things like service names, fields, etc
	public static boolean simpleMatches(final String regex, final String value) {
		// Matcher.find is unanchored and case-sensitive, so regex "Data" matches "pkg:getData"
		// anywhere in the text. A null regex or value yields false instead of an exception.
		if(regex!=null && value!=null){
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(value);
			return matcher.find();
		} else {
			return false;
		}
	}

	/**
	 * Only variable tokens (type 1) are tested, because unQuoted is passed as false, so quoted
	 * string operands in an expression never cause a match.
	 */
	public static boolean matches(final String regex, final String value) {
		if(regex!=null && value!=null){
			List<String> paths = getPathFromExpression(value, false);
			// When no variable tokens come back, as for plain text or a malformed expression, the
			// whole value is tested as one path.
			if (paths.isEmpty()){
				paths.add(value);
			}
			for (String path : paths) {
				if (matchInPath(regex, path)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public static boolean matchInPath(final String regex, final String value) {
		// The regex is applied to each parsed item name separately, so a pattern cannot span a
		// path separator. An unparseable path gives false.
		WmPathItem[] pathItems = WmPathInfo.parsePath(value);

		if (pathItems == null) {
			return false;
		}

		for(WmPathItem pathItem : pathItems){
			if(simpleMatches(regex, pathItem.getName())){
				return true;
			}
		}

		return false;
	}

	/**
	 * Scope "." means every package, limited only by the system-package rule; any other scope
	 * requires an exact name match. Example: scope "." with includeSystemPkg false accepts a user
	 * package but rejects a system one, and scope "Pkg" with includeSystemPkg false rejects a
	 * system package even if it is named Pkg.
	 */
	private static boolean packageNameMatch(String scopePackageName, String nodePackageName, boolean isSystemPackage, boolean includeSystemPkg){
		boolean finalVal = false;
		// The property is read on every call. When unset it defaults to true, which hides package
		// WmRoot from every search.
		boolean ignoreWmRoot = Boolean.parseBoolean(System.getProperty("watt.server.ns.hideWmRoot", "true"));
		if(ignoreWmRoot && "WmRoot".equals(nodePackageName) ){
			return false;
		}
		if (scopePackageName.equals(".")){
			finalVal = includeSystemPkg || !isSystemPackage;
		} else {
			if (includeSystemPkg){
				finalVal = scopePackageName.equals(nodePackageName);
			} else if (isSystemPackage) {
				finalVal = false;
			} else {
				finalVal = scopePackageName.equals(nodePackageName);
			}
		}
		return finalVal; 
	}

	/**
	 * A node passes if any listed type fits, and an empty list accepts nothing. The NSService
	 * casts happen only after the node type string equals "service"; the service type string then
	 * decides between flow, java and spec.
	 */
	private static boolean matchNodeType(List<SearchScope.NodeType> nodeTypes, NSNode nsNode) {

		for (SearchScope.NodeType nodeType : nodeTypes){
			if (nodeType == SearchScope.NodeType.ALL){
				return true;
			} else if (nodeType == SearchScope.NodeType.DOCUMENT && nsNode.getNodeTypeObj().equals(NSRecord.TYPE)){
				return true;
			} else if (nodeType == SearchScope.NodeType.FLOW_SERVICE && nsNode.getNodeTypeObj().equals("service") && ((NSService)nsNode).getServiceType().getType().equals("flow")){
				return true;
			} else if (nodeType == SearchScope.NodeType.JAVA_SERVICE && nsNode.getNodeTypeObj().equals("service") && ((NSService)nsNode).getServiceType().getType().equals("java")){
				return true;
			} else if (nodeType == SearchScope.NodeType.SPECIFICATION && nsNode.getNodeTypeObj().equals("service") && ((NSService)nsNode).getServiceType().getType().equals("spec")){
				return true;
			} else if (nodeType == SearchScope.NodeType.TRIGGER && nsNode.getNodeTypeObj().equals("webMethods/trigger")){
				return true;
			}
		}
		return false;
	}

	private static IData toIData(Info info){
		IData iData = IDataFactory.create();
		// Each Info becomes an IData with a "code" key, holding the code as text, and a "message"
		// key.
		IDataUtil.put(iData.getCursor(), "code", info.getCode().toString());
		IDataUtil.put(iData.getCursor(), "message", info.getMessage());
		return iData;
	}

	public static IData[] toIData(Collection<Info> infoCollection){
		// Null input yields null rather than an empty array. Output order follows the collection's
		// iteration order.
		if (infoCollection == null){
			return null;
		}
		IData[] iDatum = new IData[infoCollection.size()];
		int index = 0;
		for (Info info : infoCollection){
			IData iData = toIData(info);
			iDatum[index++] = iData;
		}
		return iDatum;
	}

	public static IData toIData(Item item){
		if (null == item){
			return null;
		}
		IData iData = IDataFactory.create();
		IDataUtil.put(iData.getCursor(), "itemPath", item.getPath());
		IDataUtil.put(iData.getCursor(), "itemLocation", item.getType().toString());
		// The "info" key is set only when the item has at least one Info, so readers must handle
		// it being absent.
		if(!item.getInfo().isEmpty()){
			IDataUtil.put(iData.getCursor(), "info", toIData(item.getInfo()));
		}

		return iData;
	}

	/**
	 * Tokenizes with ExpressionEvaluator and keeps variable tokens, plus quoted string operands
	 * when unQuoted is true. Empty text yields an empty list, and so does a malformed expression,
	 * which is only logged at debug level.
	 */
	public static List<String> getPathFromExpression(String conditionStr, boolean unQuoted) {
		List<String> tokenList = new ArrayList<>();
		if(Strings.isEmpty(conditionStr)){
			return tokenList;
		}
		ExpressionEvaluator evaluator = new ExpressionEvaluator(IDataFactory.create(), false, true);
		ExpressionEvaluator.Token[] tokens = new ExpressionEvaluator.Token[0];
		try {
			tokens = evaluator.getTokens(conditionStr);
		} catch (MalformedExpressionException e) {
			JournalLogger.logDebugPlus(1, 160,
					conditionStr);
		}
		for(ExpressionEvaluator.Token token:tokens){
			// type 1: variable, type 3: quoted string operand
			if(token.getType() == 1 || (unQuoted && token.getType() == 3)){
				tokenList.add((String) token.getValue());
			}
		}
		return tokenList;
	}

	/**
	 * True only when ExpressionEvaluator.syntaxCheck accepts the text. Empty text is never treated
	 * as an expression.
	 */
	public static boolean isExpression(String expressionStr){
		if(Strings.isEmpty(expressionStr)){
			return false;
		}
		try {
			ExpressionEvaluator.syntaxCheck(expressionStr);
			return true;
		} catch (MalformedExpressionException e) {
			return false;
		}
	}

	/**
	 * Each variable token is renamed with escaped segments. The original token is rebuilt with the
	 * same escaping so that its %...% form can be found in the expression and swapped. If there
	 * are no tokens, or nothing changed and the text is not a valid expression, the whole string
	 * is renamed as one plain path instead. Returns null when nothing was replaced, so callers can
	 * tell a no-op from a change.
	 */
	private static String replaceStringInExpression(String expression, String oldString, String newString , String varSubPath, NSSignature signature, List<String> tokenList){
		boolean updated = false;
		String updatedExpression = expression;
		boolean isExpression = SearchUtil.isExpression(expression);
		boolean fieldFoundInExp = false;

		for (String token : tokenList) {
			fieldFoundInExp = true;
			String updatedPath = replaceVarNameInWmPath(token, oldString, newString, varSubPath, signature, true);
			if (!Strings.isEmpty(updatedPath)) {
				WmPathItem[] tokenPathItem = WmPathInfo.parsePath(token);
				StringBuilder sb = new StringBuilder();

				for (WmPathItem wmPathItem : tokenPathItem) {
					sb.append("/");
					sb.append(addEscapeSequencesForSpecialCharacters(wmPathItem.getName()));
				}

				// The token is rebuilt as one slash per item, with the leading slash dropped for
				// relative tokens. This mirrors replaceVarNameInWmPath's expression-mode output,
				// so the two strings compare equal when nothing was renamed.
				if(!token.startsWith("/")){
					sb.delete(0, 1);
				}

				String escapedToken = sb.toString();
				if (!escapedToken.equals(updatedPath)) {
					// Example: token "a/old" with oldString "old" and newString "new", and no
					// signature check, turns "%a/old%" into "%a/new%". String.replace changes
					// every occurrence.
					updatedExpression = updatedExpression.replace("%" + escapedToken + "%", "%" + updatedPath + "%");
					updated = true;
				}
			}
		}
		if (!fieldFoundInExp || (!updated && !isExpression	)) {
			updatedExpression = replaceVarNameInWmPath(expression, oldString, newString, varSubPath, signature, false);
			if (!expression.equals(updatedExpression)) {
				updated = true;
			}
		}

		if(updated){
			return updatedExpression;
		} else {
			return null;
		}
	}

	/**
	 * Variant that tokenizes with ExpressionEvaluator. Empty input returns null, just as an
	 * unchanged expression does.
	 */
	public static String replaceStringInExpressionUsingEE(String expression, String oldString, String newString , String varSubPath, NSSignature signature){
		if(Strings.isEmpty(expression)){
			return null;
		}
		List<String> tokenList = getTokenUsingEE(expression);
		return replaceStringInExpression(expression, oldString, newString, varSubPath, signature, tokenList);
	}

	/**
	 * Variant that tokenizes with MapSet.parseVars.
	 */
	public static String replaceStringInExpressionUsingSimple(String expression, String oldString, String newString , String varSubPath, NSSignature signature){
		if(Strings.isEmpty(expression)){
			return null;
		}
		List<String> tokenList = getTokenUsingSimple(expression);
		return replaceStringInExpression(expression, oldString, newString, varSubPath, signature, tokenList);
	}

	private static List<String> getTokenUsingSimple(String expression) {
		return getVarFromObjectList(MapSet.parseVars(expression));
	}

	/**
	 * Tokenizes like getPathFromExpression with unQuoted false: variable tokens only, and
	 * malformed input is logged and yields no tokens.
	 */
	private static List<String> getTokenUsingEE(String expression) {
		List<String> tokenList = new ArrayList<>();
		ExpressionEvaluator evaluator = new ExpressionEvaluator(IDataFactory.create(), false, true);
		ExpressionEvaluator.Token[] tokens = new ExpressionEvaluator.Token[0];
		try {
			tokens = evaluator.getTokens(expression);
		} catch (MalformedExpressionException e) {
			JournalLogger.logDebugPlus(1, 160,
					expression);
		}
		for(ExpressionEvaluator.Token token:tokens){
			if(token.getType() == 1){
				tokenList.add((String) token.getValue());
			}
		}
		return tokenList;
	}

	/**
	 * Renames every path item whose name equals oldName. When varSubPath parses and a signature is
	 * given, an item is renamed only if a field exists at the prefix plus that item and
	 * matchNSName ties it to the document type named in varSubPath. The lookup tries the new name,
	 * then the old name, first in the input record and then in the output record. isExpression
	 * chooses slash-joined escaped names over the items' own string forms. Returns null if no item
	 * was renamed.
	 */
	private static String replaceVarNameInWmPath(String wmPath, String oldName, String newName, String varSubPath, NSSignature signature, boolean isExpression){
		boolean isUpdated = false;
		WmPathItem[] pathItems = WmPathInfo.parsePath(wmPath);
		WmPathItem[] varPathItems = WmPathInfo.parsePath(varSubPath);
		StringBuilder path = new StringBuilder();

		for(int i=0; i<pathItems.length;i++){
			String pathName = pathItems[i].getName();

			if(oldName.equals(pathName)){
				// A clone carries the new name for the lookup, so the real item is renamed only
				// once the check passes. Renamed items stay in the array, so later prefixes are
				// built from the new names.
				WmPathItem tempPathItem = (WmPathItem) pathItems[i].clone();
				tempPathItem.setName(newName);
				if(varPathItems != null && signature != null) {
					NSField field = NSRecordWmPathProcessor.get(signature.getInput(), path.toString() + tempPathItem.toString());
					if (field == null) {
						field = NSRecordWmPathProcessor.get(signature.getInput(), path.toString() + pathItems[i].toString());
					}
					if (field == null) {
						field = NSRecordWmPathProcessor.get(signature.getOutput(), path.toString() + tempPathItem.toString());
					}
					if (field == null) {
						field = NSRecordWmPathProcessor.get(signature.getOutput(), path.toString() + pathItems[i].toString());
					}
					if (field != null && matchNSName(field, varPathItems)) {
						pathItems[i].setName(newName);
						isUpdated = true;
					}
				} else {
					pathItems[i].setName(newName);
					isUpdated = true;
				}
			}

			// Items of type -1 print with getDisplayString in non-expression mode; all other items
			// use toString.
			boolean returnDisplayString = pathItems[i].getType() == -1;

			if(isExpression) {
				String name = pathItems[i].getName();
				path.append("/");
				path.append(addEscapeSequencesForSpecialCharacters(name));
			} else {
				path.append(returnDisplayString? pathItems[i].getDisplayString(): pathItems[i].toString());
			}
		}

		// For input that does not start with "/", the first built character is removed; in
		// expression mode this is the separator added before the first item.
		if(!wmPath.startsWith("/")){
			path.delete(0, 1);
		}

		return isUpdated? path.toString():null;
	}

	/**
	 * Backslashes are doubled first, so the backslashes added later for %, quote and slash are not
	 * doubled again. Any special character also wraps the name in double quotes. Example: a%b
	 * becomes "a\%b", quotes included.
	 */
	static String addEscapeSequencesForSpecialCharacters(String name){
		String originalName = name;
		StringBuilder sb = new StringBuilder();
		boolean hasSpecialChar = false;
		if (originalName.contains("\\")){
			hasSpecialChar = true;
			name = name.replace("\\", "\\\\");
		}
		if (originalName.contains("%")){
			hasSpecialChar = true;
			name = name.replace("%", "\\%");
		}
		if (originalName.contains("\"")){
			hasSpecialChar = true;
			name = name.replace("\"", "\\\"");
		}
		if (originalName.contains("/")){
			hasSpecialChar = true;
			name = name.replace("/", "/\\");
		}
		if (hasSpecialChar){
			sb.append("\"");
		}
		sb.append(name);
		if (hasSpecialChar){
			sb.append("\"");
		}
		return sb.toString();
	}

	/**
	 * Walks up the parents from the field until an NSRecordRef supplies its target name or an
	 * NSRecord supplies its own name. Running out of parents before either is found returns true.
	 * Otherwise the last non-empty NS name in varPathItems must equal that name's full name.
	 */
	private static boolean matchNSName(NSField field, WmPathItem[] varPathItems){
		NSName refName = null;
		NSRecordRef ref = null;
		while (refName == null){
			if (field == null){
				return true;
			} else if (field instanceof NSRecordRef) {
				ref = (NSRecordRef) field;
				refName = ref.getTargetName();
				break;
			} else if (field instanceof NSRecord){
				refName = field.getNSName();
				field = field.getParentRecord();
			} else {
				field = field.getParentRecord();
			}
		}

		String varNSName = null;

		// Scanning from the end picks the NS name nearest the end of the variable path.
		for (int i=varPathItems.length-1; i>=0; i--){
			if(!Strings.isEmpty(varPathItems[i].getNSName())){
				varNSName = varPathItems[i].getNSName();
				break;
			}
		}

		return !Strings.isEmpty(varNSName) && refName != null && refName.getFullName().equals(varNSName);
	}

	public static String pathMatcher(String fromPath, String pathItem, Collection<String> loopPaths){
		// Empty input gives null. Otherwise only the second object is built with the loop paths,
		// and the result is the first object's getMatchedPath against it.
		if (Strings.isEmpty(fromPath) || Strings.isEmpty(pathItem)){
			return null;
		}
		E universe = EFactory.create(fromPath, null);
		E planet = EFactory.create(pathItem, loopPaths);
		return universe.getMatchedPath(planet);
	}

	public static String matchExpressions(String expression, String pathItem, NSSignature signature, Collection<String> loopPaths){
		if (Strings.isEmpty(expression)){
			return null;
		}
		// The input record is searched first, and the output record only when the input gives no
		// match.
		String matchedStr = matchPathFromNSRecord(expression, pathItem, signature.getInput(), loopPaths);
		if (Strings.isEmpty(matchedStr)){
			matchedStr = matchPathFromNSRecord(expression, pathItem, signature.getOutput(), loopPaths);
		}
		return matchedStr;
	}

	/**
	 * Finds the field by path name and rebuilds its full path inside the record with getPath. That
	 * path is then matched against pathItem the same way pathMatcher does. A missing field or an
	 * empty path gives null.
	 */
	private static String matchPathFromNSRecord(String expression, String pathItem, NSRecord record, Collection<String> loopPaths) {
		NSField foundField = NSRecordWmPathProcessor.getByPathName(record, expression);
		if (foundField == null){
			return null;
		}
		StringBuilder pathBuilder = new StringBuilder();
		getPath(record, foundField, pathBuilder);
		if (Strings.isEmpty(pathBuilder.toString())){
			return null;
		}
		E universe = EFactory.create(pathBuilder.toString(), null);
		E planet = EFactory.create(pathItem, loopPaths);
		return universe.getMatchedPath(planet);
	}

	/**
	 * Depth-first search for toField. On success parentPath holds the found path and true is
	 * returned. Fields of type 2 and 4 are descended by casting them to NSRecord, and only type 4
	 * adds its own path to the prefix before descending. A miss leaves parentPath unchanged,
	 * because each branch works on its own copy.
	 */
	private static boolean getPath(NSRecord parent, NSField toField, StringBuilder parentPath){
		if (toField.equals(parent)){
			parentPath.append(toField.getPath());
			return true;
		}

		for (NSField field : parent.getFields()){
			StringBuilder localBuilder = new StringBuilder(parentPath);
			if (toField.equals(field)){
				parentPath.append(field.getPath());
				return true;
			} else if (field.getType() == 2 || field.getType() == 4){
				// type 2: record, type 4: record reference
				if (field.getType() == 4){
					localBuilder.append(field.getPath());
				}
				// Use local Builder here as there can be multiple subtrees under the first level of children
				boolean foundPath = getPath((NSRecord)field, toField, localBuilder);
				if (foundPath){
					// Only the branch that succeeded is copied back into the caller's builder.
					parentPath.replace(0, parentPath.length(), localBuilder.toString());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the path up to indexToReduce. Each item whose prefix matches a loop path has its
	 * dimension lowered by one, except the item at indexToReduce, which keeps its own. Example:
	 * item 0 has dimension 1 and matches a loop path, and indexToReduce is 1, so item 0 is written
	 * with dimension 0. Returns true only if the rebuilt path itself matches a loop path.
	 */
	static boolean reduceDimension(WmPathItem[] wmPathItems, Collection<String> loopPaths, int indexToReduce) {
		boolean isReduceDim = false;
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<=indexToReduce;i++) {
			if (isPathItemInList(sb.toString() + wmPathItems[i].toString(), loopPaths)) {
				WmPathItem newPathItem = (WmPathItem) wmPathItems[i].clone();
				if (i < indexToReduce) {
					newPathItem.setNodeDimension(newPathItem.getDimension() - 1);
				}
				sb.append(newPathItem.toString());
			} else {
				sb.append(wmPathItems[i].toString());
			}
		}

		if(isPathItemInList(sb.toString(), loopPaths)){
			isReduceDim = true;
		}
		return isReduceDim;
	}

	/**
	 * A loop path matches when it has the same number of items and every pair agrees in type,
	 * dimension and name, with type 4 items matching on any name. The first matching loop path
	 * ends the scan, and an empty collection gives false.
	 */
	private static boolean isPathItemInList(String path, Collection<String> loopPaths) {
		boolean isPathInList = false;
		WmPathItem[] pathItems = WmPathInfo.parsePath(path);
		for (String loopPath : loopPaths) {
			WmPathItem[] loopPathItem = WmPathInfo.parsePath(loopPath);
			if(pathItems.length != loopPathItem.length){
				continue;
			}
			for(int i=0; i< pathItems.length;i++){
				if((pathItems[i].getType() == loopPathItem[i].getType()) && (pathItems[i].getDimension() == loopPathItem[i].getDimension()) && (pathItems[i].getName().equals(loopPathItem[i].getName()) || pathItems[i].getType() == 4)){
					isPathInList = true;
				} else {
					isPathInList = false;
					break;
				}
			}
			if(isPathInList){
				break;
			}
		}
		return isPathInList;
	}

	/**
	 * Keeps only MapWmPathInfo elements and returns their path strings. Null input gives an empty
	 * list.
	 */
	public static List<String> getPathFromObjectList(Object[] objectArr){
		List<String> list = new ArrayList<>();

		if(objectArr != null){
			list = Arrays.stream(objectArr)
							.filter(o -> o instanceof MapWmPathInfo)
							.map(o -> ((MapWmPathInfo)o).getPathString())
							.collect(Collectors.toList());
		}

		return list;
	}

	/**
	 * Null and empty entries are dropped, and null input gives an empty list.
	 */
	private static List<String> getVarFromObjectList(String[] objectArr){
		List<String> list = new ArrayList<>();

		if(objectArr != null) {
			list = Arrays.stream(objectArr)
							.filter(o-> (o instanceof String && !o.isEmpty()))
							.map(o->o)
							.collect(Collectors.toList());
		}

		return list;
	}
}
