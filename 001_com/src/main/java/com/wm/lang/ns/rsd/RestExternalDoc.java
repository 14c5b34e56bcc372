/*
 * Holds an immutable link and its description and converts them to and from IData; null values are
 * left out when written and read back as null.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** A link to documentation outside the descriptor. */
public class RestExternalDoc {

	private final String url;
	private final String description;

	public RestExternalDoc(String url, String description) {
		this.url = url;
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		RsdUtil.putNonNull(map, "url", url);
		RsdUtil.putNonNull(map, "description", description);
		return map.getIData();
	}

	/** The document of {@link #getIData()}; null gives null. */
	static RestExternalDoc create(IData data) {
		// Lets callers pass a possibly missing nested document straight in; the owner's field then
		// stays null and its getIData skips it.
		if (data == null)
			return null;
		IDataMap map = new IDataMap(data);
		return new RestExternalDoc(map.getAsString("url"), map.getAsString("description"));
	}
}
