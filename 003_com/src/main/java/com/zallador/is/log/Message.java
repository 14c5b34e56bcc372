package com.zallador.is.log;

import java.text.MessageFormat;

/** A log message: its id (e.g. "ISS.0138.0501") and its pattern, whose {0}, {1}... take the arguments by position. */
public class Message {

    private final String id;
    private final String format;

    public Message(String id, String format) {
        this.id = id;
        this.format = format;
    }

    public String getId() {
        return id;
    }

    public String getFormat() {
        return format;
    }

    /** The number after the last dot of the id, e.g. 501 for "ISS.0138.0501". */
    public int getNumber() {
        return Integer.parseInt(id.substring(id.lastIndexOf('.') + 1));
    }

    /** The pattern filled with the arguments. */
    public String format(Object... args) {
        return MessageFormat.format(format, args);
    }

    public String toString() {
        return id;
    }
}
