package com.wm.app.b2b.client.json;

public class JsonAnonymousObjectSubPath extends JsonObjectSubPath {

	public JsonAnonymousObjectSubPath() {
		super("{}");
	}

	/**
	 * Unlike the array form, the index plays no part, so nesting through an unnamed object leaves
	 * the normalized path unchanged.
	 */
	@Override
	public String getNormalizedPath() {
		// An anonymous object contributes nothing to the normalized path,
		// so this always returns an empty string.
		return "";
	}

	@Override
	public String toString() {
		return JsonFieldPath.PATH_SEPARATOR + "JsonAnonymousObjectSubPath[" + this.getPath() + "]";
	}
}
