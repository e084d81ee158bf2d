/*
 * Stand-in for the maker's resource library, which can't be had here: its file helpers.
 */
package com.jalrafen.resourcelib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * Copies src over dst, making dst's folder when it is missing.
     */
    public static void copy(File src, File dst) throws IOException {
        File folder = dst.getAbsoluteFile().getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make folder " + folder);
        }
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
