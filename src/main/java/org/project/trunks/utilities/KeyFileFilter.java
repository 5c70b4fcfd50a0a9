package org.project.trunks.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <p>Creates a file filter allowing to search for filenames beginning
 * and/or ending with the given keys.
 * 
 */
public class KeyFileFilter implements FilenameFilter {

    final String  key, endKey;

    /**
     * Creates a file filter allowing to search for filenames beginning
     * with the given keys and ending with default key (empty String).
     * 
     * @param key the filtered beginning String.
     */
    public KeyFileFilter(String key) {
        super();
        // accept calls key.equals, so key must not be null once this constructor returns.
        this.key = StringUtilities.getNString(key);
        endKey = "";
    }

    /**
     * Creates a file filter allowing to search for filenames beginning
     * and ending with the given keys.
     * 
     * @param key the filtered beginning String.
     * @param endKey the filtered ending String.
     */
    public KeyFileFilter(String key, String endKey) {
        super();
        this.key = StringUtilities.getNString(key);
        this.endKey = StringUtilities.getNString(endKey);
    }

    /**
     * Filter the given path with the class filtering values.
     * @param fileName the directory pathname to filter.
     * @return an array of Strings containing the elements matching the
     * criteria, or null if the path does not denote a directory.
     */
    public String[] process(String fileName) {
        File file = new File(fileName);
        // File.list hands each entry name to accept and returns null when the path is not a
        // readable directory.
        return file.list(this);
    }

    /**
     * Tests if a specified file should be included in a file list.
     * @param dir the directory in which the file was found.
     * @param name the name of the file.
     * @return true if and only if the name should be included in
     * the file list; false otherwise.
     */
    @Override
    public boolean accept(File dir, String name) {
    	// An empty key or endKey turns off that check, so new KeyFileFilter("") accepts every
    	// name. With key "log" and endKey ".txt", "log1.txt" passes and "log1.csv" fails.
    	return ((this.key.equals("") || name.startsWith(this.key)) && (this.endKey.equals("") || name.endsWith(this.endKey)));
	}
}
