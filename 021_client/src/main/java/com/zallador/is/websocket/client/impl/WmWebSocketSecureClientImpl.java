/*
 * Builds a TLS-capable client whose certificate trust comes from a named trust store through
 * SSLTrustManager. The trust-all decision is taken from the chain verifier's default.
 */
package com.zallador.is.websocket.client.impl;

import com.wm.security.SSLTrustManager;
import com.wm.security.cert.wmChainVerifier;

import java.security.KeyStore;
import java.security.cert.CRL;
import java.util.Collection;

import javax.net.ssl.TrustManager;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class WmWebSocketSecureClientImpl extends WmWebSocketClientImpl
{
    
    public WmWebSocketSecureClientImpl(final String trustStoreAlias)
    {
        SslContextFactory sslContextFactory = new SslContextFactory.Client(){
           /**
             * Use our own trust manager for wM trust stores
             */
            @Override
            protected TrustManager[] getTrustManagers(KeyStore trustStore, Collection<? extends CRL> crls)
            {
                // Jetty's key store and CRL arguments are ignored; the alias alone selects the
                // trust material.
                return new TrustManager[]{ new SSLTrustManager(trustStoreAlias) };
            }
            
            public boolean isTrustAll()
            {
                // allow wM chain verifier to determine if to trust all certs
                return wmChainVerifier.getDefault().trustByDefault();
            }
        };
       
        // Replaces the plain client that the superclass constructor already created, so connects
        // use this TLS factory.
        client = new WebSocketClient(sslContextFactory);
    }    
}
