package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Conversions shared by the parts of a REST descriptor between their fields and the IData of the
 * node definition: lists as string arrays, maps as documents keyed by the map's keys.
 */
final class RsdUtil {

	private RsdUtil() {
	}

	static void putList(IDataMap map, String key, List<String> list) {
		if (list != null)
			map.put(key, list.toArray(new String[0]));
	}

	static List<String> getList(IDataMap map, String key) {
		String[] a = map.getAsStringArray(key);
		return a == null ? null : new ArrayList<>(Arrays.asList(a));
	}

	static void putNonNull(IDataMap map, String key, Object value) {
		if (value != null)
			map.put(key, value);
	}

	/** A map of parts as a document of their IData, under the map's keys. */
	static <T> IData toIData(Map<String, T> parts, Function<T, IData> writer) {
		IDataMap map = new IDataMap();
		if (parts != null) {
			for (Map.Entry<String, T> e : parts.entrySet())
				map.put(e.getKey(), writer.apply(e.getValue()));
		}
		return map.getIData();
	}

	/** The parts of a document written by {@link #toIData}, in their order; empty for null. */
	static <T> Map<String, T> fromIData(IData data, Function<IData, T> reader) {
		Map<String, T> parts = new LinkedHashMap<>();
		if (data != null) {
			for (Map.Entry<String, Object> e : new IDataMap(data).entrySet()) {
				if (e.getValue() instanceof IData)
					parts.put(e.getKey(), reader.apply((IData) e.getValue()));
			}
		}
		return parts;
	}

	static <T> IData[] toArray(List<T> parts, Function<T, IData> writer) {
		if (parts == null)
			return null;
		IData[] a = new IData[parts.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = writer.apply(parts.get(i));
		return a;
	}

	static <T> List<T> fromArray(IData[] data, Function<IData, T> reader) {
		if (data == null)
			return null;
		List<T> parts = new ArrayList<>();
		for (IData d : data)
			parts.add(reader.apply(d));
		return parts;
	}
}
