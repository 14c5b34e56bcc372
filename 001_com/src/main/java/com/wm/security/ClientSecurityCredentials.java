package com.wm.security;

import iaik.security.ssl.KeyAndCert;

/**
 * Holds either keystore and truststore aliases or a KeyAndCert object. No constructor sets both,
 * and any field not given stays null.
 */
public class ClientSecurityCredentials {

	/**
	 * Alias of the keystore.
	 */
    protected String keyStoreAlias;
    
	/**
	 * Alias used to identify the key in the keystore obtained from {@link #keyStoreAlias}
	 */
    protected String keyAlias;
    
	/**
	 * Alias of the truststore.
	 */
 protected String trustStoreAlias;
    
	/**
	 * KeyAndCert object to extract certificate and private key.
	 */
 protected KeyAndCert keyAndCert;

 /**
	 * Create an empty client credentials object.
	 */
	public ClientSecurityCredentials() {
		
	}
	
	/**
	 * Create a client credentials object to store keystore/private key aliases
	 * 
	 * @param keyStoreAlias   Keystore alias
	 * @param keyAlias        Keystore private key alias
	 */
	public ClientSecurityCredentials(String keyStoreAlias, String keyAlias) {
		this.keyStoreAlias = keyStoreAlias;
		// The truststore alias stays null with this constructor.
		this.keyAlias = keyAlias;
	}
	
	
	/**
	 * Create a client credentials object to store keystore/private key/truststore aliases
	 * 
	 * @param keyStoreAlias   Keystore alias
	 * @param keyAlias        Keystore private key alias
	 * @param trustStoreAlias Truststore alias
	 */
	public ClientSecurityCredentials(String keyStoreAlias, String keyAlias, String trustStoreAlias) {
		this.keyStoreAlias = keyStoreAlias;
		this.keyAlias = keyAlias;
		this.trustStoreAlias = trustStoreAlias;
	}
	
	/**
	 * Create a client credentials object using specified KeyAndCert object
	 * 
	 * @param keyAndCert KeyAndCert object to extract certificate and private key
	 */
	public ClientSecurityCredentials(KeyAndCert keyAndCert) {
		// All three aliases stay null when built this way.
		this.keyAndCert = keyAndCert;
	}
	
	/**
	 * Set the keystore alias.
	 */
	public void setKeystoreAlias(String keyStoreAlias) {
		this.keyStoreAlias = keyStoreAlias;
	}
	
	/**
	 * Get the keystore alias.
	 */
	public String getKeystoreAlias() {
		return this.keyStoreAlias;
	}
	
	/**
	 * Set the key alias.
	 */
	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}
	
	/**
	 * Get the key alias.
	 */
	public String getKeyAlias() {
		return this.keyAlias;
	}
	
	/**
	 * Get the truststore alias.
	 */
	public String getTrustStoreAlias() {
		return this.trustStoreAlias;
	}

	/**
	 * Set the truststore alias.
	 */
	public void setTrustStoreAlias(String trustStoreAlias) {
		this.trustStoreAlias = trustStoreAlias;
	}

	/**
	 * Get the KeyAndCert object to extract certificate and private key.
	 */
	public KeyAndCert getKeyAndCert() {
		return keyAndCert;
	}

	/**
	 * Set the KeyAndCert object to extract certificate and private key.
	 */
	public void setKeyAndCert(KeyAndCert keyAndCert) {
		// The object is stored as given, and any alias fields are left as they were.
		this.keyAndCert = keyAndCert;
	}
	
}
