package com.wm.app.b2b.server.wss;

/** The web service settings that the server's configuration defaults name. */
public final class WSConstants {

    /** Whether MTOM attachments of SOAP messages are streamed rather than held in memory. */
    public static final String MTOM_STREAMING_ENABLE_KEY = "watt.server.SOAP.MTOMStreaming.enable";
    public static final String MTOM_STREAMING_ENABLE_DEFAULT_VALUE = "false";

    /** Where streamed MTOM attachments are cached. */
    public static final String MTOM_STREAMING_CACHEDFILES_LOCATION_KEY = "watt.server.SOAP.MTOMStreaming.cachedFiles.location";
    public static final String MTOM_STREAMING_CACHEDFILES_LOCATION_DEFAULT_VALUE = "";

    /** The attachment size in bytes above which MTOM attachments are streamed. */
    public static final String MTOM_STREAMING_THRESHOLD_KEY = "watt.server.SOAP.MTOMStreaming.threshold";
    public static final String MTOM_STREAMING_THRESHOLD_DEFAULT_VALUE = "1024";

    private WSConstants() {
    }
}
