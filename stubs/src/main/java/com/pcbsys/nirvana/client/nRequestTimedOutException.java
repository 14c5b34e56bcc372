/*
 * Stand-in for the messaging client's exception for a realm request that got no answer in time
 * (com.pcbsys.nirvana.client, served by no registry).
 */
package com.pcbsys.nirvana.client;

public class nRequestTimedOutException extends nBaseClientException {

    public nRequestTimedOutException(String message) {
        super(message);
    }
}
