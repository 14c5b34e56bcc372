package com.zallador.is.core.utils;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.eclipse.equinox.security.storage.ISecurePreferences;

/**
 * 
 * A class to secure a username and password. The class provides an automatically
 * generated secret key to encrypt the given password. The username
 * is used to salt the encryption. The password is stored in an instance of SealedObject.
 * 
 */
public class SecureCredentials {

	/** The algorithm to be used for the secret key. */
	private static final String SECRETKEY_ALGORITHM;

	/** The SecretKey used for encrypting passwords. */
	private static final SecretKey SECRET_KEY;
	
	private String username;
	private SealedObject sealedObject;
	
	static {
		/* Read the resource with name 'encryptionkey'. Its contents provide the algorithm to
		 * use for encrypting the passwords.
		 */
		byte[] targetArray = new byte[0];
		try (InputStream inputStream = SecureCredentials.class.getResourceAsStream("encryptionkey")) {
			if (inputStream != null) {
				targetArray = new byte[inputStream.available()];
				inputStream.read(targetArray);
			}
		} catch (IOException ex) {
			throw new Error("Failed to read encryptionkey file.");
		}	
		
		SECRETKEY_ALGORITHM = new String(targetArray);
		
		/* Now set up the secret key for our system. Generate a random key so that unauthorised
		 * entities do not know our encryption key.
		 */
		SecretKeyFactory secretKeyFactory;
		// Any failure in this block throws Error, so the class fails to initialise and cannot be
		// used in this runtime.
		try {
			secretKeyFactory = SecretKeyFactory.getInstance(SECRETKEY_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new Error("Failed to create SecretKeyFactory for algorithm '" + SECRETKEY_ALGORITHM + "'.", e);
		}
		
		/* Generate and store a new random SecretKey from a passphrase of up to 20 characters. */
		char[] keyPassPhrase = getRandomString(20);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(keyPassPhrase);

		try {
			SECRET_KEY = secretKeyFactory.generateSecret(pbeKeySpec);
		} catch (InvalidKeySpecException e) {
			throw new Error("Failed to create SecretKey for PBEKeySpec '" + pbeKeySpec + "'. ", e);
		}		
	}
	
	/**
	 * Create a secure object.
	 */
	public SecureCredentials(String userName, byte[] password) {
		this.username = userName;
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
			sealedObject = new SealedObject(password, cipher);
		} catch (IllegalBlockSizeException | IOException e) {
			throw new Error("Failed to create SealedObject.");
		} finally {
			// The caller's array is zeroed even when sealing fails, so it cannot be reused
			// afterwards.
			if (password != null) {
				Arrays.fill(password, (byte)0);
			}
		}
	}
		
	private Cipher getCipher(final int mode) {
		/* We have our newly generated SecretKey. Set up an appropriate Cipher instance. */
		Cipher cipher;
		try {
			cipher = Cipher.getInstance(SECRETKEY_ALGORITHM);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			throw new Error("Failed to create Cipher for algorithm '" + SECRETKEY_ALGORITHM + "'. ", e);
		}

		/* Construct the PBE parameters. Create salt data based on username. */
		byte[] salt = getSalt(username);
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);
	
		/* Initialize for desired encryption mode. */
		try {
			cipher.init(mode, SECRET_KEY, pbeParamSpec);
		} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
			throw new Error("Failed to init Cipher for SecretKey '" + SECRET_KEY + "'. ", e);
		}			
		return cipher;
	}
	
	private byte[] getSalt(String username) {
		// The salt is always 8 bytes. An 8-byte name is used as is, shorter names are padded with
		// zero bytes and longer ones are cut, e.g. "bob" becomes b o b 0 0 0 0 0.
		byte[] usernameBytes = username.getBytes();
		
		if (usernameBytes.length == 8)
			return usernameBytes;
		
		byte[] salt = new byte[8];
		System.arraycopy(usernameBytes, 0, salt, 0, Math.min(usernameBytes.length, salt.length));
		return salt;
	}
	
	/** Creates a random alphanumeric string of at most count characters.
	 * 
	 * @param count maximum number of characters
	 * @return random string.
	 */
	private static char[] getRandomString(int count) {
		SecureRandom random = new SecureRandom();
		byte[] array = new byte[256];
	    random.nextBytes(array);  
	    String randomString = new String(array, StandardCharsets.UTF_8);
	    // keep only the alphanumeric characters
	    StringBuilder builder = new StringBuilder();
	    for (int k = 0; k < randomString.length(); k++) {
	        char chr = randomString.charAt(k);
	        // Only ASCII letters and digits from the decoded random bytes are kept, and at most
	        // count of them. The result may be shorter than count.
	        if (((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z') || (chr >= '0' && chr <= '9')) && count > 0) {
	        	builder.append(chr);
	        	count--;
	        }
	    }
	    return builder.toString().toCharArray();
	}
		
	/** Decrypts the secure password and forms the basic auth header string.
	 * 
	 * @return the tag followed by the Base64 encoded credentials, or the user name on failure.
	 */
	public String getBasicAuth(String userName, String tag) {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		try {
			byte[] bt = (byte[])sealedObject.getObject(cipher);
			// The userName argument is used, not the stored username. Example: tag "Basic ", user
			// "u" and password "p" give "Basic dTpw".
			String userpass = userName + ":" + new String(bt);
			String basicAuth = tag + new String(Base64.encode(userpass.getBytes()));
			return basicAuth;
		}
		catch(Exception e){
			LogHelper.logError(e.getLocalizedMessage(), e);
		}
		return userName;
	}
	
	public void setKey(IData data, String key) {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		try {
			byte[] bt = (byte[])sealedObject.getObject(cipher);
			IDataCursor cursor = data.getCursor();
			IDataUtil.put(cursor, key, new String(bt));
			cursor.destroy();
		}
		catch (Exception e) {
			LogHelper.logError(e.getLocalizedMessage(), e);
			// On failure the key is still written, with "", so it is always present afterwards.
			IDataCursor cursor = data.getCursor();
			IDataUtil.put(cursor, key, "");
			cursor.destroy();
		}
	}
	
	/** Decrypts the password and sets it in secure storage, encrypted, without storing it in an IData or as a plain string.
	 * 
	 * @param node of the secure storage
	 * @param key under which the password is to be set
	 */
	public void setSecureCredentials(ISecurePreferences node, String key) {		
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		try {
			byte[] bt = (byte[])sealedObject.getObject(cipher);
			// The last argument asks secure storage to encrypt the value. On failure nothing is
			// written.
			node.putByteArray(key, bt, true);
		}
		catch(Exception e){
			LogHelper.logError(e.getLocalizedMessage(), e);
		}		
	}
	
	/** Decrypts the password and compares with the input byte array. Useful for validation.
	 * 
	 * @param value to be compared with the secret password.
	 * @return {@code true} if same.
	 */
	public boolean isSame(byte[] value) {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		try {
			byte[] bt = (byte[])sealedObject.getObject(cipher);
			// Returns false both on a mismatch and when decryption fails.
			return Arrays.equals(bt, value);
		}
		catch (Exception e) {
			LogHelper.logError(e.getLocalizedMessage(), e);
		}
		return false;
	}
	
	/** Sets the password from the given byte-array. The input array is cleared afterwards.
	 * 
	 * @param password the new password to be set.
	 */
	public void setPassword(byte[] password) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
			sealedObject = new SealedObject(password, cipher);
		} catch (IllegalBlockSizeException | IOException e) {
			throw new Error("Failed to create SealedObject.");
		} finally {
			if (password != null) {
				Arrays.fill(password, (byte)0);
			}
		}
	}
	
	/** Returns the secure username.
	 * 
	 * @return username.
	 */
	public String username() {
		return username;
	}
	
	/**Decrypts the secure password and returns an array of bytes corresponding to it. Its up to the caller to zap the returned array,
	 * during decoding of the bytes into text.
	 * 
	 * @return array of bytes.
	 */
	public byte[] password() {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		try {
			return (byte[])sealedObject.getObject(cipher);
		} catch (Exception e) {
			LogHelper.logError(e.getLocalizedMessage(), e);
		}
		// Never null: a failed decryption yields an empty array.
		return new byte[]{};
	}
}
