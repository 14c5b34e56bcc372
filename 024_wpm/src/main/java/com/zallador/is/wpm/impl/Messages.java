package com.zallador.is.wpm.impl;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.MessageType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of IMessage for wPM. Is capable to operate natively in
 * messages.type=List format.
 *
 */
public class Messages
        implements IMessage, Serializable {

	static final long serialVersionUID = 1L;

	private MessageType type;

    private List<String> textList;

    // --------------------------------------------------------------------------
    // Constructors
    /**
     * Constructor which sets the message type.
     *
     * @param type
     */
    public Messages(MessageType type) {
        // Only the constructor enforces a non-null type; setType accepts null.
        if (type == null) {
            throw new IllegalArgumentException("type' is required");
        }
        this.type = type;
        this.textList = new ArrayList<String>();
    }

    /**
     * Constructor which sets both type and an embedded message.
     *
     * @param type
     * @param message
     */
    public Messages(MessageType type, String message) {
        this(type);
        // Unlike addText, this adds the message even when it is null, so the list can hold a null
        // entry.
        this.textList.add(message);
    }

    /**
     * Standard getter implementation for the internal List.
     *
     * @return the message contents
     */
    @Override
    public List<String> getText() {
        // Constructors and setText never leave textList null. This guard only matters if the field
        // arrives null some other way.
        if (this.textList == null) {
            this.textList = new ArrayList<String>();
        }
        // Read-only view of the live list, so texts added later through addText appear in a list
        // returned earlier.
        return Collections.unmodifiableList(this.textList);
    }

    /**
     * Adds a message to the end of the array.
     *
     * @param text
     */
    public void addText(String text) {
        // Null texts are dropped silently.
        if (text != null) {
            this.textList.add(text);
        }
    }

    /**
     * Sets the text from an existing String List.
     *
     * @param text
     */
    public void setText(List<String> text) {
        if (text == null) {
            this.textList = new ArrayList<String>();
        }
        else {
            // Copies the given list, so later changes to the caller's list do not reach this
            // message.
            this.textList = new ArrayList<String>(text);
        }
    }

    /**
     * Gets the type of message.
     *
     * @return the message type
     */
    @Override
    public MessageType getType() {
        return this.type;
    }

    /**
     * Sets the message type.
     *
     * @param type
     */
    public void setType(MessageType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        if (this.textList == null) {
            // Falls back to Object's identity string only when textList is null.
            return super.toString();
        }
        else {
            // Prints the type, a space, then the list. Two texts a and b give "<type> [a, b]".
            return this.type + " " + this.textList;
        }
    }

}
