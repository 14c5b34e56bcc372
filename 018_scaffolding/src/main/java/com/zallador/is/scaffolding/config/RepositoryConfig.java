package com.zallador.is.scaffolding.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A repository that packages are fetched from: its name and URL. Two repositories with the same
 * name are equal.
 */
public class RepositoryConfig {

	private final String name;
	private final String url;

	public RepositoryConfig(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public Map<String, String> getConfigAsMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", name);
		map.put("url", url);
		return map;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RepositoryConfig && name.equals(((RepositoryConfig) obj).name);
	}
}
