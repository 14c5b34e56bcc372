package com.wm.lang.ns.search;

/** One search hit: where it was found and its path there. */
public class Item implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final Body body;
    private final String path;

    public Item(Body body, String path) {
        this.body = body;
        this.path = path;
    }

    public Body getBody() {
        return body;
    }

    public String getPath() {
        return path;
    }

    private final java.util.List<Info> infos = new java.util.ArrayList<>();

    /** Records what a refactoring did with the hit. */
    public void addItemInfo(Info info) {
        infos.add(info);
    }

    public java.util.List<Info> getItemInfos() {
        return infos;
    }

    public String toString() {
        return body + ":" + path;
    }
}
