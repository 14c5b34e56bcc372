package com.zallador.is.metadata.extraction;

import com.zallador.is.metadata.assets.Asset;
import com.zallador.is.metadata.lang.APException;

import java.net.URI;

/** Collects the metadata of assets: the assets themselves, their entries and their references. */
public interface IExtraction {

    void extract(Asset asset) throws APException;

    /** Adds an entry under its URI and classification; Asset passes true for both flags. */
    void addIndividual(URI uri, String classification, boolean flag1, boolean flag2);

    /** Adds a reference of the given kind (e.g. "DeployedOn") from one asset to another. */
    void addReference(Asset from, String kind, Asset to, boolean flag);
}
