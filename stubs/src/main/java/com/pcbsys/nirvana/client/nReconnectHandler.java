/*
 * Stand-in for the messaging client's reconnect callback (com.pcbsys.nirvana.client, served by no
 * registry). A session calls disconnected when its realm goes away, then tryAgain before each
 * reconnect attempt (false gives up and closes the session), and reconnected once it is back.
 */
package com.pcbsys.nirvana.client;

public interface nReconnectHandler {

    void disconnected(nSession session);

    void reconnected(nSession session);

    boolean tryAgain(nSession session);
}
