// Stand-in for the keystore configuration API of the maker's security library (com.webmethods.sc): the keystores of a
// security configuration document, by name in document order.
package com.webmethods.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

public final class SecurityConfigParams {
    private final Node node;
    private final Map<String, KeyStoreConfig> keyStores = new LinkedHashMap<>();

    SecurityConfigParams(Node node) {
        this.node = node;
    }

    Node getNode() {
        return node;
    }

    void add(KeyStoreConfig ks) {
        keyStores.put(ks.getName(), ks);
    }

    public String[] listKeyStoreConfigNames() {
        return keyStores.keySet().toArray(new String[0]);
    }

    public KeyStoreConfig getKeyStoreConfig(String name) {
        return keyStores.get(name);
    }
}
