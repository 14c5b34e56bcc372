package com.wm.io.comm;

/**
 * What a link is made from: where it goes and its arguments (see com.wm.util.comm.LinkParameters).
 */
public interface ILinkParameters {
}
