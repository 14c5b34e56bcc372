package com.zallador.is.scaffolding.manifest;

import java.util.Map;

/**
 * A manifest that the cloud answered: its name, its YAML text and that text loaded as a map.
 */
final class ManifestData {

    private final String manifestName;
    private final String manifestString;
    private final Map<String, Object> manifestContent;

    ManifestData(String manifestName, String manifestString, Map<String, Object> manifestContent) {
        this.manifestName = manifestName;
        this.manifestString = manifestString;
        this.manifestContent = manifestContent;
    }

    String getManifestName() {
        return manifestName;
    }

    String getManifestString() {
        return manifestString;
    }

    Map<String, Object> getManifestContent() {
        return manifestContent;
    }
}
