/*
 * Stand-in for the messaging client's base exception (com.pcbsys.nirvana.client, the maker's
 * messaging client, served by no registry). It carries a message and a numeric ID.
 */
package com.pcbsys.nirvana.client;

public class nBaseClientException extends Exception {

    private final int id;

    public nBaseClientException(String message) {
        this(message, 0);
    }

    public nBaseClientException(String message, int id) {
        super(message);
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
