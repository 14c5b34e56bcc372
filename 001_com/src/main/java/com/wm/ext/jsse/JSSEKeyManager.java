package com.wm.ext.jsse;

import com.wm.util.Strings;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

public final class JSSEKeyManager extends X509ExtendedKeyManager {

	private KeyStore keystore;
	private String serverKeyAlias;
	private String clientKeyAlias;
	private char[] keyPassword;
	private ConcurrentHashMap<String,PrivateKey> keys;
	private ConcurrentHashMap<String,X509Certificate[]> certChains;	

	/**
	 * Initialize the keystore based KeyManager implementation
	 */
	public JSSEKeyManager(KeyStore keystore, char[] keyPassword, String serverKeyAlias, String clientKeyAlias) {
		
		this.keystore = keystore;
		this.serverKeyAlias = serverKeyAlias;
		this.clientKeyAlias = clientKeyAlias;
		this.keyPassword = keyPassword;
		keys = new ConcurrentHashMap<String,PrivateKey>();
		certChains = new ConcurrentHashMap<String,X509Certificate[]>();
	}
	
	/*
	 * @see javax.net.ssl.X509KeyManager#chooseClientAlias(String[],Principal[],Socket)
	 */
	public String chooseClientAlias(String keyType[], Principal[] issuers, Socket socket) {	
		
		/* 
		 * The keyType and socket parameters are currently ignored. 
		 * The client specifies acceptable authorities. 
		 * If the Issuer DN of the configured keypair does not match 
		 * one of the specified authorities then send NULL and do not 
		 * install the client certificate.
		 */
		
		/*
		 * watt.security.ssl.client.ignoreEmptyAuthoritiesList 
		 * Some SSL support implementations (e.g. Microsoft .NET) will not send the list 
		 * of acceptable CAs when requesting client authentication. This means that in 
		 * Integration Server a SSLHandshakeException "No server certificate chain found!" 
		 * might occur. When this option is set to true, the Integration Server sends the 
		 * server certificate under the following circumstances:
		 * The Integration Server is in SSL client mode.
		 * Client authentication is required.
		 * A client certificate is present.
		 * The client does not provide a list of acceptable CAs.
		 * When used, hostname verification (watt.net.ssl.client.hostnameverification) 
		 * should be switched off.
		 */
		boolean ignoreEmptyAuthList = Boolean.getBoolean("watt.security.ssl.client.ignoreEmptyAuthoritiesList");
		if (ignoreEmptyAuthList && (issuers == null || issuers.length == 0) )
			return clientKeyAlias;

		
		if (Strings.isEmpty(clientKeyAlias))			
			return null;
		
					
		if (isIssuersInClientChain(issuers)) {
			return clientKeyAlias;
		}	
		return null;

	}
	
	/**
	 * Check if ANY of the issuers list passed in the SSL message is in 
	 * the chain of certificates configured for the client	 
	 * @return true if an issuer matches a certificate issuer in the client chain
	 */
	private boolean isIssuersInClientChain(Principal[] issuers) {
		
		X509Certificate[] certChain = getCertificateChain(clientKeyAlias);
		if (certChain != null && issuers != null) {
			for (Principal ca:issuers) {
				for (int i = 0; i< certChain.length; i++) {
					if (certChain[i].getIssuerX500Principal().getName().equals(ca.getName())) {
						return true;
					}
				}			
			}
		}
		return false;
	}
	
	/*
	 * @see javax.net.ssl.X509KeyManager#chooseServerAlias(String, Principal[], Socket)
	 */
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		
		/* 
		 * The key type and socket parameters are currently ignored and we always 
		 * return the one alias configured for the server.
		 */
		if (Strings.isEmpty(serverKeyAlias))			
			return null;

		return serverKeyAlias;
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getCertificateChain(String)
	 */
	public X509Certificate[] getCertificateChain(String alias) {
		
		if (keystore == null) {
			return null;
		}
		if (certChains != null && alias != null && certChains.containsKey(alias)) {
			return certChains.get(alias);
		}
		try {
	        Certificate[] certs = keystore.getCertificateChain(alias);
	        if (certs == null || certs.length == 0) {
	        	return null;
	        }
	                        
	        X509Certificate[] x509certs  = new X509Certificate[certs.length];
	        for (int i = 0; i < certs.length; i++) {
	        	x509certs[i] = (X509Certificate) certs[i];
	        }
	        if(alias != null && x509certs != null) {
	        	certChains.put(alias, x509certs);
	        }
	        return x509certs;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getClientAliases(String, Principal[])
	 */
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return new String[] { clientKeyAlias };
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getServerAliases(String, Principal[])
	 */
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return new String[] { serverKeyAlias };
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getPrivateKey(String)
	 */
	public PrivateKey getPrivateKey(String alias) {
		
		if (keystore == null) {
			return null;
		}
		if (keys != null && alias != null && keys.containsKey(alias)) {
			return keys.get(alias);
		}
		try {
            PrivateKey key = (PrivateKey)keystore.getKey(alias, keyPassword);
            if(alias != null && key != null) {
            	keys.put(alias, key);
            }
            return key;                       
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        return null; 
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#chooseEngineClientAlias(String[],Principal[],SSLEngine)
	 */
	public String chooseEngineClientAlias(String[] keyType, Principal[] issuers,
			SSLEngine engine) {	
		
		/* 
		 * The keyType and engine parameters are currently ignored. 
		 * The client specifies acceptable authorities. 
		 * If the Issuer DN of the configured keypair does not match 
		 * one of the specified authorities then send NULL and do not 
		 * install the client certificate.
		 */
		
		/*
		 * watt.security.ssl.client.ignoreEmptyAuthoritiesList 
		 * Some SSL support implementations (e.g. Microsoft .NET) will not send the list 
		 * of acceptable CAs when requesting client authentication. This means that in 
		 * Integration Server a SSLHandshakeException "No server certificate chain found!" 
		 * might occur. When this option is set to true, the Integration Server sends the 
		 * server certificate under the following circumstances:
		 * The Integration Server is in SSL client mode.
		 * Client authentication is required.
		 * A client certificate is present.
		 * The client does not provide a list of acceptable CAs.
		 * When used, hostname verification (watt.net.ssl.client.hostnameverification) 
		 * should be switched off.
		 */
		boolean ignoreEmptyAuthList = Boolean.getBoolean("watt.security.ssl.client.ignoreEmptyAuthoritiesList");
		if (ignoreEmptyAuthList && (issuers == null || issuers.length == 0) )
			return clientKeyAlias;

		
		if (Strings.isEmpty(clientKeyAlias))			
			return null;
		
					
		if (isIssuersInClientChain(issuers)) {
			return clientKeyAlias;
		}	
		return null;

	}	

    /*
	 * @see javax.net.ssl.X509KeyManager#chooseEngineServerAlias(String, Principal[], SSLEngine)
	 */
	public String chooseEngineServerAlias(String keyType, Principal[] issuers,
			SSLEngine engine) {
		
		/* 
		 * The key type and engine parameters are currently ignored and we always 
		 * return the one alias configured for the server.
		 */
		if (Strings.isEmpty(serverKeyAlias))			
			return null;

		return serverKeyAlias;
	}	 

}
