/*
 * File helpers: writeFile overwrites a file with UTF-8 text, and isInFolder checks that a path
 * stays inside a folder once both are resolved to canonical form.
 */
package com.example.readfiles.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {
    /**
     * Writes the text to the file as UTF-8, replacing what it held.
     */
    public static void writeFile(String fileName, String content) throws IOException {
        Files.write(Paths.get(fileName), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Whether the file, with "..", "." and links resolved, lies inside the folder.
     */
    public static boolean isInFolder(File file, String folder) {
        try {
            // Path.startsWith compares whole name elements, so /tmp/ab is not inside /tmp/a;
            // a/b/../../x is canonicalized to x before the check.
            return file.getCanonicalFile().toPath().startsWith(new File(folder).getCanonicalFile().toPath());
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside.
            return false;
        }
    }
}
