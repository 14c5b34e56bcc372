/*
 * Holds a scope's name, description and the resources it covers. Both resource arrays are copied
 * on the way in and on the way out, so callers never share them with the scope.
 */
package com.zallador.is.oauth.config;

import java.io.Serializable;

/**
 * A scope: its name and the resources it grants, as folder or service names ("values") and as
 * URL templates of REST resources.
 */
public class Scope implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private String description;
    private String[] values;
    private String[] urlTemplates;
    /**
     * Transient, so it is not serialized and a deserialized scope reads false.
     */
    private transient boolean update;

    public Scope(String name, String description, String[] values, String[] urlTemplates) {
        this.name = name;
        this.description = description;
        // A null array becomes an empty one, so getValues and getUrlTemplates never return null.
        this.values = values == null ? new String[0] : values.clone();
        this.urlTemplates = urlTemplates == null ? new String[0] : urlTemplates.clone();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getValues() {
        return values.clone();
    }

    public String[] getUrlTemplates() {
        return urlTemplates.clone();
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return update;
    }
}
