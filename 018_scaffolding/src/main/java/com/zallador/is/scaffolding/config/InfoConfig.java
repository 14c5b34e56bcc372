package com.zallador.is.scaffolding.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Class InfoConfig represents all the relevant info about the scaffolded components like
 * name of the component that belongs to scaffolding model, scaffolding model and the tags information.
 */
public class InfoConfig {

	private String name;
	
	private String model;
	
	private Set<String> tags;
	
	private boolean usedByScaffolding;
	
	/**
	 * Instantiates a new info config.
	 *
	 * @param name the name
	 * @param model the model
	 * @param tags the tags
	 * @param usedByScaffolding the used by scaffolding
	 */
	public InfoConfig(String name, String model, Set<String> tags, boolean usedByScaffolding) {
		// The name is required and trimmed only for scaffolding use; otherwise it may be null and
		// is kept untrimmed.
		if (usedByScaffolding) {
			if (name == null) {
				throw new IllegalArgumentException("name must be provided");
			}
			name = name.trim();
		}
		this.name  = name;
		this.model = model;
		// Null tags become an empty set, so tags is never null.
		this.tags  = tags == null ? new HashSet<>() : tags;
		this.usedByScaffolding = usedByScaffolding;
	}
	
	/**
	 * Gets the config as a map.
	 *
	 * @return the config as map
	 */
	public Map<String, Object> getConfigAsMap() {
		Map<String, Object> infoMap = new LinkedHashMap<>();
		// "scaffold" appears only for scaffolding use and "tags" only when non-empty; "model" is
		// always written, even when null.
		if (this.usedByScaffolding) {
			infoMap.put("scaffold", this.name);
		}
		infoMap.put("model", this.model);
		if (tags != null && !tags.isEmpty()) {
			infoMap.put("tags", new ArrayList<>(tags));	
		}
		
		return infoMap;
	}
}
