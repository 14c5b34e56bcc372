/*
 * Holds the hits found inside one node, along with that node's name, package and type and four
 * flags for the kind of document it is. The name, package and type fields have package access and
 * no setters, so code in this package fills them in; the flags and the hits are set through the
 * methods.
 */
package com.wm.lang.ns.search;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSType;

import java.util.ArrayList;
import java.util.List;

/**
 * The hits of a search inside one node, with the node's name, package and type and the kind of
 * document it is.
 */
public class SearchResult implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    NSName nsName;
    String nodePackage;
    NSType type;
    private boolean publishable;
    private boolean notification;
    private boolean xmlRecord;
    private boolean jsonSchemaRecord;
    /**
     * Created once and never replaced. getItems returns this same list, so a caller that adds to
     * or clears it changes this result; only addResult drops null hits.
     */
    private final List<Item> items = new ArrayList<>();

    public NSName getNsName() {
        return nsName;
    }

    public String getNodePackage() {
        return nodePackage;
    }

    public NSType getType() {
        return type;
    }

    /** Adds a hit; null is ignored. */
    public void addResult(Item item) {
        if (item != null)
            items.add(item);
    }

    public List<Item> getItems() {
        return items;
    }

    public boolean isPublishable() {
        return publishable;
    }

    public void setPublishable(boolean publishable) {
        this.publishable = publishable;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean isXmlRecord() {
        return xmlRecord;
    }

    public void setXmlRecord(boolean xmlRecord) {
        this.xmlRecord = xmlRecord;
    }

    public boolean isJsonSchemaRecord() {
        return jsonSchemaRecord;
    }

    public void setJsonSchemaRecord(boolean jsonSchemaRecord) {
        this.jsonSchemaRecord = jsonSchemaRecord;
    }
}
