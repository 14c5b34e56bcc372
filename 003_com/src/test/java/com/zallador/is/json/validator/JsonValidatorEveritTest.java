/*
 * Builds a validator from a JSON schema and checks three things: a conforming payload passes, a
 * failing payload reports coded messages, and malformed payloads or schemas raise
 * ServiceException.
 */
package com.zallador.is.json.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.ServiceException;
import com.zallador.is.json.JSONSchema;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** JSON documents checked against a schema: the violations by keyword, and the errors of bad input. */
class JsonValidatorEveritTest {

    @Test
    void reportsViolationsByKeyword() throws Exception {
        JSONValidator v = new JsonValidatorEverit(new JSONSchema(
            "{\"type\":\"object\",\"required\":[\"id\"],\"properties\":{\"id\":{\"type\":\"string\"},\"qty\":{\"minimum\":1}}}"));
        assertTrue(v.validate(new JSONPayload("{\"id\":\"a\",\"qty\":2}")).isValid());
        ValidationReport r = v.validate(new JSONPayload("{\"qty\":0}"));
        // {"qty":0} breaks two rules: it lacks the required id, and qty is below the minimum of 1.
        // The result is three messages, an OTHER entry followed by REQUIRED and then MINIMUM.
        assertEquals("[OTHER, REQUIRED, MINIMUM]", r.getValidationMessages().stream().map(ValidationMessage::getCode).collect(Collectors.toList()).toString());
        assertTrue(r.getValidationMessages().get(1).getMessage().startsWith("JSON validation failed: "), r.getValidationMessages().toString());

        // A truncated payload, a blank schema and a schema with the unknown type "nothing" all
        // raise instead of returning a report.
        assertThrows(ServiceException.class, () -> v.validate(new JSONPayload("{\"id\":")));
        assertThrows(ServiceException.class, () -> new JsonValidatorEverit(new JSONSchema(" ")));
        assertThrows(ServiceException.class, () -> new JsonValidatorEverit(new JSONSchema("{\"type\":\"nothing\"}")));
    }
}
