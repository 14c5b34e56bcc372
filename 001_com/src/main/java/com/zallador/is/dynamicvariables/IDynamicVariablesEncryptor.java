package com.zallador.is.dynamicvariables;

/**
 * Encryptor interface to get capabilities of encryption and decryption.
 * 
 *
 */
public interface IDynamicVariablesEncryptor {
	
	/**
	 * Returns the encrypted form of plainText; decryptData takes either such a value or a
	 * password-store handle.
	 */
	public  String encryptData(String plainText) throws Exception;
	
	/**
	 * update password in password store for a given alias
	 * 
	 * @param alias
	 * @param password
	 * @throws Exception
	 */
	public void updatePasswordInPassMan(String alias, String password) throws Exception;

	/**
	 * Create a unique ID (alias) for storing new password in PassMan
	 * 
	 * @param pkgName
	 * @param connName
	 * @return alias
	 */
	public String createNewHandle(String pkgName, String connName);

	/**
	 * check whether the value is encrypted
	 * 
	 * @param value
	 * @return true if encrypted else false
	 * @throws Exception
	 */
	public boolean isEncrypted(String value) throws Exception;
	
	/**
	 * Get Decrypted password from store or decrypt string
	 * 
	 * @param inputHandle
	 * @return decrypted(fetched) password
	 * @throws Exception
	 */	
	public String decryptData(String inputHandle) throws Exception;

}
