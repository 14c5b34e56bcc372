package com.wm.msg;

/**
 * One message type of a trigger condition with the filter text that a message of that type must
 * pass.
 */
public class MessageTypeFilterPair {

    private final String messageType;
    private final String filter;

    public MessageTypeFilterPair(String messageType, String filter) {
        this.messageType = messageType;
        this.filter = filter;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getFilter() {
        return filter;
    }
}
