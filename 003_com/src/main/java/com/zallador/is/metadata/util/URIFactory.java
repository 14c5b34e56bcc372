/*
 * Builds asset URIs from a source, location, category and name. Every public overload funnels into
 * one private builder, which picks the host by the URI type and turns a malformed URI into an
 * IllegalArgumentException.
 */
package com.zallador.is.metadata.util;

import com.wm.app.b2b.server.ServerAPI;
import com.zallador.is.metadata.types.AssetCategoryType;
import com.zallador.is.metadata.types.AssetLocationType;
import com.zallador.is.metadata.types.AssetSourceType;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The URIs of assets: "is:/location/category/name" names an asset whatever server holds it (the
 * logical form); "is://host/location/category/name" names it on this server (the physical form).
 */
public final class URIFactory {

    public enum UriType { Physical, Logical }

    private URIFactory() {
    }

    public static URI createURI(AssetSourceType source, AssetLocationType location, AssetCategoryType category, String name, UriType uriType) {
        return create(source, location.toString(), category.toString(), name, uriType, null);
    }

    /** The physical URI, with the identifier as its fragment. */
    public static URI createURI(AssetSourceType source, AssetLocationType location, AssetCategoryType category, String name, String identifier) {
        return create(source, location.toString(), category.toString(), name, UriType.Physical, identifier);
    }

    /**
     * For callers that already hold the segment text; the source is always IS.
     */
    public static URI createURI(String location, String category, String name, UriType uriType) {
        return create(AssetSourceType.IS, location, category, name, uriType, null);
    }

    private static URI create(AssetSourceType source, String location, String category, String name, UriType uriType, String identifier) {
        // Only the physical form asks the server for its name; with a null host no authority is
        // written, so the logical form reads "is:/SERVER/SERVER/name".
        String host = uriType == UriType.Physical ? ServerAPI.getServerName() : null;
        try {
            // The scheme is the source lowercased (IS gives "is") while the segments keep their
            // case; this constructor quotes characters not allowed in a path, so a space in the
            // name becomes %20.
            return new URI(source.toString().toLowerCase(), host, "/" + location + "/" + category + "/" + name, identifier);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
