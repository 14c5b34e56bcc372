/*
 * Stand-in for the messaging client's event (com.pcbsys.nirvana.client, served by no registry):
 * properties and data. The realm stamps a published copy with its ID, time and publishing user.
 * An event with a subscriber name goes only to readers of that user; one with a TTL is dropped
 * when it has waited longer than that on its queue.
 */
package com.pcbsys.nirvana.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class nConsumeEvent {

    private final nEventProperties properties;
    private final byte[] data;
    private long eventID = -1;
    private long timestamp;
    private String publishUser;
    private byte[] subscriberName;
    private long ttl;

    public nConsumeEvent(nEventProperties properties, byte[] data) {
        this.properties = properties == null ? new nEventProperties() : properties;
        this.data = data == null ? new byte[0] : data;
    }

    public nEventProperties getProperties() {
        return properties;
    }

    public byte[] getEventData() {
        return data;
    }

    public long getEventID() {
        return eventID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPublishUser() {
        return publishUser;
    }

    public void setSubscriberName(byte[] subscriberName) {
        this.subscriberName = subscriberName;
    }

    public void setTTL(long ttl) {
        this.ttl = ttl;
    }

    nConsumeEvent published(long id, String user) {
        nConsumeEvent copy = new nConsumeEvent(properties.copy(), data.clone());
        copy.eventID = id;
        copy.timestamp = System.currentTimeMillis();
        copy.publishUser = user;
        copy.subscriberName = subscriberName;
        copy.ttl = ttl;
        return copy;
    }

    boolean isExpired(long now) {
        return ttl > 0 && now - timestamp > ttl;
    }

    boolean isFor(String user) {
        return subscriberName == null || new String(subscriberName).equals(user);
    }

    /** On the realm's wire: properties, data, ID, time, publishing user, subscriber name, TTL. */
    void write(DataOutputStream out) throws IOException {
        properties.write(out);
        writeBytes(out, data);
        out.writeLong(eventID);
        out.writeLong(timestamp);
        writeBytes(out, publishUser == null ? null : publishUser.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        writeBytes(out, subscriberName);
        out.writeLong(ttl);
    }

    static nConsumeEvent read(DataInputStream in) throws IOException {
        nConsumeEvent event = new nConsumeEvent(nEventProperties.read(in), readBytes(in));
        event.eventID = in.readLong();
        event.timestamp = in.readLong();
        byte[] user = readBytes(in);
        event.publishUser = user == null ? null : new String(user, java.nio.charset.StandardCharsets.UTF_8);
        event.subscriberName = readBytes(in);
        event.ttl = in.readLong();
        return event;
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            out.write(bytes);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
