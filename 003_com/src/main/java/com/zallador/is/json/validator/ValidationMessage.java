package com.zallador.is.json.validator;

/** One violation: its code (by the keyword that failed), its text and where in the schema it is. */
public class ValidationMessage {

    private final String code;
    private final String message;
    private final String location;

    public ValidationMessage(String code, String message, String location) {
        this.code = code;
        this.message = message;
        this.location = location;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLocation() {
        return location;
    }

    public String toString() {
        return code + " " + location + ": " + message;
    }
}
