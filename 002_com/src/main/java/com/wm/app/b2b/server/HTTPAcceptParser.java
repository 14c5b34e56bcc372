package com.wm.app.b2b.server;

import java.util.ArrayList;
import java.util.List;

/** Reads an HTTP Accept field. */
public class HTTPAcceptParser {

	/**
	 * The media ranges of an Accept field, parameters kept, by falling quality ("q"); ranges of
	 * the same quality keep their order. Ranges of quality 0 are left out.
	 */
	public String[] getAcceptableTypes(String accept) {
		List<String> types = new ArrayList<>();
		List<Double> qs = new ArrayList<>();
		if (accept != null) {
			for (String range : accept.split(",")) {
				String t = range.trim();
				if (t.isEmpty())
					continue;
				double q = 1;
				for (String param : t.split(";")) {
					String p = param.trim();
					if (p.startsWith("q=")) {
						try {
							q = Double.parseDouble(p.substring(2));
						} catch (NumberFormatException e) {
							q = 1;
						}
					}
				}
				if (q <= 0)
					continue;
				int i = 0;
				while (i < qs.size() && qs.get(i) >= q)
					i++;
				types.add(i, t);
				qs.add(i, q);
			}
		}
		return types.toArray(new String[0]);
	}
}
