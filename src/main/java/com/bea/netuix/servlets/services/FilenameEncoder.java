/*
 * Normalises a path in one pass by copying it into a char buffer. Along the way it drops "."
 * segments, collapses repeated separators and removes the previous segment for each "..". The URI
 * form splits on '/', the file form on File.separatorChar.
 */
package com.bea.netuix.servlets.services;

import java.io.File;

public class FilenameEncoder {
    public static String resolveRelativeURIPath(String uriPath) {
        return resolveRelativePath(uriPath, '/');
    }
    
    public static String resolveRelativeFilePath(String uriPath) {
        return resolveRelativePath(uriPath, File.separatorChar);
    }

    /**
     * Example "/a/b/../c": "/a/b" is copied, the ".." rewinds the output to the slash before "b",
     * and "/c" is added, giving "/a/c". Also "a//b" gives "a/b", empty input gives "", and null
     * throws NullPointerException.
     */
    private static String resolveRelativePath(String filePath, char slash) {
        int last_slash, cai;
        int len = filePath.length();
        char[] ca = new char[len];

        int i = 0;
        cai = 0;
        while (i < len) {
            if (i + 1 < len && filePath.charAt(i) == slash) {

                if (filePath.charAt(i + 1) == '.') {

                    // ignore /.
                    if (i + 2 >= len || filePath.charAt(i + 2) == slash) {
                        i += 2;
                        continue;
                    }

                    // ../
                    if (i + 2 < len && filePath.charAt(i + 2) == '.'
                            && (i + 3 >= len || filePath.charAt(i + 3) == slash)) {

                        // find the previous slash
                        last_slash = cai - 1;
                        // skip any slashes at the end of the output so far
                        while (last_slash > -1 && ca[last_slash] == slash) {
                            --last_slash;
                        }

                        while (last_slash > -1 && ca[last_slash] != slash) {
                            --last_slash;
                        }
                        // With no earlier slash, the output restarts at index 0 when more input
                        // follows, or holds just one slash when ".." ends the path: "/../x" gives
                        // "/x", and "/.." gives "/".
                        if (last_slash > -1) {
                            cai = last_slash;
                        } else {
                            // could not find an earlier slash, so reset slash
                            // to the very first index
                            ca[0] = slash;
                            cai = i + 3 < len ? 0 : 1;
                        }
                        i += 3;
                        continue;
                    }
                } else if (filePath.charAt(i + 1) == slash) {
                    // collapse duplicate slashes
                    i++;
                    continue;
                }
            }
            ca[cai++] = filePath.charAt(i++);
        }
        try {
            filePath = new String(ca, 0, cai);
        } catch (java.lang.StringIndexOutOfBoundsException e) {
            filePath = "";
        }
        return filePath;
    }
}
