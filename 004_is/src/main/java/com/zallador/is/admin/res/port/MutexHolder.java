/*
 * Hands out one lock object per string key, creating it on first request; null keys share the
 * entry stored under the string "null", and both methods synchronize on the holder.
 */
package com.zallador.is.admin.res.port;

import java.util.HashMap;

public class MutexHolder  {
	HashMap<String, Object> mutexes = new HashMap<String, Object>();
	synchronized Object get(String key) {
		if(key == null) {
			key = "null";
		}
		if(!mutexes.containsKey(key)) {
			mutexes.put(key, new Object());
		}
		return mutexes.get(key);
	}
	synchronized void remove(String key) {
		if(key == null) {
			key = "null";
		}
		mutexes.remove(key);
	}
}
