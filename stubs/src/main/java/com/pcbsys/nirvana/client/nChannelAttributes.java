/*
 * Stand-in for the messaging client's channel description (com.pcbsys.nirvana.client, served by
 * no registry): the name of the queue to find on the realm.
 */
package com.pcbsys.nirvana.client;

public class nChannelAttributes {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
