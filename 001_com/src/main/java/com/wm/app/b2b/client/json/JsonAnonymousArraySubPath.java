package com.wm.app.b2b.client.json;

/**
 * Stands for an unnamed array. The path text is always "[]"; only the index set on the instance
 * tells one element from another.
 */
public class JsonAnonymousArraySubPath extends JsonArraySubPath {

	/**
	 * Creates a new {@code JsonFieldSubPath} of type
	 * {@code JsonSubPathType.ARRAY}. <br>
	 * This class is used to indicate an unnamed array
	 * 
	 * 
	 */
	public JsonAnonymousArraySubPath() {
		super("[]");
	}

	@Override
	public String getNormalizedPath() {
		// A non-negative index adds a separator and the index, so index 2 gives "/2". A negative
		// index adds nothing.
		if (this.getIndex() >= 0)
			return JsonFieldPath.PATH_SEPARATOR + this.getIndex();
		else
			return "";
	}

	@Override
	public String toString() {
		return JsonFieldPath.PATH_SEPARATOR + "JsonAnonymousArraySubPath[" + this.getPath() + "]";
	}

}
