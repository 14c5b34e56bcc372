package com.zallador.is.util;

import com.wm.util.security.WmSecureString;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public class MapUtil {

    // true when the string is null or empty
    public static Boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    // REVERSE EMPTY for `if`, `filter`
    public static Boolean isPresent(String string) {
        return !isEmpty(string);
    }

    // NOTE: overloaded method; the secure string is
    // converted to String first
    public static Boolean isPresent(WmSecureString string) {
        // A null secure string counts as absent, as does one whose string form is empty.
        return string != null && !isEmpty(string.toString());
    }

    /**
     * loose equivalent of Map.get() but returning Optional<V>
     * 
     * @param <K>  the key type
     * @param <V>  the value type
     * @param map  the map instance to use
     * @param key  the key value to work with
     * 
     * @return Optional with the return value if the key exists.
     * 
     * @example
     * Map<String, String> map = ...;
     * Optional<String> value = MapUtil.at(map, "a");
     */
    public static <K, V> Optional<V> at(Map<K, V> map, K key) {
        // An absent key and a key mapped to null both give an empty Optional.
        if (!map.containsKey(key)) {
            return Optional.empty();
        }
        V value = map.get(key);
        return Optional.ofNullable(value);
    }

    public static <K, V> void put(Map<K, ? super V> map, K key, V value, Predicate<V> filter) {
        if (filter.test(value)) {
            map.put(key, value);
        }
    }

    /**
     * The value is returned as is only when its class is exactly cls. Subclasses and other types
     * go through the converter, or give null when there is no converter. A missing key or a null
     * value gives null before any conversion.
     */
    public static <K, V, T> T get(Map<K, V> map, K key, Class<T> cls, Function<V, T> converter) {
        V value = map.get(key);
        if (value == null) {
            return null;
        }
        if (value.getClass() == cls) {
            return cls.cast(value);
        }
        if (converter == null) {
            return null;
        }
        return converter.apply(value);
    }

    /**
     * loose equivalent of Map.get() but converting the output to String
     * 
     * @param <K>  the key type
     * @param <V>  the value type
     * @param map  the map instance to use
     * @param key  the key value to work with
     * 
     * @return String object.
     * 
     * @example
     * Map<String, Object> map = ...;
     * String value = MapUtil.getString(map, "a");
     */
    public static <K, V> String getString(Map<K, V> map, K key) {
        // Non-string values become their toString() form, so Integer 5 gives "5"; missing or null
        // values give null.
        return get(map, key, String.class, Object::toString);
    }
}
