/*
 * Base for cached values tied to a name: the constructor rejects a null name, takes the next
 * number from a counter shared by every instance and sets the cache key to that number followed by
 * the name.
 */
package com.zallador.is.monitor.conf;

import com.zallador.is.monitor.lucene.SimpleCachedValue;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public abstract class NamedValue extends SimpleCachedValue {

	private static AtomicLong counter = new AtomicLong();

	private String name = null;
	private long id = 0;

	public abstract NamedValueType getType();

	public NamedValue(String name) {

		if (name == null) {
			throw new IllegalArgumentException("'name' is a required parameter");
		}

		this.name = name;
		this.id = counter.getAndIncrement();
		this.setKey(createKey(id, name));
	}

	public NamedValue(String name, Serializable value) {
		this(name);
		setValue(value);
	}

	public String getName() {
		return name;
	}

	private static String createKey(long id, String name) {
		// Example: id 3 with name home gives key 3home.
		return String.format("%s%s", id, name);
	}

}
