/*
 * Stand-in for the messaging client's event callback (com.pcbsys.nirvana.client, served by no
 * registry): a reader hands each delivered event to go.
 */
package com.pcbsys.nirvana.client;

public interface nEventListener {

    void go(nConsumeEvent event);
}
