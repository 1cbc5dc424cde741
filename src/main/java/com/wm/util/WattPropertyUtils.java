/*
 * Turns a property value into an insertion-ordered set of trimmed strings, read from a file when
 * the value has a "file:" prefix and split at commas otherwise.
 */
package com.wm.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;

public class WattPropertyUtils {

    /**
     * Reads the trimmed lines of the file named after a "file:" prefix, or
     * else splits the value at commas.
     */
    public static LinkedHashSet<String> parseAsFileOrSet(String value) throws IOException {

        LinkedHashSet<String> wattValueSet = new LinkedHashSet<String>();
        if (value != null) { 
                // The prefix match ignores case; a relative path resolves against
                // watt.server.homeDir, or the working directory when that property is unset.
                if(value.toLowerCase().startsWith("file:")) {
                        String path = value.substring(5);                        
                        Path filePath = Paths.get(path);
                        if(!filePath.isAbsolute()) {
                                String rootPath = System.getProperty("watt.server.homeDir");
                                if(rootPath == null) {
                                        rootPath = System.getProperty("user.dir");
                                }
                                filePath = Paths.get(rootPath, path);
                        }
                        // Each line is trimmed and duplicates collapse to their first position; a
                        // missing file throws IOException to the caller.
                        try (RandomAccessFile wattFile = new RandomAccessFile(filePath.toString(), "r" )) {
                                String line;
                                while (( line = wattFile.readLine() ) != null) {
                                    wattValueSet.add(line.trim());
                                }
                         }
                        
                } else {
                        // Empty tokens are skipped, e.g. "a, b,,a" yields [a, b]; a null value
                        // returns an empty set.
                        StringTokenizer tokens = new StringTokenizer(value, ","); //$NON-NLS-1$
                        while (tokens.hasMoreTokens())
                            wattValueSet.add(tokens.nextToken().trim());
                }
        }
        return wattValueSet;
	}

}
