package com.wm.app.b2b.server.dispatcher.wmmessaging;

/** A messaging connection alias of the server, of one of the messaging providers. */
public class ConnectionAlias {

    /** The messaging provider of an alias, named as the messaging services report it. */
    public enum TYPE {
        BROKER, UM;

        /** The type of a name, regardless of case; null when none has it. */
        public static TYPE value(String name) {
            for (TYPE t : values()) {
                if (t.name().equalsIgnoreCase(name))
                    return t;
            }
            return null;
        }
    }
}
