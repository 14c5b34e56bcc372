package com.zallador.is.metadata.types;

/** The kinds of asset that a package holds, one for each kind of namespace node. */
public enum AssetType {
    SERVICE, DOCUMENT, SPECIFICATION, TRIGGER, ADAPTER, WEBSERVICE, RESTRESOURCE, GRAPHQL, ODATA, FOLDER
}
