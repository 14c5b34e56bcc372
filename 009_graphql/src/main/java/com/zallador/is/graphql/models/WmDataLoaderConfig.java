/*
 * Holds one data loader's settings and turns them into an IData and back. The key and value are
 * nested IData built by their own classes. The three batching options have no setters: they start
 * at their defaults and change only through setIData. equals and hashCode use only the name, so a
 * set or map keyed by these configurations holds one entry for each name. deepEquals is the full
 * comparison.
 */
package com.zallador.is.graphql.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Objects;

/**
 * One data loader of a GraphQL descriptor: its name, the loader service that resolves a batch of
 * keys, the key and value types and the batching options. Two configurations are equal when their
 * names are; deepEquals compares everything.
 */
public class WmDataLoaderConfig {

	private String name;
	private String loaderService;
	private WmDataLoaderKey key;
	private WmDataLoaderValue value;
	/**
	 * These defaults are the same fallbacks setIData uses when an entry is missing.
	 */
	private boolean batchingEnabled = true;
	private boolean cachingEnabled = true;
	private int maxBatchSize = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoaderService() {
		return loaderService;
	}

	public void setLoaderService(String loaderService) {
		this.loaderService = loaderService;
	}

	public WmDataLoaderKey getKey() {
		return key;
	}

	public void setKey(WmDataLoaderKey key) {
		this.key = key;
	}

	public WmDataLoaderValue getValue() {
		return value;
	}

	public void setValue(WmDataLoaderValue value) {
		this.value = value;
	}

	public boolean isBatchingEnabled() {
		return batchingEnabled;
	}

	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	public int getMaxBatchSize() {
		return maxBatchSize;
	}

	/**
	 * The loader service is kept under "loaderName".
	 */
	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		// The IData key "loaderName" differs from the field name; setIData reads the same key.
		map.put("loaderName", loaderService);
		// A null key or value is left out rather than written.
		if (key != null) {
			map.put("key", key.getIData());
		}
		if (value != null) {
			map.put("value", value.getIData());
		}
		map.put("batchingEnabled", batchingEnabled);
		map.put("cachingEnabled", cachingEnabled);
		map.put("maxBatchSize", maxBatchSize);
		return map.getIData();
	}

	public void setIData(IData data) {
		IDataMap map = new IDataMap(data);
		name = map.getAsString("name");
		loaderService = map.getAsString("loaderName");
		// Key and value are replaced only when present and otherwise keep their earlier objects.
		// The three options are reset to their defaults when absent.
		IData k = map.getAsIData("key");
		if (k != null) {
			key = new WmDataLoaderKey();
			key.setIData(k);
		}
		IData v = map.getAsIData("value");
		if (v != null) {
			value = new WmDataLoaderValue();
			value.setIData(v);
		}
		batchingEnabled = map.getAsBoolean("batchingEnabled", true);
		cachingEnabled = map.getAsBoolean("cachingEnabled", true);
		maxBatchSize = map.getAsInteger("maxBatchSize", -1);
	}

	/**
	 * Key and value are compared with their own equals methods; a null argument gives false.
	 */
	public boolean deepEquals(WmDataLoaderConfig other) {
		return other != null && Objects.equals(name, other.name) && Objects.equals(loaderService, other.loaderService)
				&& Objects.equals(key, other.key) && Objects.equals(value, other.value)
				&& batchingEnabled == other.batchingEnabled && cachingEnabled == other.cachingEnabled
				&& maxBatchSize == other.maxBatchSize;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof lets a subclass instance equal a base one with the same name, and two
		// configurations with null names are equal.
		return obj instanceof WmDataLoaderConfig && Objects.equals(name, ((WmDataLoaderConfig) obj).name);
	}
}
