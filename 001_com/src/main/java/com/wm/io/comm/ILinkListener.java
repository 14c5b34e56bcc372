package com.wm.io.comm;

/**
 * Told when a link goes down and when it works again.
 */
public interface ILinkListener {

    void linkDown();

    void linkReconnect();
}
