package com.wm.app.b2b.server;

/** The media type of a response body. */
public class ContentInfo {

    private final String contentType;

    public ContentInfo(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
