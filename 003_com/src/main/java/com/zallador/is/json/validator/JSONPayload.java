package com.zallador.is.json.validator;

/** A JSON document to validate, as its text. */
public class JSONPayload {

    private final String json;

    public JSONPayload(String json) {
        this.json = json;
    }

    public String getJSONString() {
        return json;
    }
}
