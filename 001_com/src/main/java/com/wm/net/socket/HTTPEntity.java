/*
 * Holds a body as a byte array plus a repeatable flag. The setters replace either value, and reset
 * clears both, leaving a null body and a false flag so the object can be reused.
 */
package com.wm.net.socket;

import java.io.Serializable;

public class HTTPEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private byte[] body;
    private boolean isRepetable;

    public HTTPEntity(byte[] body, boolean isRepetable)
    {
        this.body = body;
        this.isRepetable = isRepetable;
    }

    public byte[] getBody()
    {
        return body;
    }

    public void setBody(byte[] body)
    {
        this.body = body;
    }

    public boolean isRepetable()
    {
        return isRepetable;
    }

    public void setRepetable(boolean isRepetable)
    {
        this.isRepetable = isRepetable;
    }

    public void reset()
    {
        body = null;
        isRepetable = false;
    }
}
