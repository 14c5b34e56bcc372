package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.io.comm.CommException;
import com.wm.io.comm.IMessage;

import java.util.Properties;

/**
 * A message between a client and a server: a command with its data, the id that a reply carries
 * back (correlation), its type and properties, and the error that a failed exchange gives. On the
 * wire it is one IData ($uuid, $cmd, $replyTo, $type, $props, $data, $error).
 */
public class WmMessage implements IMessage {

    private String uuid;
    private String cmd;
    private String replyTo;
    private IData data;
    private int type;
    private Properties props;
    private CommException error;

    public static WmMessage createMessage(String uuid, String cmd, String replyTo, IData data, int type, Properties props) {
        WmMessage m = new WmMessage();
        m.uuid = uuid;
        m.cmd = cmd;
        m.replyTo = replyTo;
        m.data = data;
        m.type = type;
        m.props = props;
        return m;
    }

    /** The message that the IData holds (the form getIData gives). */
    public static WmMessage createMessage(IData wire) {
        IDataCursor c = wire.getCursor();
        WmMessage m = new WmMessage();
        m.uuid = (String) value(c, "$uuid");
        m.cmd = (String) value(c, "$cmd");
        m.replyTo = (String) value(c, "$replyTo");
        Object t = value(c, "$type");
        m.type = t instanceof Number ? ((Number) t).intValue() : t == null ? 0 : Integer.parseInt(t.toString());
        IData p = (IData) value(c, "$props");
        if (p != null) {
            m.props = new Properties();
            IDataCursor pc = p.getCursor();
            while (pc.next()) {
                m.props.put(pc.getKey(), pc.getValue());
            }
            pc.destroy();
        }
        m.data = (IData) value(c, "$data");
        Object err = value(c, "$error");
        if (err != null) {
            m.error = new CommException(new Exception(err.toString()));
        }
        c.destroy();
        return m;
    }

    /** A reply to msg: it carries msg's id back. */
    public static WmMessage createCorelatedMessage(WmMessage msg, IData data) {
        return createMessage(null, msg == null ? null : msg.cmd, msg == null ? null : msg.uuid, data,
                msg == null ? 0 : msg.type, null);
    }

    /** Throws the error that the message carries, if any. */
    public static void checkForError(WmMessage msg) throws CommException {
        if (msg != null && msg.error != null) {
            throw msg.error;
        }
    }

    public void setError(CommException error) {
        this.error = error;
    }

    public IData getIData() {
        IData wire = IDataFactory.create();
        IDataCursor c = wire.getCursor();
        put(c, "$uuid", uuid);
        put(c, "$cmd", cmd);
        put(c, "$replyTo", replyTo);
        c.insertAfter("$type", Integer.valueOf(type));
        if (props != null) {
            IData p = IDataFactory.create();
            IDataCursor pc = p.getCursor();
            for (String k : props.stringPropertyNames()) {
                pc.insertAfter(k, props.getProperty(k));
            }
            pc.destroy();
            c.insertAfter("$props", p);
        }
        put(c, "$data", data);
        put(c, "$error", error == null ? null : error.getMessage());
        c.destroy();
        return wire;
    }

    @Override
    public String toString() {
        return "WmMessage[" + cmd + ", " + uuid + (replyTo == null ? "" : " re " + replyTo) + (error == null ? "" : ", " + error.getMessage()) + "]";
    }

    private static Object value(IDataCursor c, String key) {
        return c.first(key) ? c.getValue() : null;
    }

    private static void put(IDataCursor c, String key, Object value) {
        if (value != null) {
            c.insertAfter(key, value);
        }
    }
}
