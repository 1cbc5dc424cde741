/*
 * Writes each imported proto file's stored text under parentDir/import_n, where n is the file's
 * import directory index. It then points parserResult.outputDirectories at those directories so
 * protoc commands can be built.
 */
package com.wm.util.coder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ProtobufUnpackager 
{
    public static final String OUTPUT_BASENAME = "import_";
    
    public int createSource(File parentDir, ProtobufParserResult parserResult) throws IOException
    {
        if(! parentDir.exists())
            return -1;
        int size = parserResult.importedFileNames.size();
        for (int i = 0; i < size; i++) 
        {
            int index = parserResult.importedFileParentDir.get(i);
            File dir = new File(parentDir, OUTPUT_BASENAME + index);
            dir.mkdirs();
            File f = new File(dir, parserResult.importedFileNames.get(i));
            // A name whose canonical path leaves dir, such as one with .. segments, stops the run
            // with an IOException.
            if (! isContained(dir, f))
                throw new IOException("not contained in " + dir + ": " + parserResult.importedFileNames.get(i));
            f.getParentFile().mkdirs();
            String contents = parserResult.importedFileContents.get(i);
            FileWriter fw = new FileWriter(f);
            fw.write(contents);
            fw.close();
        }
        int dirs = parserResult.importDirectoryNames.length;
        // Covers every import directory, even one with no files, so indexes line up with
        // importDirectoryNames.
        parserResult.outputDirectories = new File[dirs];
        for (int i = 0; i < dirs; i++) 
        {
            parserResult.outputDirectories[i] = new File(parentDir, OUTPUT_BASENAME + i);
        }
        
        return 0;
    }

    private static boolean isContained(File baseDir, File f) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator stops /x/import_1 from accepting /x/import_10/a.proto.
        if (! basePath.endsWith(File.separator))
            basePath += File.separator;
        return f.getCanonicalPath().startsWith(basePath);
    }

}
