package com.wm.io.comm;

/**
 * A message carried over a link, received from it with ILink.receive.
 */
public interface IMessage {
}
