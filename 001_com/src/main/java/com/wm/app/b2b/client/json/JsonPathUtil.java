package com.wm.app.b2b.client.json;

import java.util.ArrayList;
import java.util.List;

/** Brings array paths given by a caller to the form of {@code JsonFieldPath.getNormalizedPath()}. */
public class JsonPathUtil {

	/**
	 * Each path trimmed, starting with the separator and without one at its end ("items/" gives
	 * "/items", "/" the root); null paths are left out.
	 */
	public static List<String> normalizePaths(String[] paths) {
		List<String> normalized = new ArrayList<>();
		if (paths == null)
			return normalized;
		for (String path : paths) {
			if (path == null)
				continue;
			String p = path.trim();
			if (!p.startsWith(JsonFieldPath.PATH_SEPARATOR))
				p = JsonFieldPath.PATH_SEPARATOR + p;
			while (p.endsWith(JsonFieldPath.PATH_SEPARATOR))
				p = p.substring(0, p.length() - 1);
			normalized.add(p);
		}
		return normalized;
	}
}
