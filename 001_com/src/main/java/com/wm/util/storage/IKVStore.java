/*
 * Declares a key-value store whose entries are addressed by a group plus a key, each holding a
 * Values object.
 */
package com.wm.util.storage;

import com.wm.util.Values;

public interface IKVStore {

    boolean contains(String group, String key) throws Exception;

    Values get(String group, String key) throws Exception;

    Values getAll(String group) throws Exception;

    boolean put(String group, String key, Values values) throws Exception;

    boolean remove(String group, String key) throws Exception;

}
