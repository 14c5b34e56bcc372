package com.zallador.is.wpm.api;

import java.util.List;

/**
 * A typed message with one or more lines of text.
 */
public interface IMessage {

    /**
     * @return the message type
     */
    MessageType getType();

    /**
     * @return the lines of text
     */
    List<String> getText();
}
