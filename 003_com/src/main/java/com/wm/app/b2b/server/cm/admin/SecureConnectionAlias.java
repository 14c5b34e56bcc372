package com.wm.app.b2b.server.cm.admin;

import com.webmethods.sc.security.passman.PasswordManager;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.cm.CommonMessagingException;
import com.wm.app.b2b.server.resources.CommonMessagingBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.ValidationsUtil;
import com.wm.util.security.WmSecureString;

import java.util.Arrays;

/**
 * Connection alias including user name and password credentials.
 */
public abstract class SecureConnectionAlias extends ConnectionAlias {
	/**
	 * Never null after setFromData: create falls back to NONE, and a non-empty user or password
	 * then forces BASIC.
	 */
	private ClientAuthType _clientAuth;
	private String _user;
	/**
	 * Holds the clear-text password; getAsData never returns it, only PASSWORD_STRING.
	 */
	private String _pwd;
	private String _keyStoreAlias;
	private String _trustStoreAlias;
	private String _keyStoreKeyAlias;

	/* properties set from key,trust stores or password manager */
	private String _ksLoc; // key store location
	private String _ksPwd; // key store password
	private String _keyAlias; // key store key alias
	private String _tsLoc; // trust store location
	private String _tsPwd; // trust store password

	public enum ClientAuthType {
		BASIC("basic"),
		SSL("ssl"),
		NONE("none");

		private final String type;
		ClientAuthType(String name) {
			type = name;
		}
		public String toString() {
			return type;
		}
		/**
		 * Returns the ClientAuthType for the given value, or null if it is not a recognized
		 * value
		 */
		public static ClientAuthType getEnumForValue(Object value)
		{
		    // Matches against the lower-case toString form, so "basic" finds BASIC but "BASIC"
		    // does not; null or any non-matching value gives null.
		    ClientAuthType values[] = ClientAuthType.values();
		    String enumValue = null;
		    for (ClientAuthType eachValue : values)
		    {
		      enumValue = eachValue.toString();
		      if (enumValue.equals(value))
		        return eachValue;
		    }
		    return null;
		  }
		
		/**
		 * valueOf matches the constant name ("BASIC"), not the toString form; null or an unknown
		 * name gives NONE instead of an exception.
		 */
		public static ClientAuthType create(String authName) {
			try {
				return valueOf(authName);
			} catch( Exception ex) {
				return NONE;
			}
		}
	}

	// used for IData document input
	public static final String KEY_USER = "user";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_KS_ALIAS = "keystoreAlias";
	public static final String KEY_TS_ALIAS = "truststoreAlias";
	public static final String KEY_KS_KEY_ALIAS = "keystoreKeyAlias";
	public static final String KEY_CLIENT_AUTH = "clientAuthType";

	private static final String PW_HANDLE_PREFIX_CLIENT = "wm.is.admin.mqtt.client";
	/**
	 * Sent out in place of a stored password, and on input read as "keep the stored password".
	 */
	public static final String PASSWORD_STRING = "*****";

    /**
     * Name used in password manager error log messages
     */
    private static final String EXCEPTION_STRING = "MQTTClientAuthSettings";


	public SecureConnectionAlias( IData data) throws CommonMessagingException {
		super(data);
		setFromData(data);
	}

	/**
	 * Sets class fields from provided IData.
	 */
	public void setFromData(IData data) throws CommonMessagingException
	{
		// Parent fields are read first; the password helpers below build their handle from
		// getName().
		super.setFromData(data);

		IDataCursor cr = data.getCursor();
		try {
		_clientAuth = ClientAuthType.create(IDataUtil.getString(cr, KEY_CLIENT_AUTH));

		_user = getTrimmedString(IDataUtil.getString(cr, KEY_USER));

		// A missing or masked password means the caller did not change it. For example, a document
		// that round-trips through getAsData carries "*****" and keeps the stored value.
		String pw = IDataUtil.getString(cr, KEY_PASSWORD);	
		if(pw == null || pw.equals(PASSWORD_STRING)) {
			_pwd = retrievePassword(); // get prev value from password manager
		} else {
			// The new password is stored before the checks below, so it stays stored even if one
			// of them throws.
			savePassword(pw);
			_pwd = pw;
		}
		//user or password is provided, by default we assume it's BASIC
		if ((_user != null && _user.length()>0) || (_pwd != null && _pwd.length()>0))
		{
		  // Credentials override the requested type: clientAuthType "SSL" with a user set ends up
		  // as BASIC.
		  _clientAuth = ClientAuthType.BASIC;
		}

		_keyStoreAlias = getTrimmedString(IDataUtil.getString(cr, KEY_KS_ALIAS));
		_trustStoreAlias = getTrimmedString(IDataUtil.getString(cr, KEY_TS_ALIAS));
		_keyStoreKeyAlias = getTrimmedString(IDataUtil.getString(cr, KEY_KS_KEY_ALIAS));

		// configuration checks
		switch (_clientAuth) {
			// BASIC needs both user and password non-empty. Otherwise both are blanked, in the
			// fields and in the caller's IData, before throwing.
			case BASIC:
				if (!ValidationsUtil.isNullOREmpty(_user) && !ValidationsUtil.isNullOREmpty(_pwd))
					break;
			    _user = "";
			    _pwd = "";
			    IDataUtil.put(cr, KEY_USER, _user);
			    IDataUtil.put(cr, KEY_PASSWORD, _pwd);
				throw new CommonMessagingException(CommonMessagingBundle.UM_BA_NO_USER_PWD_FND);
			case NONE:
				// Drops any stored password for this alias name.
				removePassword(); // remove any prev set password
				break;
			case SSL:
				// When a keystore alias is set, its key alias must be present and valid.
				if (ValidationsUtil.isNullOREmpty(_keyStoreAlias)) {
					if (ValidationsUtil.isNullOREmpty(_trustStoreAlias))
						throw new CommonMessagingException(CommonMessagingBundle.UM_SSL_NO_KS_OR_TS_FND);
					if (!ValidationsUtil.isNullOREmpty(_keyStoreKeyAlias))
						throw new CommonMessagingException(CommonMessagingBundle.UM_SSL_NO_KS_FOR_KEY);
				} else {
					if (ValidationsUtil.isNullOREmpty(_keyStoreKeyAlias))
						throw new CommonMessagingException(CommonMessagingBundle.UM_SSL_NO_KEY_ALIAS_FND);
					if (!isKeyAliasValid(_keyStoreAlias, _keyStoreKeyAlias))
						throw new CommonMessagingException(CommonMessagingBundle.UM_SSL_INVALID_KEY_ALIAS, new Object[] { _keyStoreKeyAlias, _keyStoreAlias });
				}
				break;
		}
		} finally {
			cr.destroy();
		}
	}

	/**
	 * Get the IData document representation of this class.
	 *
	 * @param includeRuntimeData if true, include runtime data
	 * @return the IData doc
	 */
	public IData getAsData(boolean includeRuntimeData)
	{
	  IData data = super.getAsData(includeRuntimeData);
	  if (data == null)
	    return null;

	  IDataCursor cr = data.getCursor();
	  // Written with name() ("BASIC"), the form create() accepts when the document is read back.
	  IDataUtil.put(cr, KEY_CLIENT_AUTH, _clientAuth.name());

	  IDataUtil.put(cr, KEY_USER, _user);

	  // For SECURITY, when returning, send PASSWORD_STRING instead of the actual value.
	  if( _pwd != null && _pwd.length() > 0 ) {
	    IDataUtil.put(cr, KEY_PASSWORD, PASSWORD_STRING);
	  }

	  cr.destroy();

	  return data;
	}
	private String getTrimmedString(String value) {
		return value != null ? value.trim() : value;
	}
	/**
	 * Returns the user name.
	 *
	 * @return the user name
	 */
	public String getUser() {
		return _user;
	}

	/**
	 * Does nothing when the name is null. Password manager errors are swallowed.
	 */
	public void removePassword() {
		String aliasName = getName();
		if (aliasName == null)
			return;

		String handle = constructPasswordHandle(aliasName);
		try {
			if (OutboundPasswordManager.handleInUse(handle))
				OutboundPasswordManager.removePassword(handle);
		} catch (Exception ignore) {
		}
	}

	private static boolean isKeyAliasValid(String keyStoreAlias, String keyAlias) throws CommonMessagingException {
		try {
			// Any failure from the keystore manager is rethrown wrapped in
			// CommonMessagingException.
			return Arrays.asList(ISKeyStoreManager.getInstance().listKeyAliases(keyStoreAlias)).contains(keyAlias);
		} catch (Exception ex) {
			throw new CommonMessagingException(ex);
		}
	}
	/**
	 * Returns null when the name is null, when nothing is stored, or when retrieval fails;
	 * failures are logged, not thrown.
	 */
	protected String retrievePassword() {
		String aliasName = getName();
		if (aliasName == null)
			return null;

		String handle = constructPasswordHandle(aliasName);
		String returnPass = null;
		try {
			WmSecureString secPw = OutboundPasswordManager.retrievePassword(handle);
			if(secPw == null) {
				JournalLogger.logDebugPlus( 1, 52, 173, handle);
			} else {
				returnPass = secPw.toString(); // get clear text
			}
		} catch (Exception retrieveException) {
			Object[] args = { EXCEPTION_STRING, handle, retrieveException.getMessage() };
			JournalLogger.logError(51, 173, args);
		}
		return returnPass;
	}

	/**
	 * Save password in password manager
	 * @param pass
	 */
	public void savePassword(String pass) {
		// There is no null-name check here. A null name builds a handle ending in "null".
		String handle = constructPasswordHandle(getName());
		try {
			// store password in password manager
			String pw = pass == null ? "" : pass;
			// A null password is stored as an empty string.
			WmSecureString secPw = new WmSecureString(pw);
			OutboundPasswordManager.storePassword(handle, secPw);
		} catch (Exception ex) {
			Object[] args = { EXCEPTION_STRING, handle, ex.getMessage() };
			JournalLogger.logError(50, 173, args);
		}
	}

	/**
	 * Get an existing key store's location
	 * @param storeAlias
	 * @return the key store location or null if none.
	 * @throws ServerException
	 */
	public static String getKeyStoreLocation(String storeAlias)
			throws ServerException {
		// A null or whitespace-only alias gives null without calling the keystore manager.
		return ((storeAlias == null) || ((storeAlias != null) && (storeAlias
				.trim().length() <= 0)))
				? null
				: IDataUtil
						.getNonEmptyString(ISKeyStoreManager.getInstance()
								.getKeyStoreAsIData(storeAlias).getCursor(),
								"keyStoreLocation");
	}

	/**
	 * Get an existing trust store's location
	 * @param storeAlias
	 * @return the trust store location or null if none.
	 * @throws ServerException
	 */
	public static String getTrustStoreLocation(String storeAlias)
			throws ServerException {
		return ((storeAlias == null) || ((storeAlias != null) && (storeAlias
				.trim().length() <= 0)))
				? null
				: IDataUtil
						.getNonEmptyString(ISKeyStoreManager.getInstance()
								.getTrustStoreAsIData(storeAlias).getCursor(),
								"keyStoreLocation");
	}

	/**
	 * Get store's password
	 * @param storeAlias
	 * @return the store password or null if none.
	 */
	public static String getStorePassword(String storeAlias) {
		PasswordManager pm = OutboundPasswordStore.getSCPasswordManager();
		String keyStorePasswordHandle = "wm.security.keystore." + storeAlias;
		com.webmethods.sc.WmSecureString pwdSecureStr = pm
				.retrievePassword(keyStorePasswordHandle);
		return (pwdSecureStr != null) ? pwdSecureStr.toString() : null;
	}

	private void setSSLProperties(String keyStoreAlias, String trustStoreAlias)
			throws ServerException {
		_tsLoc = getTrustStoreLocation(trustStoreAlias);
		_tsPwd = getStorePassword(trustStoreAlias);
		_ksLoc = getKeyStoreLocation(keyStoreAlias);
		_ksPwd = getStorePassword(keyStoreAlias);
	}

	/**
	 * Constructs the password handle for the given alias name.
	 */
	private static String constructPasswordHandle(String aliasName) {
		// For example, alias "orders" gives "wm.is.admin.mqtt.client.CommonMessagingAlias.orders".
		return PW_HANDLE_PREFIX_CLIENT + ".CommonMessagingAlias." + aliasName;
	}
}
