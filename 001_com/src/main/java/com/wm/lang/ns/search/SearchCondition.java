package com.wm.lang.ns.search;

/** What to search for in nodes: a search string, matched against node names, fields or both. */
public class SearchCondition implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static enum SearchStringType {
        NODE,
        FIELD,
        BOTH
    }

    private final String searchString;
    private final SearchStringType searchStringType;

    public SearchCondition(String searchString, SearchStringType searchStringType) {
        this.searchString = searchString;
        this.searchStringType = searchStringType == null ? SearchStringType.BOTH : searchStringType;
    }

    public String getSearchString() {
        return searchString;
    }

    public SearchStringType getSearchStringType() {
        return searchStringType;
    }
}
