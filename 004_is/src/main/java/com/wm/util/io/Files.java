package com.wm.util.io;

import java.io.File;
import java.io.IOException;

/** File helpers of the server's I/O utilities. */
public final class Files {

    private Files() {
    }

    /** Writes the bytes to the file, replacing what it held. */
    public static void write(File f, byte[] bytes) throws IOException {
        java.nio.file.Files.write(f.toPath(), bytes);
    }
}
