package com.zallador.is.log;

import java.util.ArrayList;
import java.util.List;

/** The messages of a resource bundle, in the order they were added. */
public class MessageList {

    private final List<Message> messages = new ArrayList<>();

    public synchronized Message addMessage(String id, String format) {
        Message m = new Message(id, format);
        messages.add(m);
        return m;
    }

    /** The contents of a ListResourceBundle: each message's id with its pattern. */
    public synchronized Object[][] toMessageContents() {
        Object[][] contents = new Object[messages.size()][];
        for (int i = 0; i < contents.length; i++)
            contents[i] = new Object[] { messages.get(i).getId(), messages.get(i).getFormat() };
        return contents;
    }
}
