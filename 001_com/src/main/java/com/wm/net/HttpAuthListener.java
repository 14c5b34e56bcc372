package com.wm.net;

/**
 * Set on a connection by a caller that answers authentication challenges itself.
 */
public interface HttpAuthListener {

    /** The Authorization value that answers the challenge; null to give up. */
    String getHttpAuth(String challenge);
}
