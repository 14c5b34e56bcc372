package com.wm.app.b2b.server;

import com.wm.util.Config;

/**
 * The server's content type mappings (watt.server.content.type.mappings): comma-separated pairs
 * "from to", where from may end in "/*", such as "text/* text/xml".
 */
public final class ContentManager {

	private ContentManager() {
	}

	/** The type a content type is mapped to, or null when no mapping applies. */
	public static String getContentMapping(String contentType) {
		String mappings = Config.getProperty("text/* text/xml", "watt.server.content.type.mappings");
		if (contentType == null || mappings == null)
			return null;
		String type = contentType.split(";")[0].trim().toLowerCase();
		for (String pair : mappings.split(",")) {
			String[] p = pair.trim().split("\\s+");
			if (p.length != 2)
				continue;
			String from = p[0].toLowerCase();
			if (from.equals(type) || (from.endsWith("/*") && type.startsWith(from.substring(0, from.length() - 1))))
				return p[1];
		}
		return null;
	}
}
