/*
 * Compresses and decompresses byte payloads with a scheme resolved from the server property
 * watt.wmcloud.compression.scheme, with "gzip" passed as the default value. Both directions call
 * getCompressionScheme on each use, so a changed or unsupported setting affects the next call.
 * compressData marks the event properties when it succeeds and otherwise returns the input
 * unchanged. deCompressData logs and rethrows on failure.
 */
package com.zallador.is.integrationlive;

import com.pcbsys.nirvana.client.nEventProperties;
import com.wm.app.b2b.server.CompressionScheme;
import com.wm.app.b2b.server.ICompressionAction;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CompressionUtil {
    private CompressionUtil() {
    }

    static final String DEFAULT_COMPRESSION_SCHEME = "gzip";
    /**
     * This event property is set to true only when the returned bytes are compressed, so a payload
     * without it is the uncompressed fallback.
     */
    public static final String EVENT_PROP_FOR_COMPRESSION = "isPayloadCompressed";

    public static byte[] compressData(nEventProperties nEvtProp, byte[] input, String requestID) {
        try {
            InputStream compresedStream = getCompressionScheme().compress(new ByteArrayInputStream(input));
            byte[] compressedBytes = Streams.readFully(compresedStream);
            // The flag is set only after readFully succeeds, so a read failure leaves the
            // properties unmarked to match the raw bytes returned below.
            nEvtProp.put(EVENT_PROP_FOR_COMPRESSION, true);
            return compressedBytes;
        } catch (IOException | IntegrationLiveException e) {
            JournalLogger.logError(ILiveMsgBundle.ERROR_WHILE_COMPRESSION, 21, new Object[] { e, requestID });
        }
        // On failure the same input array is returned, with no flag set.
        return input;
    }

    public static byte[] deCompressData(byte[] input, String requestID) throws Exception {
        try {
            InputStream deCompresedStream = getCompressionScheme().decompress(new ByteArrayInputStream(input));
            return Streams.readFully(deCompresedStream);
        } catch (IOException | IntegrationLiveException e) {
            JournalLogger.logError(ILiveMsgBundle.ERROR_WHILE_DECOMPRESSION, 21, new Object[] { e, requestID });
            // Decompression has no fallback: the caught exception is rethrown after logging, so
            // callers receive the original IOException or IntegrationLiveException.
            throw e;
        }
    }

    private static ICompressionAction getCompressionScheme() throws IntegrationLiveException {
        String encodingType = CompressionScheme.getValidScheme(
                Config.getProperty("gzip", "watt.wmcloud.compression.scheme"));
        // A null result from getValidScheme is treated as unsupported and raised as
        // IntegrationLiveException, which both callers catch and log.
        if (encodingType == null) {
            throw new IntegrationLiveException(IntegrationLiveUtils.getMessage(ILiveMsgBundle.UNSUPPORTED_COMPRESSION_SCHEME, ""));
        } else {
            // The configured name is upper-cased before valueOf, so a lower-case setting resolves
            // to the constant's upper-case name.
            return CompressionScheme.get(CompressionScheme.valueOf(encodingType.toUpperCase()));
        }
    }
}
