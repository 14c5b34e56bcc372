/*
 * Wraps an IData document in a map-like object that can be iterated and streamed as
 * String-to-Object entries. Instances come from static factories that wrap existing IData,
 * IDataMap or Map content, parse JSON through IDataJSONCoder, or chain andPut for up to ten
 * key-value pairs. The getOrThrow overloads all funnel into one generic method that checks key
 * presence, value type and a predicate, and throws an exception built from the key. Equality is
 * structural: getDifferencePath recurses into nested IData values and IData elements of arrays,
 * and reports the key path to the first difference it finds.
 */
package com.zallador.is.util;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.util.coder.IDataJSONCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class Parameters extends IDataMap implements IData, Iterable<Map.Entry<String, Object>> {

    /**
     * isEmpty and isPresent are exact opposites; isProvided also rejects whitespace-only text, so
     * "  " is present but not provided.
     */
    public static interface StringFilter extends Predicate<String> {
        static final StringFilter isEmpty   = str -> str == null || str.isEmpty();
        static final StringFilter isPresent = str -> str != null && !str.isEmpty();
        static final StringFilter isProvided = str -> str != null && !str.isBlank();
    }

    public static interface ArrayFilter extends Predicate<Object[]> {
        static final ArrayFilter isEmpty   = ary -> ary == null || ary.length == 0;
        /**
         * Unlike isProvided, isPresent accepts a zero-length array; only null fails it.
         */
        static final ArrayFilter isPresent = Objects::nonNull;
        static final ArrayFilter isProvided = ary -> ary != null && ary.length > 0;
    }

    public static interface IDataArrayFilter extends Predicate<IData[]> {
        static final IDataArrayFilter isEmpty   = ary -> ary == null || ary.length == 0;
        static final IDataArrayFilter isPresent = Objects::nonNull;
        static final IDataArrayFilter isProvided = ary -> ary != null && ary.length > 0;
    }

    /**
     * @param root the IData instance
     * @return a new Parameters instance
     * 
     * @example 
     * 
     * IData in;
     * 
     * IDataCursor c = in.getCursor();
     * 
     * while(c.next()) {
     *     String key = c.getKey();
     *     Object value = c.getValue();
     * }
     * 
     * TO
     * 
     * Parameters p = Parameters.of(in);
     * 
     * for(Map.Entry<String, Object> entry : p) {
     *     ...
     * }
     */
    public static Parameters of(IData root) {
        return new Parameters(root);
    }

    public static Parameters of() {
        return new Parameters();
    }

    public static Parameters empty() {
        return new Parameters();
    }

    /**
     * @param key1  1st key
     * @param val1  1st value
     * @return a new Parameters instance
     * 
     * @example 
     * 
     * Parameters p = Parameters.of("f1", "a");
     */
    public static Parameters of(String key1, Object val1) {
        // Each larger overload delegates to the one with one fewer pair and then appends the last
        // pair, so keys are put from left to right.
        return of().andPut(key1, val1);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2) {
        return of(key1, val1).andPut(key2, val2);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2, String key3, Object val3) {
        return of(key1, val1, key2, val2).andPut(key3, val3);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2, String key3, Object val3, String key4, Object val4) {
        return of(key1, val1, key2, val2, key3, val3).andPut(key4, val4);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2, String key3, Object val3, String key4, Object val4, String key5, Object val5) {
        return of(key1, val1, key2, val2, key3, val3, key4, val4).andPut(key5, val5);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2, String key3, Object val3, String key4, Object val4, String key5, Object val5, String key6, Object val6) {
        return of(key1, val1, key2, val2, key3, val3, key4, val4, key5, val5).andPut(key6, val6);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2, String key3, Object val3, String key4, Object val4, String key5, Object val5, String key6, Object val6, String key7, Object val7) {
        return of(key1, val1, key2, val2, key3, val3, key4, val4, key5, val5, key6, val6).andPut(key7, val7);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2, String key3, Object val3, String key4, Object val4, String key5, Object val5, String key6, Object val6, String key7, Object val7, String key8, Object val8) {
        return of(key1, val1, key2, val2, key3, val3, key4, val4, key5, val5, key6, val6, key7, val7).andPut(key8, val8);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2, String key3, Object val3, String key4, Object val4, String key5, Object val5, String key6, Object val6, String key7, Object val7, String key8, Object val8, String key9, Object val9) {
        return of(key1, val1, key2, val2, key3, val3, key4, val4, key5, val5, key6, val6, key7, val7, key8, val8).andPut(key9, val9);
    }

    public static Parameters of(String key1, Object val1, String key2, Object val2, String key3, Object val3, String key4, Object val4, String key5, Object val5, String key6, Object val6, String key7, Object val7, String key8, Object val8, String key9, Object val9, String key10, Object val10) {
        return of(key1, val1, key2, val2, key3, val3, key4, val4, key5, val5, key6, val6, key7, val7, key8, val8, key9, val9).andPut(key10, val10);
    }

    /**
     * a shortcut method that decorate IDataMap instances.
     * 
     * @param input an IDataMap concrete class instance
     * @returns a Parameters object.
     */
    public static Parameters of(IDataMap input) {
        return new Parameters(input);
    }

    /**
     * Any failure, including a NullPointerException from a null jsonStr, is swallowed and turns
     * into a null return.
     */
    public static Parameters fromJson(String jsonStr) {
        try {
            IDataJSONCoder coder = new IDataJSONCoder();
            coder.setDecodeIntegerAsLong(false); // decode integers as Integer instead of the default Long
            IData idata = coder.decode(new java.io.ByteArrayInputStream(jsonStr.getBytes(StandardCharsets.UTF_8)));

            return of(idata);
        } catch (Exception any) {
            return null;
        }
    }

    public static Parameters fromJson(String jsonStr, boolean throwOnError) throws Exception {
        try {
            IDataJSONCoder coder = new IDataJSONCoder();
            coder.setDecodeIntegerAsLong(false); // decode integers as Integer instead of the default Long
            // Here getBytes() uses the platform default charset, while the one-argument overload
            // encodes as UTF-8.
            IData idata = coder.decode(new java.io.ByteArrayInputStream(jsonStr.getBytes()));

            return of(idata);
        } catch (Exception any) {
            // With throwOnError false, this behaves like the one-argument overload and returns
            // null on any failure.
            if (throwOnError) {
                throw any;
            }
            return null;
        }
    }

    /**
     * empty constructor.
     */
    public Parameters() {
        super();
    }

    public Parameters(IData idata) {
        super(idata);
    }

    /**
     * Wraps the IData held by the given IDataMap rather than the IDataMap object itself.
     */
    public Parameters(IDataMap dmap) {
        super(dmap.getIData());
    }

    public Parameters(Map<String, Object> map) {
        super(map);
    }


    /**
     * The filter type picks the overload and the expected value type. exceptionCreator receives
     * only the key, so IllegalArgumentException::new yields an exception whose message is the key
     * name.
     */
    public <X extends Exception> String getOrThrow(String key, StringFilter sf, Function<String, X> exceptionCreator) throws X {
        return this.getOrThrow(key, String.class, sf, exceptionCreator);
    }

    public <X extends Exception> Object[] getOrThrow(String key, ArrayFilter af, Function<String, X> exceptionCreator) throws X {
        return this.getOrThrow(key, Object[].class, af, exceptionCreator);
    }

    public <X extends Exception> IData[] getOrThrow(String key, IDataArrayFilter idaf, Function<String, X> exceptionCreator) throws X {
        return this.getOrThrow(key, IData[].class, idaf, exceptionCreator);
    }

    public <T> T getOrThrow(String key, Class<T> cls) throws IllegalArgumentException {

        // The filter always passes, so only presence and type are checked; a key mapped to null is
        // returned as null.
        return this.getOrThrow(key, cls, value -> true, IllegalArgumentException::new);
    }

    public <T, F extends Predicate<T>, X extends Exception> T getOrThrow(String key, Class<T> cls, F filter) throws IllegalArgumentException {
        // Always throws IllegalArgumentException, with the key as its message.
        return this.getOrThrow(key, cls, filter, IllegalArgumentException::new);
    }

    @SuppressWarnings("unchecked")
    public <T, F extends Predicate<T>, X extends Exception> T getOrThrow(String key, Class<T> cls, F filter, Function<String, X> exceptionCreator) throws X {
        // A key that is present but mapped to null still passes this check and the type check, so
        // filters must handle null. All the StringFilter, ArrayFilter and IDataArrayFilter
        // constants do.
        if (this.containsKey(key)) {  // require the key to be present
            Object o = this.get(key);
            // isAssignableFrom accepts subclasses. For example, a key mapped to Integer 5
            // requested as String.class fails here and falls through to the throw.
            if (o == null || cls.isAssignableFrom(o.getClass())) {
                T t = cls.cast(o);
                if (filter.test(t)) { // and satisfies the filter
                    return t;
                }
            }
        }
        // Reached for a missing key, a wrong type and a filter rejection alike, so the exception
        // alone cannot tell these cases apart.
        throw exceptionCreator.apply(key);
    }

    @Override
    public IDataCursor getCursor() { return this.getIData().getCursor(); }

    @Override
    public IDataSharedCursor getSharedCursor() { return this.getIData().getSharedCursor(); }

    @Override
    @Deprecated
    public IDataIndexCursor getIndexCursor() { return this.getIData().getIndexCursor(); }

    @Override
    @Deprecated
    public IDataTreeCursor getTreeCursor() { return this.getIData().getTreeCursor(); }
    
    @Override
    @Deprecated
    public IDataHashCursor getHashCursor() { return this.getIData().getHashCursor(); }

    public String toJson() {
        // The no-argument form pretty-prints, and toString relies on it.
        return this.toJson(true);
    }

    public String toJson(boolean indented) {
        try {
            IDataJSONCoder coder = new IDataJSONCoder();
            if(indented) { coder.setPrettyPrint(true); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            coder.encode(out, this);
            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            return out.toString();
        } catch(IOException ioe) {
            // An encoding failure yields null instead of an exception, so toString can return null
            // as well.
            return null;
        }
    }

    @Override
    public String toString() { return this.toJson(); }


    /**
     * Returns this so that puts can be chained, which the multi-pair of factories depend on.
     */
    public Parameters andPut(String key, Object value) {
        this.put(key, value);

        return this;
    }

    /**
     * A missing key and a key mapped to null both give an empty Optional.
     */
    public Optional<Object> fetch(String key) {
        if (!this.containsKey(key)) {
            return Optional.empty();
        }
        Object value = this.get(key);
        return Optional.ofNullable(value);
    }

    @Override
    public Iterator<Map.Entry<String, Object>> iterator() {
        return entrySet().iterator();
    }

    public Stream<Map.Entry<String, Object>> stream() {
        return entrySet().stream();
    }

    @Override
    public boolean equals(Object o) {
        // Any Map can compare equal, including a plain HashMap with the same content, because
        // equality is decided by getDifferencePath.
        return o instanceof Map<?, ?> other && getDifferencePath(other) == null;
    }

    /**
     * Returns null when the maps match. It returns an empty list when the sizes or key sets
     * differ, and otherwise the keys from outer to inner leading to the first difference in
     * entrySet order. For example, {a:{b:1}} against {a:{b:2}} recurses on "a", the inner call
     * returns ["b"], and the result is ["a","b"].
     */
    public <K, V> List<String> getDifferencePath(Map<K, V> other) {
        if (this.size() != other.size()) {
            return mutableList();
        }

        if (!this.keySet().equals(other.keySet())) {
            return mutableList();
        }

        for (Map.Entry<String, Object> entry : this.entrySet()) {
            String key = entry.getKey();
            if (!other.containsKey(key)) {
                return mutableList(key);
            }

            Object v1 = entry.getValue();
            Object v2 = other.get(key);
            // Nested IData on both sides is compared recursively by wrapping each side in a
            // Parameters instance.
            if (v1 instanceof IData d1 && v2 instanceof IData d2) {
                List<String> result = this.getIDataDifference(key, d1, d2);
                if (result != null) {
                    return result;
                }
                continue;
            }

            // Arrays are compared element by element, and the path gets the array key but no
            // index. For example, a difference at key "x" inside the third IData of "items" gives
            // ["items","x"].
            if (v1 instanceof Object[] ary1 && v2 instanceof Object[] ary2) {
                if (ary1.length != ary2.length) {
                    return mutableList(key);
                }
                for (int idx = 0; idx < ary1.length; idx++) {
                    Object obj1 = ary1[idx];
                    Object obj2 = ary2[idx];
                    // When only obj2 is IData, the else branch sends the pair to deepEquals, which
                    // reports them as different.
                    if (obj1 instanceof IData iData1) {
                        if (!(obj2 instanceof IData iData2)) {
                            return mutableList(key);
                        }
                        List<String> result = this.getIDataDifference(key, iData1, iData2);
                        if (result != null) {
                            return result;
                        }
                    } else if (!Objects.deepEquals(obj1, obj2)) {
                        return mutableList(key);
                    }
                }
                continue;
            }

            // This also covers mixed cases, such as an array on one side and a scalar on the
            // other, which plain equals treats as different.
            if (!Objects.equals(v1, v2)) {
                return mutableList(key);
            }
        }

        return null;
    }

    private List<String> getIDataDifference(String key, IData d1, IData d2) {
        Parameters m1 = of(d1);
        Parameters m2 = of(d2);
        List<String> cmp = m1.getDifferencePath(m2);
        if (cmp != null) {
            // Inserts the parent key at the front as the recursion unwinds, which is why every
            // path list must be mutable.
            cmp.add(0, key);
        }
        return cmp;
    }

    /**
     * Returns an ArrayList instead of a fixed-size list so that getIDataDifference can add keys at
     * index 0.
     */
    private static ArrayList<String> mutableList(String... elements) {
        ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, elements);
        return list;
    }
}
