package com.wm.app.b2b.client.json;

/**
 * A named array; once the parser is in one of its elements, the normalized path also names the
 * element's index ("/items/2").
 */
public class JsonArraySubPath extends JsonFieldSubPath {

	public JsonArraySubPath(String field) {
		super(field, JsonSubPathType.ARRAY);
	}

	@Override
	public String getNormalizedPath() {
		return super.getNormalizedPath() + (getIndex() >= 0 ? JsonFieldPath.PATH_SEPARATOR + getIndex() : "");
	}

	@Override
	public String toString() {
		return JsonFieldPath.PATH_SEPARATOR + "JsonArraySubPath[" + this.getPath() + "]";
	}
}
