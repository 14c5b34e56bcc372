/*
 * Hashes and verifies passwords with salted, iterated SHA-256. getPasswordHash appends the bytes
 * "SAG" and a fresh 8-byte random salt to the encoded password and digests the result repeatedly.
 * It stores the digest, the salt and a five-digit iteration count as Base64 behind the
 * "{sha-256_v2}" prefix. checkPassword reads that layout back, recomputes the digest for a guess
 * with the stored salt and count, and compares the two. Strings with the older "{sha-256}" prefix
 * go to checkPassword_v1. The iteration count for new hashes is read once, from configuration,
 * when the class loads.
 */
package com.wm.security;

import com.wm.util.Base64;
import com.wm.util.JournalLogger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

public class PasswordUtil {

	public static final String ALGORITHM_SHA256 = "SHA-256";
	public static final String ALGORITHM_SHA384 = "SHA-384";
	public static final String ALGORITHM_SHA512 = "SHA-512";

	/**
	 * Prefixes that tag a stored hash's format; checkPassword picks the layout by prefix, and new
	 * hashes always get the current one.
	 */
	public static final String HASH_STR_256_v1 = "{sha-256}";
	public static final String HASH_STR_256_v2 = "{sha-256_v2}";
	public static final String HASH_STR_256_CURRENT = "{sha-256_v2}";

	public static final String ENCODING_UTF8 = "UTF8";

	// Added to the password before it is hashed.
	private static final byte[] SAG = "SAG".getBytes();

	// Number of times the digest is re-applied.
	private static int hashIterations = 1000; //Default value
	private static final String PROP_ITERATION = "watt.server.auth.password.hashIterations";

	// Length of the random salt added to the password before the sha hash runs.
	//
	// MAKE SURE THIS VALUE DOES NOT CHANGE !!!
	//
	private static final int SALT_LENGTH_EIGHT = 8;
	
	static {
		hashIterations = com.wm.util.Config.getPositiveIntProperty(hashIterations, PROP_ITERATION);
		// The cap keeps the count to at most five digits, the width that getPadedIterations writes
		// and checkPassword reads back.
		if (hashIterations > 10000) {
			JournalLogger.log(9999,
			12,
			1,
			"watt.server.auth.password.hashIterations cannot be more than 10000. Resetting to 10000");
			hashIterations = 10000;
		}
	}
	/**
	 * Method to check if a hash of a password is supported or not.
	 */
	public static boolean isPasswordSupported(String passString) {
		if (passString.startsWith(HASH_STR_256_CURRENT) || passString.startsWith(HASH_STR_256_v1)) {
			return true;
		}
		return false;
	}

	/**
	 * Method to get the secure random bytes that will be used as salt
	 */
	public static byte[] getSecureSalt(int numberOfBytes){
		// A new SecureRandom per call; numberOfBytes of 0 gives an empty array, and a negative
		// value throws NegativeArraySizeException.
		SecureRandom random = new SecureRandom();
		byte[] newSalt = new byte[numberOfBytes];
		random.nextBytes(newSalt);
		return newSalt;
	}

	/**
	 * Method to get the random bytes that will be used as salt.
	 */
	public static byte[] getSalt(int numberOfBytes){
		SecureRandom random = new SecureRandom();
		byte[] newSalt = new byte[numberOfBytes];
		random.nextBytes(newSalt);
		return newSalt;
	}

	/**
	 * Method to get the password hash.
	 */
	public static String getPasswordHash(String password, String encoding, String fipsProvider)
			throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException {
		// Null or empty passwords get no hash, and null is returned.
		if (password == null || password.equals("")) {
			return null;
		}
		if (encoding == null) encoding = ENCODING_UTF8;
		byte[] salt = getSecureSalt(SALT_LENGTH_EIGHT);
		
		byte[] output = getSaltedDigest(getBytes(password, encoding), salt, fipsProvider, hashIterations);
		byte[] padedIterations = getPadedIterations(hashIterations);
		// Stored layout is digest, then salt, then padded count: with SHA-256 and 1000 iterations
		// that is 32 + 8 + 5 = 45 bytes, ending in the ASCII bytes "01000".
		byte[] hashed = new byte[output.length + salt.length + padedIterations.length];
		System.arraycopy(output, 0, hashed, 0, output.length);
		System.arraycopy(salt, 0, hashed, output.length, salt.length);
		System.arraycopy(padedIterations, 0, hashed, (output.length+salt.length), padedIterations.length);
		return HASH_STR_256_CURRENT + new String(Base64.encode(hashed));
	}

	/** The current ({@value #HASH_STR_256_CURRENT}) hash of a password, without a FIPS provider. */
	public static String getPasswordHash_v2(String password, String encoding)
			throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException {
		return getPasswordHash(password, encoding, null);
	}

	/**
	 * check the guess value against the hashed password.
	 */
	public static boolean checkPassword(String guess, String hashedString, String encoding, String fipsProvider)
			throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException {
		byte[] newDigest, digest, pass;
		byte[] salt, base64pass;

		// Null hashes and unknown prefixes fail; only the v1 prefix is routed to the older layout.
		if (hashedString == null)  return false;
		if(!hashedString.startsWith(HASH_STR_256_v2) ) {
			if(hashedString.startsWith(HASH_STR_256_v1) )  {
				return checkPassword_v1(guess, hashedString, encoding, fipsProvider);
			}
			return false;
		}

		if (encoding == null) encoding = ENCODING_UTF8;
		// Strips the prefix; its characters are all ASCII, so its byte length equals its
		// 12-character length.
		String passString2 = hashedString.substring(HASH_STR_256_v2.getBytes().length);

		// Base64 decode the pass that was stored.
		base64pass = getBytes(passString2, encoding);
		pass = Base64.decode(base64pass);

		salt = new byte[SALT_LENGTH_EIGHT];
		byte[] padedIterations = new byte[5];
		// The digest is everything before the last 13 bytes, so a 45-byte record splits into 32
		// digest, 8 salt and 5 count bytes; a record shorter than 13 bytes throws
		// NegativeArraySizeException.
		digest = new byte[pass.length - SALT_LENGTH_EIGHT - padedIterations.length];

		// Retrieve the salt and the digest.
		System.arraycopy(pass, pass.length - padedIterations.length, padedIterations, 0, padedIterations.length);
		System.arraycopy(pass, pass.length - SALT_LENGTH_EIGHT - padedIterations.length, salt, 0, salt.length);
		System.arraycopy(pass, 0, digest, 0, pass.length - SALT_LENGTH_EIGHT - padedIterations.length);
		// Leading zeros parse away, so "01000" gives 1000 iterations, the count getPasswordHash
		// stored.
		int iterations = Integer.valueOf(new String(padedIterations));
		// Generate a new digest.
		newDigest = getSaltedDigest(getBytes(guess, encoding), salt, fipsProvider, iterations);

		// A null guess yields a null digest and fails here; MessageDigest.isEqual also returns
		// false when the lengths differ.
		return newDigest != null && MessageDigest.isEqual(digest, newDigest);
	}

	/**
	 * Verifies the older "{sha-256}" format: Base64 of a digest followed by an 8-byte salt, with
	 * no stored count, so 1000 iterations are always used.
	 */
	public static boolean checkPassword_v1(String guess, String hashedString, String encoding, String fipsProvider)
			throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException {
		byte[] newDigest, digest, pass;
		byte[] salt, base64pass;

		if (hashedString != null && hashedString.startsWith(HASH_STR_256_v1)) {
			if (encoding == null) encoding = ENCODING_UTF8;
			String passString2 = hashedString.substring(HASH_STR_256_v1.getBytes().length);

			// Base64 decode the pass that was stored.
			base64pass = getBytes(passString2, encoding);
			pass = Base64.decode(base64pass);

			salt = new byte[SALT_LENGTH_EIGHT];
			digest = new byte[pass.length - SALT_LENGTH_EIGHT];

			// Retrieve the salt and the digest.
			System.arraycopy(pass, pass.length - SALT_LENGTH_EIGHT, salt, 0, salt.length);
			System.arraycopy(pass, 0, digest, 0, pass.length - SALT_LENGTH_EIGHT);

			// Generate a new digest.
			newDigest = getSaltedDigest(getBytes(guess, encoding), salt, fipsProvider, 1000);

			return newDigest != null && MessageDigest.isEqual(digest, newDigest);
		} else {
			return false;
		}
	}

	/**
	 * A null string stays null so that getSaltedDigest can reject it; a null encoding falls back
	 * to the platform default charset.
	 */
	private static byte[] getBytes(String stringVal, String encoding) throws UnsupportedEncodingException {
		if (stringVal == null) return null;
		if (encoding == null) {
			return stringVal.getBytes();
		} else {
			return stringVal.getBytes(encoding);
		}
	}

	private static String getString(byte[] bytes, String encoding) throws UnsupportedEncodingException {
		if (bytes == null) return null;

		if (encoding == null) {
			return new String(bytes);
		} else {
			return new String(bytes, encoding);
		}
	}

	// Salt is 8 bytes.
	private static byte[] getSaltedDigest(byte[] pass, byte[] salt, String fipsProvider, int iterations) throws NoSuchAlgorithmException, NoSuchProviderException {
		byte[] input = null;
		byte[] output = null;
		if (pass == null) {
			return null;
		}
		// Append the fixed bytes and the salt to the password.
		input = new byte[pass.length + SAG.length + salt.length];
		// Input is the password bytes, then "SAG", then the salt, so a 2-byte password with an
		// 8-byte salt gives 2 + 3 + 8 = 13 bytes.
		System.arraycopy(pass, 0, input, 0, pass.length);
		System.arraycopy(SAG, 0, input, pass.length, SAG.length);
		System.arraycopy(salt, 0, input, (pass.length + SAG.length), salt.length);
		output = getDigest(input, iterations, ALGORITHM_SHA256, fipsProvider);
		return output;
	}

	private static byte[] getDigest(byte[] input, int iterations, String algorithm, String fipsProvider) throws NoSuchAlgorithmException, NoSuchProviderException {
		byte[] output = null;
		MessageDigest digest = null;
		
		if (input == null) {
			return null;
		} else {
			// A non-empty provider name requests that provider and throws NoSuchProviderException
			// if it is not installed; otherwise the default provider is used.
			if (fipsProvider != null && !fipsProvider.equals("")) {
				digest = MessageDigest.getInstance(algorithm, fipsProvider);
			} else {
				digest = MessageDigest.getInstance(algorithm);
			}
			output = digest.digest(input);
			// The first digest always runs and then iterations more follow: a count of 1000 means
			// 1001 passes, and zero or less means exactly one.
			if (iterations <= 0) {
				return output;
			}
			
			for (int i=0; i<iterations; i++) {
				output = digest.digest(output);
			}
		}

		return output;
	}
	
	private static byte[] getPadedIterations(int iterations) {
		if (iterations > 10000) iterations = 10000;
		final String[] pad = new String[] {"", "0", "00", "000", "0000", "00000"};
		String value = String.valueOf(iterations);
		// Left-pads to five digits: "1000" has length 4, so pad[1] adds one zero to give "01000";
		// 10000 takes pad[0] and stays as it is.
		StringBuilder sb = new StringBuilder(pad[5-value.length()]);
		return sb.append(value).toString().getBytes();
	}
}
