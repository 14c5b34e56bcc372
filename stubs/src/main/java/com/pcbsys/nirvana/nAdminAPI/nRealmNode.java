/*
 * Stand-in for the messaging admin API's realm node (com.pcbsys.nirvana.nAdminAPI, served by no
 * registry): an admin connection to a realm. It is authorised when the realm is reached.
 */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionFactory;

public class nRealmNode {

    private final nSession session;

    public nRealmNode(nSessionAttributes attributes) throws nBaseClientException {
        this(attributes, null, null);
    }

    public nRealmNode(nSessionAttributes attributes, String user, String password) throws nBaseClientException {
        session = nSessionFactory.create(attributes, null, user, password);
        session.init();
    }

    public boolean isAuthorised() {
        return session.isConnected();
    }

    public void waitForNameSpace() {
        // the stand-in realm's namespace is there as soon as the node is connected
    }

    public void close() {
        session.close();
    }
}
