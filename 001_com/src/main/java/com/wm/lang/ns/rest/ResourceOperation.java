package com.wm.lang.ns.rest;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.net.HTTPMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * An operation of a REST resource: the URL template it answers ("/items/{id}"), the HTTP methods
 * it takes, and the service it runs.
 */
public class ResourceOperation {

	private final String urlTemplate;
	private final String serviceName;
	private final List<String> methods;
	private Pattern pattern;

	public ResourceOperation(String urlTemplate, String serviceName, List<String> methods) {
		this.urlTemplate = urlTemplate;
		this.serviceName = serviceName;
		this.methods = methods == null ? new ArrayList<>() : new ArrayList<>(methods);
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}

	/** The full name of the service the operation runs. */
	public String getServiceName() {
		return serviceName;
	}

	public List<String> getMethods() {
		return methods;
	}

	public Set<HTTPMethod> getHttpMethods() {
		Set<HTTPMethod> set = EnumSet.noneOf(HTTPMethod.class);
		for (String m : methods)
			set.add(HTTPMethod.valueOf(m.trim().toUpperCase()));
		return set;
	}

	/**
	 * The pattern of the URL template: each "{name}" is a group matching one path segment, the
	 * rest matches itself. "/items/{id}" gives "/items/([^/]+)", which matches the template too.
	 */
	public synchronized Pattern getPattern() {
		if (pattern == null) {
			StringBuilder re = new StringBuilder();
			int i = 0;
			while (i < urlTemplate.length()) {
				char c = urlTemplate.charAt(i);
				int close = c == '{' ? urlTemplate.indexOf('}', i) : -1;
				if (close > i) {
					re.append("([^/]+)");
					i = close + 1;
					continue;
				}
				if ("\\.[]{}()*+-?^$|".indexOf(c) >= 0)
					re.append('\\');
				re.append(c);
				i++;
			}
			pattern = Pattern.compile(re.toString());
		}
		return pattern;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("urlTemplate", urlTemplate);
		map.put("serviceName", serviceName);
		map.put("methods", methods.toArray(new String[0]));
		return map.getIData();
	}

	static ResourceOperation create(IData data) {
		IDataMap map = new IDataMap(data);
		String[] m = map.getAsStringArray("methods");
		return new ResourceOperation(map.getAsString("urlTemplate"), map.getAsString("serviceName"),
			m == null ? null : Arrays.asList(m));
	}
}
