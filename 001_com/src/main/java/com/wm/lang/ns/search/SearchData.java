package com.wm.lang.ns.search;

import com.wm.lang.ns.NSSignature;

import java.util.ArrayList;
import java.util.List;

/**
 * A search for the uses of one pipeline variable in a flow: the variable's path, the list
 * indexes of the loops around the point searched from, the signature the paths resolve against,
 * and the hits found so far.
 */
public class SearchData {

    private final String searchPath;
    private final String loopArrays;
    private final NSSignature svcSignature;
    private final List<Item> list = new ArrayList<>();

    public SearchData(String searchPath, String loopArrays, NSSignature svcSignature) {
        this.searchPath = searchPath;
        this.loopArrays = loopArrays;
        this.svcSignature = svcSignature;
    }

    public String getSearchPath() {
        return searchPath;
    }

    public String getLoopArrays() {
        return loopArrays;
    }

    public NSSignature getSvcSignature() {
        return svcSignature;
    }

    /** The hits; searchers add to it. */
    public List<Item> getList() {
        return list;
    }
}
