/*
 * Keeps the length limits and pattern of a string parameter and turns them into a record and back,
 * storing the lengths as decimal strings.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** The constraints of a string parameter; -1 is a length limit that is not set. */
public class CustomizedString {

	private final int minLength;
	private final int maxLength;
	private final String pattern;

	public CustomizedString(int minLength, int maxLength, String pattern) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.pattern = pattern;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getPattern() {
		return pattern;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		// Limits are written even when they are -1, so an unset limit is stored as "-1" and reads
		// back as unset.
		map.put("minLength", Integer.toString(minLength));
		map.put("maxLength", Integer.toString(maxLength));
		RsdUtil.putNonNull(map, "pattern", pattern);
		return map.getIData();
	}

	static CustomizedString create(IData data) {
		// A null record yields null, so a caller can pass a missing entry straight through; a
		// limit key that is missing reads as -1.
		if (data == null)
			return null;
		IDataMap map = new IDataMap(data);
		return new CustomizedString(map.getAsInteger("minLength", -1), map.getAsInteger("maxLength", -1), map.getAsString("pattern"));
	}
}
