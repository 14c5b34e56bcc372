/*
 * Stand-in for the messaging client's listener for errors that happen outside a call
 * (com.pcbsys.nirvana.client, served by no registry), such as a session that gives up
 * reconnecting.
 */
package com.pcbsys.nirvana.client;

public interface nAsyncExceptionListener {

    void handleException(nBaseClientException ex);
}
