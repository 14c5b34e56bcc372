// Stand-in for the keystore configuration API of the maker's security library (com.webmethods.sc): one keystore
// element of a security configuration (its name, type, provider and location attributes).
package com.webmethods.sc.security.keystoreaccessor.api.config;

import org.w3c.dom.Element;

public final class KeyStoreConfig {
    private final Element element;

    KeyStoreConfig(Element element) {
        this.element = element;
    }

    public String getName() {
        return element.getAttribute("name");
    }

    public String getType() {
        return element.getAttribute("type");
    }

    public String getKeyStoreProviderName() {
        return element.getAttribute("provider");
    }

    public void setKeyStoreProviderName(String provider) {
        element.setAttribute("provider", provider);
    }
}
