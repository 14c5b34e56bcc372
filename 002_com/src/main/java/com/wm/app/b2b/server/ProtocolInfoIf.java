package com.wm.app.b2b.server;

/** What a service can learn of the protocol that carried its request. */
public interface ProtocolInfoIf {

    /** The protocol, such as "http" or "https". */
    String getProtocol();

    /** A property of the request, such as "transport" or "Req_Header"; null when unknown. */
    Object getProtocolProperty(String key);

    void setProtocolProperty(String key, Object value);
}
