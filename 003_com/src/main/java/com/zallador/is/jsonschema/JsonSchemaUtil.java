package com.zallador.is.jsonschema;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON text read for the Everit json-schema library: parsed strictly (Jackson), a syntax error
 * coming out as an UncheckedIOException over the parser's JsonParseException, and handed on as
 * the org.json value (JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL) that the
 * library takes.
 */
public final class JsonSchemaUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    private JsonSchemaUtil() {
    }

    public static Object stringToNode(String json) {
        Object value;
        try {
            value = MAPPER.readValue(json, Object.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return toOrgJson(value);
    }

    private static Object toOrgJson(Object value) {
        if (value instanceof java.util.Map)
            return new JSONObject((java.util.Map<?, ?>) value);
        if (value instanceof java.util.List)
            return new JSONArray((java.util.List<?>) value);
        return value == null ? JSONObject.NULL : value;
    }
}
