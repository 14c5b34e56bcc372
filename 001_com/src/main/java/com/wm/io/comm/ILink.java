package com.wm.io.comm;

/**
 * A link to a remote endpoint that carries messages both ways.
 */
public interface ILink {

    /** The next message from the link; with poll, null when none is waiting. */
    IMessage receive(boolean poll) throws CommException;

    void disconnect();

    void setLinkListener(ILinkListener listener);
}
