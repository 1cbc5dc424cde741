/*
 * Holds what a proto parse found and turns it into protoc input. It keeps a list of import
 * directory paths and parallel per-file lists: relative name, index of the owning import
 * directory, file text, and Java and proto package options. getIData and setIData carry these
 * lists through an IData document under the KEY_ constants, so a result can be stored and rebuilt.
 * outputDirectories must be filled before any command or full proto name is built, index for index
 * with importDirectoryNames; ProtobufUnpackager.createSource does this after writing each file's
 * text under those directories. On failure, the error fields and errorText supply the message that
 * toString builds.
 */
package com.wm.util.coder;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ProtobufParserResult implements IDataCodable 
{
	static final String KEY_IMPORTED_NAMES = "imported_names";
	static final String KEY_IMPORTED_DIRS = "imported_dirs";
	static final String KEY_IMPORTED_DIR_REF = "imported_dir_ref";
	static final String KEY_IMPORTED_CONTENTS = "imported_contents";
	static final String KEY_JAVA_PACKAGE = "java_package";
	static final String KEY_JAVA_OUTER = "java_outer_classname";
	static final String KEY_BASE_FILENAME = "base_filename";
	static final String KEY_PACKAGES = "packages";
	static final String KEY_BASE_DIR_REF = "base_dir_ref";
	static final String KEY_SUCCESS = "success";
	static final String KEY_ORIGIN_FILE = "origin_file";
	static final String KEY_PROVIDED_IMPORTS = "provided_imports";
	
	/**
	 * Absolute paths of the import directories, filled by setImports; the values in
	 * importedFileParentDir are indexes into this array.
	 */
	String importDirectoryNames[];
	/**
	 * Local directories holding the written files, one per entry of importDirectoryNames at the
	 * same index; null until ProtobufUnpackager.createSource fills it, and the command and
	 * proto-name builders dereference it.
	 */
	public File[] outputDirectories;
	
	ProtobufParserResult() {}
	
	public ArrayList<String> originProtoFileNames = new ArrayList<String>();
	public ArrayList<String> providedImportDirNames = new ArrayList<String>();
	/**
	 * Paths relative to their import directory; addFile keeps each (name, parent index) pair once,
	 * so the same name may appear under two directories.
	 */
	public ArrayList<String> importedFileNames = new ArrayList<String>();
	ArrayList<String> importedFileContents = new ArrayList<String>();
	ArrayList<Integer> importedFileParentDir = new ArrayList<Integer>();
	/**
	 * One flag per imported file, appended as false by addFile; getIData does not write it and
	 * setIData does not restore it.
	 */
	ArrayList<Boolean> importProcessed = new ArrayList<Boolean>();
	/* same length as file arrays */
	ArrayList<String> javaOuterClasses = new ArrayList<String>();
	ArrayList<String> javaPackages = new ArrayList<String>();
	ArrayList<String> packages = new ArrayList<String>();
	String curJavaOuter;
	String curJavaPackage;
	String curPackage;
	
	boolean success;
	
	public int errorLineNumber;
	public Exception ioException;
	public String errorElement;
	public String subElement;
	public File errorFile;
	/**
	 * Codes for errorFileCode; each value is also the index of its message in errorText, with 0
	 * mapping to an empty string.
	 */
	public int errorFileCode;
	public static final int NOT_ABSOLUTE = 1;
	public static final int NOT_DIRECTORY = 2;
	public static final int NOT_FOUND = 3;
	public static final int NOT_CONTAINED = 4;
	public static final int NOT_PROTO3 = 5;
	public static final int SYNTAX_ERROR = 6;
	public static final int IO_EXCEPTION = 7;
	public static final int UNSUPPORTED = 8;
	
	public int protocExit;
	public String[] protocStderr;
	public String[] protocStdout;
	String[] protocCommand;
	
	static String errorText[] = 
		{	"", 
			"not absolute",
			"not a directory",
			"not found",
			"not contained",
			"not proto3",
			"syntax error",
			"IOException",
			"unsupported"
		};

	public ProtobufParserResult(IData cValues)
	{
		setIData(cValues);
	}
	
	@Override
	public IData getIData() 
	{
		IData iData = IDataFactory.create();
		IDataCursor idc = iData.getCursor();
		// Every per-file list is copied into an array of this length, and toArray fills a shorter
		// list's tail with nulls. For example, three names with two outer class names yield a null
		// third outer entry, which keeps all the arrays index-aligned.
		int arrayTotalSize = importedFileNames.size();/* some arrays have to be same size */
		IDataUtil.put(idc, KEY_IMPORTED_DIRS, importDirectoryNames);
		IDataUtil.put(idc, KEY_IMPORTED_CONTENTS, importedFileContents.toArray(new String[arrayTotalSize]));
		IDataUtil.put(idc, KEY_IMPORTED_DIR_REF, importedFileParentDir.toArray(new Integer[arrayTotalSize]));		
		IDataUtil.put(idc, KEY_IMPORTED_NAMES, importedFileNames.toArray(new String[arrayTotalSize]));
		IDataUtil.put(idc, KEY_JAVA_OUTER, javaOuterClasses.toArray(new String[arrayTotalSize]));
		IDataUtil.put(idc, KEY_JAVA_PACKAGE, javaPackages.toArray(new String[arrayTotalSize]));
		IDataUtil.put(idc, KEY_PACKAGES, packages.toArray(new String[arrayTotalSize]));
		// Stored as the text true or false; setIData reads it back with getBoolean.
		IDataUtil.put(idc, KEY_SUCCESS, success ? "true" : "false");
		IDataUtil.put(idc, KEY_ORIGIN_FILE, originProtoFileNames.toArray(new String[arrayTotalSize]));
		// The provided import list is not tied to the file count, so it uses its own size.
		IDataUtil.put(idc, KEY_PROVIDED_IMPORTS, providedImportDirNames.toArray(new String[providedImportDirNames.size()]));

		idc.destroy();
		return iData;
	}

	@Override
	public void setIData(IData iData) 
	{
		// Each list is rebuilt as a fresh ArrayList, so no entries from an earlier state survive;
		// the error fields, importProcessed and outputDirectories are left as they were.
		IDataCursor idc = iData.getCursor();
		String[] names = IDataUtil.getStringArray(idc, KEY_IMPORTED_NAMES);
		int arraySize = names.length;
		importedFileNames = new ArrayList<String>();
		for (String name : names) importedFileNames.add(name);
		names = IDataUtil.getStringArray(idc, KEY_ORIGIN_FILE);
		originProtoFileNames = new ArrayList<String>();
		for (String name: names) originProtoFileNames.add(name);
		names = IDataUtil.getStringArray(idc, KEY_PROVIDED_IMPORTS);
		providedImportDirNames = new ArrayList<String>();
		for (String name: names) providedImportDirNames.add(name);
		String[] contents = IDataUtil.getStringArray(idc, KEY_IMPORTED_CONTENTS);
		importedFileContents = new ArrayList<String>();
		for (String content : contents) importedFileContents.add(content);
		// getIData stores this as Integer[], so it is read with a cast rather than as strings, and
		// each value is unboxed into the list.
		Integer[] dirs = (Integer[])IDataUtil.get(idc, KEY_IMPORTED_DIR_REF);
		importedFileParentDir = new ArrayList<Integer>();
		for (int dir: dirs) importedFileParentDir.add(dir);
		importDirectoryNames = IDataUtil.getStringArray(idc, KEY_IMPORTED_DIRS);
		String[] outer = IDataUtil.getStringArray(idc, KEY_JAVA_OUTER);
		javaOuterClasses = new ArrayList<String>();
		for (String name : outer) javaOuterClasses.add(name);
		names = IDataUtil.getStringArray(idc, KEY_JAVA_PACKAGE);
		javaPackages = new ArrayList<String>();
		for (String name : names) javaPackages.add(name);
		names = IDataUtil.getStringArray(idc, KEY_PACKAGES);
		packages = new ArrayList<String>();
		for (String name : names) packages.add(name);
		success = IDataUtil.getBoolean(idc, KEY_SUCCESS);
		
		idc.destroy();
	}

	public void setImports(File[] importDirectories)
	{
		// Replaces any earlier list; each directory's position becomes the parent index stored per
		// file.
		importDirectoryNames = new String[importDirectories.length];
		for (int i = 0; i < importDirectories.length; i++) 
		{
			importDirectoryNames[i] = importDirectories[i].getAbsolutePath();
		}
	}
	
	/**
	 * Returns the index of the first import directory whose absolute path is a prefix of the name
	 * ending at a path separator, or -1 when none is; a directory that contains another wins for
	 * both when it is listed first.
	 */
	public int resolveToImportDirectory(String fileName)
	{
		for (int i = 0; i < importDirectoryNames.length; i++)
		{
			String dir = importDirectoryNames[i];
			// The check after startsWith keeps a match on a whole path segment. With dir /a/b,
			// /a/b/c.proto matches and /a/bc.proto does not; a forward slash counts as a separator
			// too.
			if (fileName.startsWith(dir)
					&& (fileName.length() == dir.length() || dir.endsWith(File.separator)
						|| fileName.charAt(dir.length()) == File.separatorChar
						|| fileName.charAt(dir.length()) == '/'))
			{
				return i;
			}
		}		
		return -1;
	}
	
	/**
	 * Returns the index of the (name, parent) pair, adding it when new. The loop leaves i equal to
	 * the old size, which is the index of the appended entry; only the name, parent and processed
	 * lists grow here.
	 */
	int addFile(String fileName, int parentDir)
	{
		int i = 0;
		for (i = 0; i < importedFileNames.size(); i++)
		{
			if (importedFileNames.get(i).equals(fileName)
					&& importedFileParentDir.get(i).equals(parentDir))
			{
				return i;
			}
		}
		importedFileNames.add(fileName);
		importedFileParentDir.add(parentDir);
		importProcessed.add(false);
		return i;
	}
	
	@Override
	public String toString()
	{
		String message = "";
		message = success ? "success " : "failure ";
		if (! success) 
		{
			// Relies on errorFile being set and on errorFileCode lying in 0..8, since it is used
			// as an index into errorText.
			message += errorFile.toString() + " " + errorText[errorFileCode] + " at line: " + errorLineNumber;
			message += "\n"; 
			if (errorElement != null) message += "malformed: " + errorElement;
			// The exception text is added only when no subElement is set.
			if (subElement != null) message += " " + subElement;
			else if (ioException != null) message += ioException.toString();
		}
		else
		{
			message += "\nDirs:\n";
			for (int i = 0; i < importDirectoryNames.length; i++)
			{
				message += i + " " + importDirectoryNames[i] + "\n";
			}
			message += "\nDir + files:\n";
			for (int i = 0; i < importedFileNames.size(); i++)
			{
				message += "\n-------------------------\n";
				message += i + " " + importedFileNames.get(i) + 
					" " + importedFileParentDir.get(i) + "\n";
				// Contents can lag behind the names, so only entries that are present are printed.
				if (i < importedFileContents.size())
					message += importedFileContents.get(i);
			}
	        message += "-------------------------";
		}
		return message;
	}
	
    // one --proto_path per output directory, followed by every *.proto
	public String constructProtocCommand(File outputDir) throws ServiceException
	{
		if (! outputDir.isDirectory())
		{
			throw new RuntimeException("not a dir");
		}
		// Builds one space-joined string; the proto paths here use toString rather than the
		// canonical form used by the array version.
		String command =  "--java_out=" + outputDir.getAbsolutePath();

		for (int i = 0; i < outputDirectories.length; i++)
		{
			command += " --proto_path=" + outputDirectories[i].toString(); 
		}
		for (int i = 0; i < importedFileNames.size(); i++)
		{
			command += " " + constructFullProtoName(i);
		}
		return command;
	}	
	
    // one --proto_path per output directory, followed by every *.proto
	public String[] constructProtocCommandArray(ArrayList<String> tokens, File outputDir) throws ServiceException
	{
		if (! outputDir.isDirectory())
		{
			throw new RuntimeException("not a dir");
		}

		// Appends to the caller's list, so the caller can put the protoc executable or other
		// options first; the passed list itself is changed.
		tokens.add("--java_out=" + outputDir.getAbsolutePath());
		for (int i = 0; i < outputDirectories.length; i++)
		{
			String absolutePath = null;
			try {
				// Canonical form resolves relative parts so each --proto_path is in the same form
				// as the canonical file paths that constructFullProtoName adds below.
				absolutePath = outputDirectories[i].getCanonicalPath();
			} catch (IOException e) {
				throw new ServiceException(e);
			}
			tokens.add("--proto_path=" + absolutePath); 
		}
		for (int i = 0; i < importedFileNames.size(); i++)
		{
			tokens.add(constructFullProtoName(i));
		}
		return tokens.toArray(new String[tokens.size()]);
	}	
	
    public String getJavaPackage(int i) 
    {
        // An empty Java package counts as unset and falls back to the proto package, which may
        // itself be null.
        if( (javaPackages != null) && (javaPackages.get(i) != null) && (! javaPackages.get(i).isEmpty()) ) 
        {
            return javaPackages.get(i);
        }
        
        if(packages == null)
        {
            return null;
        }
        
        return packages.get(i);
    }

    public String getPackage(int i) 
    {
        return packages.get(i);
    }
	
	public String constructFullProtoName(int i) throws ServiceException
	{
        try {
            // The file's parent index picks its output directory, so the name resolves inside the
            // copy written by ProtobufUnpackager.
            File f = new File(
                outputDirectories[importedFileParentDir.get(i)],
                importedFileNames.get(i)
            );
            String protoName = f.getCanonicalPath();
            return protoName;
        } catch (IOException e) {
            throw new ServiceException(e);
        }
	}
	
    public String getOuterClassName(int i) throws ServiceException
    {
        String outerName = javaOuterClasses.get(i);
        // A null or empty outer name is derived from the proto file name.
        if (outerName == null || outerName.isEmpty()) 
        {
            // no explicit outer class name: derive it from the proto file name
            String name = constructFullProtoName(i);
            // Example: /out/import_0/my_file.proto gives my_file.proto, which is cut at the first
            // dot to my_file and turned into MyFile by camelCase; a name like a.b.proto keeps only
            // a.
            name = new File (name).getName();
            int pos = name.indexOf(".");
            name = name.substring(0, pos);
            name = camelCase(name);
            // Prefers the Java package and falls back to the proto package, as getJavaPackage
            // does.
            String pack = javaPackages.get(i);
            if( pack == null || pack.isEmpty() )
                pack = packages.get(i);
            if(pack != null && !pack.isEmpty())
                name = pack + "." + name;
            return name;
        }
        String pName = getJavaPackage(i);
        // A package of only whitespace counts as none.
        if ( pName != null && pName.trim().length() > 0 ) 
        {
            return pName + "." + outerName;
        }
        return outerName;
    }
    
    public String[] getOriginFileNames()
    {
        return originProtoFileNames.toArray(new String[originProtoFileNames.size()]);
    }
    
    public String[] getProvidedImports()
    {
        return providedImportDirNames.toArray(new String[providedImportDirNames.size()]);
    }    
    
    /*
     * Drops underscores and non-identifier characters and upper-cases
     * the first letter of every run of letters.
     */
    public static String camelCase(String input)
    {
        // Example: my_file gives MyFile; foo2bar gives Foo2Bar, because the digit is kept but
        // resets the count; a-b gives AB, because the dash is dropped.
        String out = "";
        int capCount = 0;
        for (int i = 0; i < input.length(); i++)
        {
            char c = input.charAt(i);
            if (! Character.isLetter(c))
            {
                // Any non-letter, kept or not, ends the current run, so the next letter is
                // capitalised.
                capCount = 0;
                if (c == '_' || ! Character.isJavaIdentifierPart(c)) continue;
            } else { /* letter */
                if (capCount == 0)
                    c = Character.toUpperCase(c);
                capCount++;
            }
            out += c;
        }
        return out;
    }
}
