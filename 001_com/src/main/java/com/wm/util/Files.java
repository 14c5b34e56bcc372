package com.wm.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

/** Whole-file reads, writes and copies. */
public final class Files {

    private Files() {
    }

    public static byte[] readFully(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /** Writes the bytes as the whole content of the file, making its directory when missing. */
    public static void write(File file, byte[] bytes) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        java.nio.file.Files.write(file.toPath(), bytes);
    }

    /** Copies a file over the target. */
    public static void copy(File src, File target) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        java.nio.file.Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
