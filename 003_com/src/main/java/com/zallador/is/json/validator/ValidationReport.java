package com.zallador.is.json.validator;

import java.util.ArrayList;
import java.util.List;

/** The violations found in a document, in the order found; none for a valid document. */
public class ValidationReport {

    private final List<ValidationMessage> messages = new ArrayList<>();

    public void addValidationMessage(ValidationMessage message) {
        messages.add(message);
    }

    public List<ValidationMessage> getValidationMessages() {
        return messages;
    }

    public boolean isValid() {
        return messages.isEmpty();
    }
}
