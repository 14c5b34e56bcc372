// Stand-in for the deployer's report message (com.webmethods.deployer.common.acdl), which no
// registry serves: one line of a deployer plug-in's report, with its type.
package com.webmethods.deployer.common.acdl;

public class AcdlReportMessage {

    public enum MessageType { INFO, WARNING, ERROR }

    private final MessageType type;
    private final String message;

    public AcdlReportMessage(MessageType type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}
