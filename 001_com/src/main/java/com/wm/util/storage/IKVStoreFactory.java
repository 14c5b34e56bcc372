/*
 * Declares a factory that hands out IKVStore instances through one getInstance call.
 */
package com.wm.util.storage;

public interface IKVStoreFactory {
    IKVStore getInstance();
}
