package com.wm.app.b2b.client.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the path of the parser. <br>
 * <br>
 * This path consists of one or more JsonFieldSubPaths which are the components
 * of the path
 * 
 * @see JsonFieldSubPath
 *
 */
public class JsonFieldPath {

	/**
	 * Ordered from outermost to innermost; the last entry is the current position.
	 */
	private List<JsonFieldSubPath> subPaths;

	public static String PATH_SEPARATOR = "/";
	public static String DEFAULT_PATH = "";

	public JsonFieldPath() {
		this.subPaths = new ArrayList<>();
	}

	/**
	 * Each sub-path is cloned, so later changes to the caller's sub-path objects do not reach this
	 * path. The list itself is always new here, so the null check and clear start it empty.
	 */
	public JsonFieldPath(List<JsonFieldSubPath> subPaths) {
		if (this.subPaths == null)
			this.subPaths = new ArrayList<JsonFieldSubPath>();

		this.subPaths.clear();

		// A null or empty list gives an empty path.
		if (subPaths != null && !subPaths.isEmpty()) {
			for (JsonFieldSubPath sp : subPaths)
				this.subPaths.add(sp.clone());
		}
	}

	/**
	 * Removes the last subpath in the list of subpaths.
	 * 
	 * @return
	 */
	public boolean removeLastSubPath() {
		boolean removed = false;

		int noOfSubPaths = subPaths.size();
		if (noOfSubPaths > 0) {
			subPaths.remove(noOfSubPaths - 1);
			removed = true;
		}

		return removed;
	}

	/**
	 * The JSON path is defined as the concatenation of the paths of all
	 * sub-paths
	 * 
	 * @return
	 */
	public String getPath() {
		return parsePath(false);
	}

	private String parsePath(boolean normalized) {
		StringBuilder sb = new StringBuilder();

		// Plain and normalized output differ only in which method each sub-path supplies.
		subPaths.stream().forEach((subPath) -> {
			if (normalized)
				sb.append(subPath.getNormalizedPath());
			else
				sb.append(subPath.getPath());
		});

		// An empty result is replaced by DEFAULT_PATH.
		if (sb.length() == 0)
			sb.append(JsonFieldPath.DEFAULT_PATH);

		return sb.toString();
	}

	/**
	 * The normalized path is the concatenation of the normalized paths of all
	 * sub-paths
	 * 
	 * @return
	 */
	public String getNormalizedPath() {
		return parsePath(true);
	}

	/**
	 * Reset this field path to remove all of the subpaths
	 */
	public void reset() {
		subPaths.clear();
	}

	/**
	 * Append a subpath to the current subpath list
	 * 
	 * @param subPath
	 */
	public void appendSubPath(JsonFieldSubPath subPath) {
		if (subPath != null)
			subPaths.add(subPath);
	}

	/**
	 * The index should be zero or greater than zero.<br>
	 * <br>
	 * index 0 will return last sub-path, 1 will return the second last sub-path
	 * and so on.
	 * 
	 * @param index
	 * @return
	 */
	public JsonFieldSubPath getSubPathFromLast(int index) {
		// With three sub-paths, index 0 gives the third and index 2 gives the first. A negative
		// index gives null. An index equal to or above the size throws IndexOutOfBoundsException.
		if (index >= 0)
			return subPaths.get((subPaths.size() - 1) - index);
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (JsonFieldSubPath subPath : subPaths)
			sb.append(subPath.toString());

		// Same fallback as parsePath, used when there are no sub-paths.
		if (sb.length() == 0)
			sb.append(JsonFieldPath.DEFAULT_PATH);

		return "Path = " + this.getPath() + "\n" + "Normalized Path = " + this.getNormalizedPath() + "\n"
				+ "Expanded Path = " + sb.toString();
	}

}
