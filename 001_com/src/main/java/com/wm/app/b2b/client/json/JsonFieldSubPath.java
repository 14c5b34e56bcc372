package com.wm.app.b2b.client.json;

/**
 * One component of a {@code JsonFieldPath}: a named member of the given type, and for an array the
 * index of the element the parser is in (-1 before the first element).
 */
public class JsonFieldSubPath implements Cloneable {

	private final String path;
	private final JsonSubPathType type;
	private int index = -1;

	public JsonFieldSubPath(String path, JsonSubPathType type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public JsonSubPathType getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public void increaseIndex() {
		index++;
	}

	/** The separator and the member's name. */
	public String getNormalizedPath() {
		return JsonFieldPath.PATH_SEPARATOR + path;
	}

	@Override
	public JsonFieldSubPath clone() {
		try {
			return (JsonFieldSubPath) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return JsonFieldPath.PATH_SEPARATOR + "JsonFieldSubPath[" + path + "]";
	}
}
