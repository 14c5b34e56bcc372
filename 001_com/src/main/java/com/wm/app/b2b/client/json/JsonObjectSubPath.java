package com.wm.app.b2b.client.json;

/**
 * The field string is returned unchanged as this sub-path's path.
 */
public class JsonObjectSubPath extends JsonFieldSubPath {

	/**
	 * Creates a new subpath of type object
	 * @param field the unique identifier of the path
	 */
	public JsonObjectSubPath(String field) {
		super(field, JsonSubPathType.OBJECT);
	}
	
	@Override
    public String toString() {
        return JsonFieldPath.PATH_SEPARATOR + "JsonObjectSubPath[" + this.getPath() + "]";
    }

}
