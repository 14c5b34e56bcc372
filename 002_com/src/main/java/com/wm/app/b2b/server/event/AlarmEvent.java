/*
 * Holds one alarm as four values set once in the constructor and read through getters; toString
 * joins them into one line.
 */
package com.wm.app.b2b.server.event;

import java.util.Date;

/** A security alarm: when, on which resource, in which session, and what happened. */
public class AlarmEvent {

    private final Date time;
    private final String resource;
    private final String sessionId;
    private final String message;

    /**
     * Each value is stored as given, with no null check; a null value prints as "null" in
     * toString.
     */
    public AlarmEvent(Date time, String resource, String sessionId, String message) {
        this.time = time;
        this.resource = resource;
        this.sessionId = sessionId;
        this.message = message;
    }

    public Date getTime() {
        return time;
    }

    public String getResource() {
        return resource;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * For example, resource "svc", session "s1" and message "bad login" give "<time> svc session
     * s1: bad login", with the time in Date's own toString form.
     */
    public String toString() {
        return time + " " + resource + " session " + sessionId + ": " + message;
    }
}
