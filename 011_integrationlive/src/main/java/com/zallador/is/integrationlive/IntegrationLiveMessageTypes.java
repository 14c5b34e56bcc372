/*
 * Two integer message-type codes: 1 for request-reply and 2 for request-only.
 */
package com.zallador.is.integrationlive;

/**
 * IntegrationLive message types
 */
public class IntegrationLiveMessageTypes {
    public static final int REQUEST_REPLY = 1;
    public static final int REQUEST_ONLY = 2;
}
