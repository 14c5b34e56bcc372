/*
 * Fills in a single SearchResult through chained setters that write its fields directly and return
 * the builder.
 */
package com.wm.lang.ns.search;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSType;

/**
 * Builds the empty result of a search in one node: <code>ResultBuilder.searchResult()
 * .setNsName(n).setNodePackage(p).setType(t).build()</code>.
 */
public class ResultBuilder {

    private final SearchResult result = new SearchResult();

    private ResultBuilder() {
    }

    public static ResultBuilder searchResult() {
        return new ResultBuilder();
    }

    public ResultBuilder setNsName(NSName nsName) {
        result.nsName = nsName;
        return this;
    }

    public ResultBuilder setNodePackage(String nodePackage) {
        result.nodePackage = nodePackage;
        return this;
    }

    public ResultBuilder setType(NSType type) {
        result.type = type;
        return this;
    }

    /**
     * Returns the same instance on every call, not a copy, so setters called after build still
     * change the returned result.
     */
    public SearchResult build() {
        return result;
    }
}
