package com.wm.app.b2b.server.cache.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.SearchException;

/**
 * Container class that holds the values encapsulated by a Cache {@link net.sf.ehcache.search.Result Result} object
 *
 */
public class SearchResult implements Serializable {
    private static final long serialVersionUID = -8069315600121172667L;

    private final Object key;
    private final Object value;
    private final List<Object> aggregatorResults;
    private final Map<String, Object> attributes = new HashMap<>();

    /**
     * Constructor that takes the raw result, attributes and aggregator results used to initialize this instance
     *
     * @param result            The {@code Result} extracted from the cache
     * @param includeAttributes A collection of attributes to return
     * @param aggregate         {@code true} if an aggregate result should be included; {@code false} otherwise
     */
    public SearchResult(Result result,
                        String[] includeAttributes,
                        boolean aggregate) {
        // A SearchException from getKey or getValue is swallowed and the field stays null, so a
        // query that did not include keys or values still yields a result.
        Object keyLocal = null;
        try {
            keyLocal = result.getKey();
        } catch (SearchException ignored) {
        }

        Object valueLocal = null;
        try {
            valueLocal = result.getValue();
        } catch (SearchException ignored) {
        }

        this.key = keyLocal;
        this.value = valueLocal;

        // Aggregator results are read only when requested. Otherwise the field stays null, and
        // getAggregatorResults reports that null to callers.
        if (aggregate) {
            this.aggregatorResults = result.getAggregatorResults();
        } else {
            this.aggregatorResults = null;
        }

        init(result, includeAttributes);
    }

    /**
     * Initialize the attributes map for the search result
     *
     * @param result            The {@code Result} extracted from the cache
     * @param includeAttributes A collection of attributes to return
     */
    private void init(Result result,
                      String[] includeAttributes) {
        // A null attribute list leaves the map empty, so every getAttribute call returns null. A
        // name repeated in the array overwrites the same entry.
        if (null != includeAttributes) {
            for (int i = 0; i < includeAttributes.length; ++i) {
                attributes.put(includeAttributes[i], result.getAttribute(new Attribute(includeAttributes[i])));
            }
        }
    }

    /**
     * Returns the key of this result
     *
     * @return The key of this result, or {@code null} if the key is not applicable
     */
    public Object getKey() {
        return this.key;
    }

    /**
     * Returns the value of this result
     *
     * @return The value of this result, or {@code null} if the value is not applicable
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * Returns the aggregate result for this result group.
     *
     * @return The aggregate result(s) for this result group, or null if aggregate results were not included
     */
    public List<Object> getAggregatorResults() {
        return this.aggregatorResults;
    }

    /**
     * Returns the named attribute an Object
     *
     * @param attribute The name of the requested attribute
     * @return The object associated with that attribute
     */
    public Object getAttribute(String attribute) {
        // Returns null both for names not requested at construction and for requested attributes
        // whose value is null.
        return attributes.get(attribute);
    }

}
