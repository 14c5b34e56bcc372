/*
 * Stand-in for the messaging client's session factory (com.pcbsys.nirvana.client, served by no
 * registry). A session without a user publishes as the JVM's user. The stand-in realm takes any
 * credentials.
 */
package com.pcbsys.nirvana.client;

public final class nSessionFactory {

    private nSessionFactory() {
    }

    public static nSession create(nSessionAttributes attributes, nReconnectHandler handler) {
        return create(attributes, handler, null, null);
    }

    public static nSession create(nSessionAttributes attributes, nReconnectHandler handler, String user, String password) {
        return new nSession(attributes, handler, user == null ? System.getProperty("user.name") : user);
    }

    public static void close(nSession session) {
        session.close();
    }
}
