/*
 * Maps compression scheme names to actions that compress and decompress streams. getValidScheme
 * checks a name against the enum constants, ignoring case and surrounding spaces. get builds an
 * action for one scheme: compress reads the whole input into memory, while decompress wraps the
 * stream and inflates lazily as it is read.
 */
package com.wm.app.b2b.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * The compression schemes the server knows, by name: gzip and deflate.
 */
public enum CompressionScheme {

    GZIP, DEFLATE;

    /** The scheme's name as given, when it names one (in any case); null otherwise. */
    public static String getValidScheme(String name) {
        if (name == null) {
            return null;
        }
        for (CompressionScheme s : values()) {
            if (s.name().equalsIgnoreCase(name.trim())) {
                // Gives the trimmed name as the caller wrote it, not the constant's name, so "
                // Gzip " yields "Gzip".
                return name.trim();
            }
        }
        return null;
    }

    public static ICompressionAction get(CompressionScheme scheme) {
        return new ICompressionAction() {
            public InputStream compress(InputStream in) throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // DEFLATE, or any scheme other than GZIP, gets zlib deflate streams. The try
                // closes the compressor before toByteArray runs, which flushes the final block
                // (and gzip's trailer); without it the bytes would be cut short.
                try (InputStream is = in; OutputStream out = scheme == GZIP ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes)) {
                    is.transferTo(out);
                }
                return new ByteArrayInputStream(bytes.toByteArray());
            }

            public InputStream decompress(InputStream in) throws IOException {
                return scheme == GZIP ? new GZIPInputStream(in) : new InflaterInputStream(in);
            }
        };
    }
}
