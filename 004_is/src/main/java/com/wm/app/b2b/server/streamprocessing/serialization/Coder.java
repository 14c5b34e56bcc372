package com.wm.app.b2b.server.streamprocessing.serialization;

/**
 * The data type in which the key or the value of a streaming event is coded, as an event
 * specification names it.
 */
public interface Coder<T> {
}
