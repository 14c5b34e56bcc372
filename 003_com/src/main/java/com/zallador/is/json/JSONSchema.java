package com.zallador.is.json;

/** A JSON schema, as its text. */
public class JSONSchema {

    private final String schema;

    public JSONSchema(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }
}
