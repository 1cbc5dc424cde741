package com.wm.util.coder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/** Parses proto3 files. Checks for syntax and supported features of proto3
*
* There are semantic checks that protoc does that this does not yet do.
*
* The result of the parse is returned in a ProtobufParserResult. If there was an error,
* an error code will be returned in the result object.

*/
public class ProtobufPackager {
	static final String SYNTAX = "syntax";
	static final String OPTION = "option";
	static final String ENUM = "enum";
	static final String MESSAGE = "message";
	static final String IMPORT = "import";
	static final String PACKAGE = "package";
	static final String SERVICE = "service";
	static final String FIELD = "field";
	static final String NAME = "name";

	// types of constants:
	static final String FLOATING_POINT = "floating-point";
	static final String LITERAL = "string-literal";
	static final String HEX = "hexadecimal";
	static final String OCT = "octal";

	static final String IDENT = "identifier";
	static final String CONSTANT = "constant";

	static final String RPC = "rpc";
	static final String ONEOF = "oneof";
	static final String MAP = "map";
	static final String REPEATED = "repeated";
	static final String OPTIONAL = "optional";

	static final String WEAK = "weak";
	static final String PUBLIC = "public";

	static final String STREAM = "stream";

	static final String RESERVED = "reserved";
	static final String RETURNS = "returns";
	static final String TO = "to";

	static final String MAX = "max";

	static final String RANGE = "range";

	static final String JAVA_PACKAGE = "java_package";
	static final String JAVA_OUTER = "java_outer_classname";

	static final String ANY = "google.protobuf.Any";

	static final String EQ = "=";
	static final String SEMI = ";";
	static final String COMMA = ",";

	static final String RIGHT = "}";
	static final String LEFT = "{";
	static final String RIGHTP = ")";
	static final String LEFTP = "(";
	static final String LEFTB = "[";
	static final String RIGHTB = "]";
	

	static HashSet<String> topLevel;

	static HashSet<String> messageMembers;
	
	static HashSet<String> baseTypes;
	
	static {
		topLevel = new HashSet<>();
		String[] topLevels = {IMPORT, SYNTAX, ProtobufPackager.OPTION, PACKAGE, MESSAGE, ENUM,  SERVICE} ;
		for (String s : topLevels) topLevel.add(s);
		
		messageMembers = new HashSet<>();
		String[] memberTypes = {ENUM, ProtobufPackager.OPTION, MESSAGE, PACKAGE, MESSAGE, MAP, ONEOF};
		for (String s : memberTypes) messageMembers.add(s);
		
		baseTypes = new HashSet<>();
		String[] bt = {"double", "float", "int32", "int64", "uint32", "uint64","sint32", "sint64",
			"fixed32", "fixed64", "sfixed32", "sfixed64", "bool", "string", "bytes"};
		for (String s : bt) baseTypes.add(s);
	}
	


	/** Get the contents of file for which parse is being processed */
	StringBuilder fileContents = new StringBuilder();
	/** Contains the result of parse. Some values are available immediately, others
	 * only after packageProtoFiles() returns. */
	ProtobufParserResult result = new ProtobufParserResult();
	/** Directories to search for import files */
	File[] importDirectoryFiles;

	/** A block comment is in progress */
	boolean inBlockComment = false;
	/** A quoted literal is in progress */
	boolean inQuote = false;
	/** A term is being built */
	boolean inTerm = false;
	/** An integer is being built */
	boolean inInt = false;
	/** An octal number is being built */
	boolean inOct = false;
	/** A hexadecimal number is being built */
	boolean inHex = false;
	/** A floating point number is being built */
	boolean inFloat = false;
	/** The term, as built so far */
	String currentTerm = "";
	/** In-progress term */
	String term = "";

	ArrayList<Object> phraseList = new ArrayList<Object>();

	/** The input line currently being parsed */
	String curLine = null;
	/** A reader of the input file */
	BufferedReader reader = null;

	/** IDL source of the current segment being parsed: field, map, rpc, etc.
	 * Used for informative messages */
	String phrase;
	/** Current token being processed */
	String token;
	/** In the middle of a parameter function declaration */
	boolean inParm = false;
	/** The character at the current position */
	char cur;
	/** Next position in line */
	int pos;
	/** End position in line */
	int endPos;
	/**
	 * Line number of the file that is being processed by the parser.
	 * In the event of an error, the line number will be in
	 * result.errorLineNumber
	 */
	int lineNo;
	/** Sign of numeric being parsed. 1: positive, -1: negative  */
	int sign;
	/** The floating point value being parsed has a period */
	boolean hasPoint;
	/** The floating point value being parsed has exponential */
	boolean hasExp;
	/** Echo statements */
	boolean echoTokens;
	/** Do not resolve imports found in files */
	boolean doNotResolveImports;
	
	public ProtobufParserResult packageProtoFiles(File[] baseProtoFiles, File[] importDirectories) {
		result.success = false;
		for (int i = 0; i < baseProtoFiles.length; i++) {
			if (!baseProtoFiles[i].isAbsolute()) {
				result.errorFileCode = 1;
			} else if (!baseProtoFiles[i].exists()) {
				result.errorFileCode = 3;
			}
			if (result.errorFileCode != 0) {
				result.errorFile = baseProtoFiles[i];
				return result;
			}
		}

		if (importDirectories == null) {
			importDirectories = new File[0];
		}
		for (File f : importDirectories) {
			result.errorFile = f;
			if (!f.isAbsolute()) {
				result.errorFileCode = 1;
				break;
			} else if (!f.isDirectory()) {
				result.errorFileCode = 2;
				break;
			}
			result.providedImportDirNames.add(f.toString());
		}
		if (result.errorFileCode != 0) {
			return result;
		}

		result.errorFile = null;

		importDirectoryFiles = importDirectories;

		result.setImports(importDirectoryFiles);

		int[] baseIndex = new int[baseProtoFiles.length];

		for (int i = 0; i < baseProtoFiles.length; i++) {
			result.originProtoFileNames.add(baseProtoFiles[i].toString());
			
			String baseDirPath = baseProtoFiles[i].getParentFile().getAbsolutePath();
			
			int baseDir = result.resolveToImportDirectory(baseDirPath);
			if (baseDir < 0) {
				result.errorFile = baseProtoFiles[i];
				result.errorFileCode = 4;
				return result;
			}
			result.errorFile = null;
			
			
			try {
				getRelativeFile(result.importDirectoryNames[baseDir], baseProtoFiles[i]);
			} catch (Exception e) {
				System.out.println("badness " + e.toString());
			}
			String path = getRelativeFile(result.importDirectoryNames[baseDir], baseProtoFiles[i]);
			baseIndex[i] = result.addFile(path, baseDir);
		}

		// All base files are listed before any is parsed, so the imports they name come after
		// them and the contents, added in parse order, stay aligned with the names.
		for (int i = 0; i < baseProtoFiles.length; i++) {
			try {
				result.errorFile = baseProtoFiles[i];
				if (init(baseProtoFiles[i])) {
					if (!parseFile()) return result;
				}
				result.errorFile = null;
			} catch (IOException ioe) {
				result.ioException = ioe;
				result.errorLineNumber = lineNo;
				result.errorFile = baseProtoFiles[i];
				result.errorFileCode = 7;
				return result;
			} catch (RuntimeException rte) {
				result.errorLineNumber = lineNo;
				result.errorFile = baseProtoFiles[i];
				if (result.errorFileCode == 0) {
					if (rte.getMessage() == null) {
						result.errorFileCode = 6;
					} else {
						result.errorFileCode = 8;
					}
				}
				return result;
			}
			
			result.importedFileContents.add(fileContents.toString());
			result.importProcessed.set(baseIndex[i], true);
			
			if (result.errorFile != null) {
				result.success = false;
				return result;
			}
 			
			result.javaOuterClasses.add(result.curJavaOuter);
			result.packages.add(result.curPackage);
			result.javaPackages.add(result.curJavaPackage);
		}

		// Now process the imports
		if (doNotResolveImports) {
			result.success = true;
			return result;
		}
		
		for (int i = 0; i < result.importedFileNames.size(); i++) {
			if (!result.importProcessed.get(i)) {
				File imported = null;
				try {
					imported = 
							new File(result.importDirectoryNames[result.importedFileParentDir.get(i)],
									result.importedFileNames.get(i));
					result.errorFile = imported;
					if (init(imported)) {
						if (!parseFile()) return result;
					}
					result.errorFile = null;
				}
				catch (IOException ioe) {
					result.ioException = ioe;
					result.errorFileCode = 7;
					result.errorLineNumber = lineNo;
					result.errorFile = imported;
					return result;
				} catch (RuntimeException rte) {
					if (result.errorFileCode == 0) {
						if (rte.getMessage() == null) {
							result.errorFileCode = 6;
						} else {
							result.errorFileCode = 8;
						}
					}
					result.errorLineNumber = lineNo;
					result.errorFile = imported;
					return result;
				}
				result.importedFileContents.add(fileContents.toString());
				result.javaOuterClasses.add(result.curJavaOuter);
				result.packages.add(result.curPackage);
				result.javaPackages.add(result.curJavaPackage);
				result.importProcessed.set(i, true);
			}
		}

		result.success = true;
		return result;
	}	// end of packageProtoFiles()

	/** Parse the proto3 specified with init() */
	boolean parseFile() throws IOException {
		
		result.curPackage = "";
		result.curJavaOuter = "";
		result.curJavaPackage = "";
		
		boolean importFailure = false;
		while ((token = getNextToken()) != null) {
			if (token.equals(SEMI)) continue; // additional semicolons are extraneous
			if (!topLevel.contains(token)) {
				malformed("invalid top level:", token);
			}
			phrase = token;
			if (token.equals(SYNTAX)) parseSyntax();
			else if (token.equals(OPTION)) parseOption();
			else if (token.equals(ENUM)) parseEnum();
			else if (token.equals(MESSAGE)) parseMessage();
			else if (token.equals(IMPORT)) {
				if (!parseImport()) {
					importFailure = true;
					break;
				}
			}
			else if (token.equals(PACKAGE)) parsePackage();
			else if (token.equals(SERVICE)) parseService();
			else malformed(token);
		}
		return !importFailure;
	}

	void malformed(String element) throws RuntimeException {
		result.errorElement = element;
		throw new RuntimeException();
	}

	void malformed(String element, String subElement) throws RuntimeException {
		result.errorElement = element;
		result.subElement = subElement;
		throw new RuntimeException();
	}
	
	void unsupported(String element) throws RuntimeException {
		result.errorElement = element;
		throw new RuntimeException("unsupported");
	}

	void unsupported(String element, String subElement) throws RuntimeException {
		result.errorElement = element;
		result.subElement = subElement;
		throw new RuntimeException("unsupported");
	}

	void echo(String statement) {
		if (echoTokens) System.out.println(statement);
	}

	void parseSyntax() throws IOException {

		token = getNextToken();
		if (!EQ.equals(token)) malformed(SYNTAX);
		phrase += " " + EQ;

		token = getNextToken();
		if (token == null) malformed("syntax");
		if (!token.equals("\"proto3\"")) {
			result.errorFileCode = 5;
			malformed("syntax");
		}
		phrase += " " + token;

		token = getNextToken();
		if (!SEMI.equals(token)) malformed(SYNTAX);
		echo(phrase);

	}

	void parsePackage() throws IOException {

		if (!skipWhiteSpace()) malformed(PACKAGE);
		String token = nextFullIdent();
		if (token == null) malformed(PACKAGE);
		if (token.isEmpty()) malformed(PACKAGE);
		result.curPackage = token;
		phrase += " " + token;
		token = getNextToken();
		if (!SEMI.equals(token)) {
			malformed(PACKAGE);
		}
		phrase += SEMI;
		echo(phrase);

	}

	boolean parseImport() throws IOException {

		boolean strong = true;
		if (!skipWhiteSpace()) malformed(IMPORT);

		token = getNextToken(); // should be string-literal
		if (token == null) malformed(IMPORT);
		
		if (token.equals(WEAK) || token.equals(PUBLIC)) {
			if (token.equals(WEAK)) {
				strong = false; 
			}
			phrase += " " + token;
			token = getNextToken();
			if (token == null) malformed(IMPORT);
		}
		if (SEMI.equals(token)) malformed(IMPORT);
		
		String file = getLiteralValue(token);
		if (file == null) malformed(IMPORT);
		
		// See if it is in an import directory
		int i = resolveFileToDirectory(file);
		if (i < 0) {
			// import not found
			if (!doNotResolveImports) {
				if (strong) {
					// semantic specification says strong imports must be found
					// weak imports are optional
					result.errorFile = new File(file);
					result.errorFileCode = 3;
					return false;
				}
			}
		}
		if (strong) result.addFile(file, i);

		phrase += " " + token;
		token = getNextToken();
		if (!SEMI.equals(token)) {
			malformed(IMPORT);
		}
		echo(phrase);
		return true;
	}

	void parseEnum() throws IOException {
		unsupported(ENUM);
	}

	boolean parseOptions() throws IOException {
		String token;
		do {
			token = optionName(); 
			if (token == null) return false;
			
			phrase += (token);
			token = getNextToken();
			if (token == null) return false;
			if (!token.equals(EQ)) return false;

			phrase += token;
			token = getNextToken();
			if (token == null) return false;
			
			phrase += token;
			token = getNextToken();
			if (token == null) return false;
		} while (token.equals(COMMA) || !token.equals(RIGHTB));

		return true;
	}

	void parseService() throws IOException {
		if (!skipWhiteSpace()) malformed("service");
		token = nextIdent();
		if (token == null || token.isEmpty()) malformed(SERVICE);
		phrase += (" " + token);
		
		token = getNextToken();
		if (token == null) malformed(SERVICE);
		if (!token.equals(LEFT)) malformed(SERVICE);
		phrase += (" " + LEFT);
		echo(phrase);
		
		for (;;) {
			token = getNextToken();
			if (token == null) malformed(SERVICE);
			if (token.equals(OPTION)) parseOption();
			else if (token.equals(RPC)) parseRpc();
			else if (token.equals(RIGHT)) {
				phrase += RIGHT;
				echo(phrase);
				return;
			}
			else if (!token.equals(SEMI)) malformed(SERVICE);
		}
	}

	void parseOption() throws IOException {

		phrase = OPTION;
		if (!skipWhiteSpace()) malformed(OPTION);
		token = optionName();
		if (token == null || token.isEmpty()) malformed(OPTION);
		phrase += " " + token;
		String option = token;
		token = getNextToken();
		if (token == null) malformed(OPTION);
		if (!EQ.equals(token)) malformed(OPTION);

		phrase += (" " + EQ + " ");
		token = getNextToken();
		if (token == null) {
			malformed(OPTION);
		}
		
		if (option.equals(JAVA_OUTER)) {
			result.curJavaOuter = getLiteralValue(token);
		}
		if (option.equals(JAVA_PACKAGE)) {
			result.curJavaPackage = getLiteralValue(token);
		}
		
		phrase += token;
		token = getNextToken();
		if (!SEMI.equals(token)) malformed(OPTION);
		echo(phrase);
	}

	/**
	 * Parsing a MESSAGE construct
	 */
	void parseMessage() throws IOException {
		phrase = token; 
		token = getNextToken();
		if (token == null) malformed(MESSAGE);
		phrase += (" " + token);
		token = getNextToken();
		if (token == null) malformed(MESSAGE);
		if (!token.equals(LEFT)) malformed(MESSAGE);
		phrase += token;
		echo(phrase);
		
		for (;;) {
			token = getNextToken();
			if (token == null) malformed(MESSAGE);
			if (token.equals(SEMI)) {
				continue;
			}
			if (token.equals(RIGHT)) {
				echo(RIGHT);
				return;
			}
			phrase = token;

			if (token == null) malformed(MESSAGE);
			if (token.equals(ENUM)) parseEnum();
			else if (token.equals(MESSAGE)) parseMessage();
			else if (token.equals(OPTION)) parseOption();
			else if (token.equals(ONEOF)) parseOneOf();
			else if (token.startsWith(MAP)) parseMapField();
			else if (token.equals(REPEATED) || token.equals(OPTIONAL)) {
				token = getNextToken();
				if (token == null) malformed(MESSAGE);
				parseField();
			} else if (token.equals(RESERVED)) {
				parseReserved();
			}
			else { // hopefully FIELD
				parseField();
			}
		}
	}

	void parseRpc() throws IOException {
		phrase = RPC;
		String token = nextIdent();
		if ((token == null) || token.isEmpty()) malformed(RPC);
		phrase += " " + token;
		token = getNextToken();
		if (token == null) malformed(RPC);
		if (!token.equals(LEFTP)) malformed(RPC);
		phrase += " " + LEFTP;

		token = getNextToken();
		if (token == null) malformed(RPC);
		if (token.equals(STREAM)) {
			phrase += token;
			unsupported(RPC, STREAM);
		}
		phrase += " " + token;

		token = getNextToken();
		if (token == null) malformed(RPC);
		if (!token.equals(RIGHTP)) malformed(RPC);
		phrase += RIGHTP;

		token = getNextToken();
		if (token == null) malformed(RPC);
		if (!token.equals(RETURNS)) malformed(RPC);
		phrase += " " + RETURNS + " ";

		token = getNextToken();
		if (token == null) malformed(RPC);
		if (!token.equals(LEFTP)) malformed(RPC);
		phrase += " " + LEFTP;

		token = getNextToken();
		if (token == null) malformed(RPC);
		if (token.equals(STREAM)) {
			phrase += token;
			token = getNextToken();
			if (token == null) malformed(RPC);
			phrase += " " + token;
		}
		phrase += " " + token;

		token = getNextToken();
		if (token == null) malformed(RPC);
		if (!token.equals(RIGHTP)) malformed(RPC);
		phrase += RIGHTP;

		token = getNextToken();
		if (token == null) malformed(RPC);
		if (token.equals(SEMI)) {
			phrase += SEMI;
			echo(phrase);
			phrase = "";
			return;
		}

		// there is an option section
		for (;;) {
			token = getNextToken();
			if (token == null) malformed(RPC);
			if (token.equals(OPTION)) parseOption();
			else if (token.equals(SEMI));
			else if (token.equals(RIGHT)) {
				echo(phrase);
				phrase = "";
				return;
			}
			else malformed(RPC);
		}
	}

	enum TokenType {
	    NONE, INT, TO, MAX, FIELD, COMMA
	}

	void parseReserved() throws IOException {
		TokenType lastType = TokenType.NONE;
		TokenType currentType = TokenType.NONE;
		phrase += " ";
		String token = getNextToken();
		char x;
		if (token == null) malformed(RESERVED, RANGE);
		for (;;) {		
			x = token.charAt(0);

			if (token.equals(COMMA)) {
				if (lastType != TokenType.INT && lastType != TokenType.FIELD && lastType != TokenType.MAX) {
					malformed(RESERVED);
				}
				token = ", ";
				currentType = TokenType.COMMA;
				
			} else if (token.equals(TO)) {
				if (lastType != TokenType.INT) {
					malformed(RESERVED);
				} 
				
				token = " "+TO+" ";
				currentType = TokenType.TO;
				
			} else if (token.equals(MAX)) {
				if (lastType != TokenType.TO) {
					malformed(RESERVED);
				} 
				
				token = MAX+" ";
				currentType = TokenType.MAX;
				
			} else if (isDigit(x)) {
				if (lastType != TokenType.NONE && lastType != TokenType.COMMA && lastType != TokenType.TO) {
					malformed(RESERVED);
				} 
				currentType = TokenType.INT;
			} else if (isQuote(x)) {
				if (lastType != TokenType.NONE && lastType != TokenType.COMMA) {
					malformed(RESERVED);
				} 
				currentType = TokenType.FIELD;
			}  else if (token.equals(SEMI)) {
				if (lastType == TokenType.TO) {
					malformed(RESERVED);					
				} 
				break;
			} else {
				malformed(RESERVED);
			}
			phrase += (" "+token);
			lastType = currentType;
			token = getNextToken();
			if (token == null) malformed(RESERVED, RANGE);
		}
		echo(phrase);
	}

	void parseField() throws IOException {
		token = getNextToken();
		if (token == null) malformed(MESSAGE);
		if (token.equals(ANY)) unsupported(FIELD, ANY);
		
		phrase += " " + token;
		
		parseFieldDef();
	}

	void parseFieldDef() throws IOException {
		token = getNextToken();
		if (!EQ.equals(token)) malformed(MESSAGE);
		
		phrase += (" " + EQ);
		token = getNextToken(); // number
		if (token == null) malformed(MESSAGE);
		
		phrase += (" " + token);
		token = getNextToken();
		if (token == null) malformed(MESSAGE);
		
		if (token.startsWith(LEFTB)) {
			if (!parseOptions()) malformed(MESSAGE); // [json] or [ptype ...]
			token = getNextToken();
			if (token == null) malformed(MESSAGE);
		}
		if (token.equals(SEMI)) {
			phrase += SEMI;
			echo(phrase);
		}
		
	}

	String optionName() throws IOException  {
		boolean qual = false;
		String id = "";
		cur = curLine.charAt(pos);
		if (cur == '(') {
			qual = true;
			++pos;
			id += LEFTP;
			skipWhiteSpace();
		}
		String head = nextIdent();
		if (head == null) malformed(OPTION, NAME);
		id += head; 
		
		while (cur == '.') {
			++pos;
			String bit = nextIdent();
			if (bit == null) malformed(OPTION, NAME);
			id += ('.'+bit);
		}
		
		if (qual) {
			if (cur != ')') malformed(OPTION, NAME);
			id += RIGHTP;
			++pos;
			cur = curLine.charAt(pos);
		}
		if (cur == '.') {
			++pos;
			String tail = nextIdent();
			if (tail == null) malformed(OPTION, NAME);
			id += ('.'+tail);
		}
		
		return id;
	}

	/** Read an IDENT */
	String nextIdent() throws IOException {
		if (!skipWhiteSpace()) return null;
		for (;;) {
			cur = curLine.charAt(pos);
			if (inTerm) {
				if (isLetterOrUS(cur)) {
					term += cur;
					pos++;
				} else {
					inTerm = false;
					String temp = term; term = "";
					return temp;
				}
			} else {		
				if (isLetter(cur)) {
					term = String.valueOf(cur);
					inTerm = true;
					pos++;				
				} else return "";
			}
		}
	}

	/** Read a full-ident. An ident possibly qualified with period(s) */
	String nextFullIdent() throws IOException {
		String head = nextIdent();
		if (head == null) return null;
		while (cur == '.') {
			++pos;
			String next = nextIdent();
			if (next == null) return null;
			if (next.isEmpty()) {
				malformed("bad full ident");
			}
			head += "." + next;
		}
		return head;
	}

	/** Skip to the next non-whitespace */
	boolean skipWhiteSpace() throws IOException {
		for (;;) {
		     if (pos >= endPos) {
		         if (nextLine()) continue;
					return false;
		     }
			if (inBlockComment) { // skip most everything to the end of the comment
				int endOf = curLine.indexOf("*/", pos);
				if (endOf < 0) {
					pos = endPos;
					continue;
				}
				pos = endOf + 2;
				inBlockComment = false;
				continue;
			}
			cur = curLine.charAt(pos);
			if (cur == '/') { // what follows the slash determines the comment type
				char next = curLine.charAt(pos+1);
				if (next == '/') { // an IDL line comment
					pos = endPos;
					continue;
				} 
				if (next == '*') {
					inBlockComment = true;
					pos += 2;
					continue;
				}
			} 
			if (isWhiteSpace(cur)) {
				++pos;
				continue;
			}
			break;
		}
		return true;
	}

	/**
	 * Get the next IDL token.
	 * @return the next token or null at the end of the file
	 */
	String getNextToken() throws IOException {
		if (!skipWhiteSpace()) return null;

		sign = 0; // clear sign value of last numeric

		for (;;) {
			cur = curLine.charAt(pos);
			if (inTerm) {
				if (isLetterOrUS(cur) || cur == '.' || cur == '<') {
					term += cur;
					if (cur == '<') inParm = true;
					pos++;				
				} else {
					if (inParm) {
						if (cur == ' ' || cur == ',') {
							term += cur;
							++pos;
							continue;
						} else if (cur == '>') {
							term += cur;
							++pos;
							inParm = false;
							continue;
						}
					}
					inTerm = false;
					String temp = term; term = "";
					return temp;
				}
			} else if (inOct) {
				if (cur == '.') {
					term += cur; inOct = false; inFloat = true; hasPoint = true;
					++pos; continue;
				}
				if (cur == 'e' || cur == 'E') {
					term += cur; inOct = false; inFloat = true; hasExp = true;
					++pos; continue;
				}
				if (isOctal(cur)) {
					++pos;
					term += cur;
				} else {
					inOct = false;
					String temp = term; term = "";
					return temp;
				}
			} else if (inInt) {
				if (cur == '.') {
					term += cur; inInt = false; inFloat = true; hasPoint = true;
					++pos; continue;
				}
				if (cur == 'e' || cur == 'E') {
					term += cur; inInt = false; inFloat = true; hasExp = true;
					++pos; continue;
				}
				if (isDigit(cur)) {
					++pos;
					term += cur;
				} else {
					inInt = false;
					String temp = term; term = "";
					return temp;
				}
			} else if (inFloat) {
				if (isDigit(cur)) {
					term += cur;
					++pos;
					continue;
				}
				if (cur == '.' && (hasPoint || hasExp)) {
					malformed(CONSTANT, FLOATING_POINT);
				}
				if ((cur == 'e' || cur == 'E') && hasExp) {
					malformed(CONSTANT, FLOATING_POINT);
				}
				if (cur == '.') {
					term += cur;
					hasPoint = true;
					++pos;
					continue;
				}
				if (cur == 'E' || cur == 'e') {
					term += cur;
					hasExp = true;
					++pos;
					continue;
				} 
				if (isLetterOrUS(cur) || isDigit(cur)) {
					malformed(CONSTANT, FLOATING_POINT);
				}
				
				// else done
				inFloat = false;
				String temp = term; term = "";
				return temp;

			} else if (inHex) {
				if (isHex(cur)) {
					++pos;
					term += cur;
				} else {
					inHex = false;
					String temp = term; term = "";
					return temp;
				}
			} else {		
				if (cur == '/') { // what follows the slash determines the comment type
					char next = curLine.charAt(pos+1);
					if (next == '/') { // an IDL line comment
						pos = endPos;
						continue;
					} 
					if (next == '*') {
						inBlockComment = true;
						pos += 2;
						continue;
					}
				} 
				int x = "{}()=;[],".indexOf(cur);
				if (x >= 0) { // start of a new term, return the single-character
					++pos;
					return String.valueOf(cur);
				}
				if (isLetter(cur)) {
					if (sign != 0) malformed(IDENT);
					term = String.valueOf(cur);
					inTerm = true;
					pos++;
					continue;
				}
				if (isWhiteSpace(cur)) {
					++pos;
					continue;
				}
				if (isQuote(cur)) {
					int endQuote = findEndQuote(curLine, pos);
					
					String temp = curLine.substring(pos, endQuote);
					pos = endQuote;
					return temp;
				}
				if (isDigit(cur)) {
					term = String.valueOf(cur);
					if (cur == '0') {
						char next = curLine.charAt(pos+1);
						if (next == 'x' || next == 'X') {
							if (sign != 0) malformed(CONSTANT, HEX);
							inHex = true;
							term += next;
							pos++;
						}
						else {
							if (sign != 0) malformed(CONSTANT, OCT);
							inOct = true;
							hasExp = hasPoint = false;
						}
					} else {
						inInt = true;
						hasExp = hasPoint = false;
					}
					pos++;
					continue;
				}
				if (cur == '+') {
					sign = 1;
					++pos;
					continue;
				}
				if (cur == '-') {
					sign = -1;
					++pos;
					continue;
				}
				throw new RuntimeException("protobuf bad character: "+cur+" in: "+curLine);
			}
		}
	}

	/** From input string of a literal, get a java string with escapes processed.
	 * @return the value of the string literal */
	String getLiteralValue(String input) {
		String item = input.trim();
		char first = item.charAt(0);
		int l = item.length();
		if (item.charAt(l-1) != first) return null;
		String out = "";
		for (int i = 1; i < l-1; i++) {
			char x = item.charAt(i);
			if (x != '\\') {
				out+= x;
			} else {
				if (i > l-2) return null;
				int k = "abfnrtv'\"".indexOf(item.charAt(i+1));
				if (k < 0) return null;
				out += "\u0007\b\f\n\r\t\u000B'\"".charAt(k);
				++i;
			}
		}
		return out;
	}

	void parseOneOf() throws IOException {
		unsupported(MESSAGE, ONEOF);
	}

	void parseMapField() throws IOException {
		unsupported(MESSAGE, MAP);
	}

	static boolean isLetter(char c) {
		if (c >= 'a' && c <= 'z') return true;
		if (c >= 'A' && c <= 'Z') return true;
		return false;
	}

	boolean init(File file) throws IOException {
		FileReader fr = new FileReader(file);
		reader = new BufferedReader(fr);
		fileContents = new StringBuilder();
		lineNo = 0;
		endPos = 0;
		result.errorFile = file;
		return nextLine();
	}

	boolean nextLine() throws IOException {
		 do {
		     curLine = reader.readLine();
			 lineNo += 1;
		     if (curLine == null) {
		         reader.close();
		         return false;
		     }
		     fileContents.append(curLine + "\n");
		 } while (curLine.isEmpty());
		 curLine += " ";
		 endPos = curLine.length();
		 pos = 0;
		 return true;
	}

	static boolean isLetterOrUS(char c) {
		if (c >= 'a' && c <= 'z') return true;
		if (c >= 'A' && c <= 'Z') return true;
		if (c >= '0' && c <= '9') return true;
		if (c == '_') return true;
		return false;
	}

	static boolean isDigit(char c) {
		return (c >= '0' && c <= '9');
	}

	static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c<= 'f') || (c >= 'A' && c <= 'F');
	}

	static boolean isOctal(char c) {
		return (c >= '0' && c <= '7');
	}

	static boolean isLower(char c) {
		if (c >= 'a' && c <= 'z') return true;
		return false;
	}

	static boolean isWhiteSpace(char c) {
		return Character.isWhitespace(c);
	}

	static boolean isQuote(char c) {
		return (c == '"' || c == '\'');
	}

	/**
	 * Find the end of a string literal. Returns an index just past the
	 * end.
	 */
	int findEndQuote(String input, int startPos) {
		char quote = input.charAt(startPos);
		int endPos = input.length();
		for (int curPos = startPos+1; curPos < endPos; curPos++) {
			char curChar = input.charAt(curPos);
			if (curChar == quote) return curPos+1;
			if (curChar == '\\') {
				char nextChar = input.charAt(curPos+1);
				if ("abfnrtv".indexOf(nextChar) < 0) {
					malformed("bad literal");
				}
				++curPos;
			}
		}
		malformed(LITERAL);
		return -1;
	}

	/**
	 * Find the index of the import directory that contains an import file.
	 * @param name the import file name
	 * @return the index of the directory that contains it or -1
	 */
	private int resolveFileToDirectory(String name) {

		for (int i = 0; i < importDirectoryFiles.length; i++) {
			File f = new File(importDirectoryFiles[i], name);
			if (f.exists() && !f.isDirectory()) {
				return i;
			}
		}
		return -1;
	}
	
	public void setEchoTokens(boolean printTokens) {
		echoTokens = printTokens;
	}
	
	public void setDoNotResolveImports(boolean doNotResolve) {
		doNotResolveImports = doNotResolve;
	}

	/** Path of the file relative to the given directory, or null if it cannot be resolved */
	String getRelativeFile(String dirName, File member) {	
		try {
			return member.getCanonicalPath().substring(dirName.length() + 1);
		} catch (Exception e) {
			System.out.println("badness " + e.toString());
			return null;
		}
	}
	
}
