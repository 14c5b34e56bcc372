/*
 * Base class for user and group entries: it holds a name, a password, member names, an enabled
 * flag, an authentication source and credentials. Its state is read and written as IData through
 * getValueKeys, getValue and setValue, and the set of keys depends on UserManager.useHash.
 * setPassword turns plain passwords into salted hashes when hashing is on. checkPassword checks a
 * guess against the credentials, a plain password, a supported hash or a legacy digest, depending
 * on the source and on how the password is stored. add and remove, called without the recurse
 * flag, update the membership on both entries.
 */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.security.PasswordUtil;
import com.wm.security.Util;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.SecurityUtil;
import com.wm.util.Values;
import com.wm.util.ValuesUtil;
import com.wm.util.coder.Codable;
import com.wm.util.Strings;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * This is the base class for UserManager entries.
 */
public abstract class UGClass implements Codable, IDataPortable {
	/**
	 * Generic Values object used only through getData and setData; it is separate from the values
	 * exported by getValues.
	 */
	Values data;
	String name;
	String pass;
	public String getChangeOnLogin() {
		return changeOnLogin;
	}

	public void setChangeOnLogin(String changeOnLogin) {
		this.changeOnLogin = changeOnLogin;
	}

	String changeOnLogin = "No";
	boolean enabled = true;

    private static final String secEventType = "AUTHENTICATION";
    private static final String SUCCESS = "SUCCESS";
    private static final String FAILURE = "FAILURE";

	/**
	 * Maps each member name to itself. Only presence matters: hasMember tests for a non-null value
	 * under the name.
	 */
	protected HashMap members = new HashMap();
	Credentials credentials;
	/**
	 * A single Credential that checkPassword reuses for non-WM sources; each guess overwrites its
	 * value before credentials.check runs.
	 */
	Credential dummy;

    /**
     * Placeholder that getValue returns for "pass". setPassword ignores it, so writing an exported
     * entry back keeps the stored password.
     */
    protected static final String SECRET = "(secret)";

    public static final int WM = 1;
    public static final int NIS = 2;
    public static final int LDAP = 3;
    public static final int CDS = 4;
    public static final int OTHER = 5;
    public static final int I_LIVE = 6;
    public static final int I_LIVE_CONTAINER = 7;

	private static boolean DEBUG_FIPS = false;


	/**
	 * With WM, checkPassword compares against the stored pass; any other source sends the guess to
	 * credentials instead.
	 */
	int source = WM;


	protected UGClass() {
		credentials = new Credentials();
		dummy = new Credential(1, "hello");
	}
	protected UGClass(String name) {
		this();
		this.name = name;
	}

	/**
	 * The two key lists differ only in the third entry, pass64 or passHash, and getValueKeys picks
	 * one by UserManager.useHash.
	 */
	private String[] oldValueKeys = { "name", "pass", "pass64", "members", "enabled", "changeOnLogin" };
    private String[] newValueKeys = { "name", "pass", "passHash", "members", "enabled", "changeOnLogin"};

    static {
        // to help debug FIPS related password problems, set the property:
        //      watt.server.debugFIPS=true
        //
        if ("true".equals(Config.getProperty("watt.server.debugFIPS")))
            DEBUG_FIPS = true;
        else
            DEBUG_FIPS = false;
    }

    /**
     * IDataPortable API key getter.
     */
    public String[] getValueKeys() { return UserManager.useHash ? newValueKeys : oldValueKeys; }

    /**
     * IDataPortable API value getter.  Both names and values are
     * case-sensitive.
     * @param vn the name of the value
     * @return the value of the given value name, or null if the name
     * is not known.
     */
    public Object getValue(String vn) {
	if (vn.equals("name")) return name;
	if (vn.equals("pass")) return SECRET;
	// Returns the net-encoded bytes of the stored password, whereas setValue expects a Base64
	// String for this key.
	if (vn.equals("pass64")) return EncUtil.getNetBytes(pass); // raw byte[] from net-encoded string
	if (vn.equals("passHash")) return getPassword(); // String passed through without conversion
	if (vn.equals("members")) return ValuesUtil.getValues(members);
	if (vn.equals("enabled")) return String.valueOf(isEnabled());
	if (vn.equals("changeOnLogin")) return getChangeOnLogin();
	return null;
    }

    /**
     * IDataPortable API value setter.  Both names and values are
     * case-sensitive.
     * @param vn the name of the value
     * @param value the value of the given name
     */
    public void setValue(String vn, Object value) {
	if (vn.equals("name")) name = (String) value;
	else if (vn.equals("pass")) setPassword((String) value);
	else if (vn.equals("pass64")) setPassword(Base64.decode((String) value));
        else if (vn.equals("passHash"))
        {
            // setPassword runs before hash mode is switched on, so if useHash was false the value
            // is stored as given, not hashed again.
            setPassword((String) value);
            UserManager.setUseHash(true);
        } else if (vn.equals("members")) members = ValuesUtil.getHashMap((Values) value);
	else if (vn.equals("enabled")) {
		// Only the exact strings "true" and "false" change the flag; any other text leaves it
		// unchanged.
		if(value.toString().equals("true")) {
			setEnabled(true);
		}
		else if(value.toString().equals("false")) {
			setEnabled(false);
		}
	}
	else if (vn.equals("changeOnLogin")) setChangeOnLogin((String)value);
    }
    /**
     * Keys absent from values reach setValue as null; a null "name", for example, clears the name.
     */
    protected void setValues(Values values) {
        String[] keys = getValueKeys();
    	for(int i = 0 ; i < keys.length ; i++) {
    		setValue(keys[i], values.get(keys[i]));
    	}
    }

    protected Values getValues() {
        Values val = new Values();
        String[] keys = getValueKeys();
    	for(int i = 0 ; i < keys.length ; i++) {
    		val.put(keys[i], getValue(keys[i]));
    	}
    	return val;
    }
    public IData getAsData() {
        return getValues().getIData();
    }
    public void setFromData(IData data) {
    	setValues(Values.use(data));
    }


    public Values getData() {
	return data;
    }


    // allow internal use of a generic Values object
    public void setData(Values data) {
	this.data = data;
    }


	/**
	 * Hashing uses the name as a salt, so the name must be set before a plain password is given.
	 */
	public void setPassword(String pass) {
        if (pass != null) {

            if (pass.equals(SECRET)) // no need to save it in a SECRET world
                return;

            // accept plain password and store it as a hash
            if (UserManager.useHash && !PasswordUtil.isPasswordSupported(pass)&& !pass.startsWith(Credential.HASH)) {
                // With name "admin" and password "pw", "adminpw" is hashed. If hashing throws, the
                // plain value is stored unchanged.
                try {
                    //add user as a salt before password
                    pass = PasswordUtil.getPasswordHash_v2(name + pass, EncUtil.getNetEncoding());
                } catch (Exception e) {
                    Server.logError(e);
                }
            }
        }
        // Audit happens only for User instances; re-setting the same password returns before
        // logging or assigning.
        if( AuditLogManager.isSecurityLogEnabled() && this instanceof User ){
        	if( ( pass != null ) && pass.equals( this.pass ) )
        		return;

        	AuditLogManager.securityLog(
    				UGClass.secEventType,
    				"126",
    				UGClass.SUCCESS,
    				new Object[] { getName() });
        }	
		this.pass = pass;
	}
	public String getPassword() {
		return pass;
	}

	public boolean checkPassword(String guess) {
		boolean match = false;

		// check Credentials of user with sourceID for external forms of authorization
		if (source != WM) {
            dummy.setValue(guess);
			return credentials.check(dummy);
		} else if (!UserManager.useHash) {
			// In non-hash mode a null stored password accepts any guess.
			return (pass == null || pass.equals(guess));
		}

		// The Default-user shortcut comes after the source and useHash branches, so it applies
		// only to WM entries in hash mode.
		String hash = null;
        //add user as a salt before password
		String passwd = name + guess;

        // allow builtin Default user to logon using any username and password
        if ("Default".equals(name))
            return true;

		// empty string is not password
		if (Strings.isEmpty(pass))
			return false;

        // stored password in a supported hash format
        if (PasswordUtil.isPasswordSupported(pass)) {
      	  
	      	  if (DEBUG_FIPS)
	      	  {
	      		  // check and display FIPS provider
	      		  checkFipsProvider("SHA-256");
	      	  }

      	  // fipsProvider stays null outside FIPS mode and is passed to PasswordUtil as null.
      	  try {
	              String fipsProvider = null;
	              
	              if (SecurityUtil.isInFipsMode())
	            	  fipsProvider = SecurityUtil.getFipsProvider();
	              
      		match = PasswordUtil.checkPassword(passwd, pass, EncUtil.getNetEncoding(), fipsProvider);
      	  } catch (Exception e) {
      		  // Any failure while checking counts as a mismatch.
      		  match = false;

      		  if (Server.isRunning())
      			  Server.logError(e);
      		  System.err.println("FATAL ERROR: Unable to check password");
      	      Server.logError(e);
      	  }

        } else // check legacy msgdigest hash password
        if (pass.startsWith(Credential.HASH)) {
        	
      	  if (DEBUG_FIPS)
      	  {
      		  // check and display FIPS provider
      		  checkFipsProvider("SHA");
      	  }

          try {
            // The legacy form is Credential.HASH plus the Base64 of the digest of name+guess. If
            // digesting fails, hash stays null and the comparison gives false.
            hash = Credential.HASH + new String(Base64.encode(Util.getDigest(EncUtil.getNetBytes(passwd))));
          } catch (Exception e) {
              System.err.println("FATAL ERROR: Unable to check password");
              Server.logError(e);
          }

          match = pass.equals(hash);
        }

        // Stored passwords in neither the supported nor the legacy form never match.
        return match;
	}  //--checkPassword


	// for debugging FIPS
	private static void checkFipsProvider(String hashAlgorithm)
	{
            // Diagnostic only: it prints the provider and digest to stderr and swallows every
            // exception.
            try
            {
    		  MessageDigest digest = null;
    		  
    		  String fp = SecurityUtil.getFipsProvider();
    		  
    		  System.err.println("    FIPS provider: " + fp);
              digest = MessageDigest.getInstance(hashAlgorithm, fp);
              System.err.println("    digest: " + digest);
            }
            catch (Exception e) { }
      	
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}


	public UGClass add(UGClass member) {
		return add(member, true);
	}
	public synchronized String add(String name) {
		members.put(name, name);
		return name;
	}
	/**
	 * The reverse call passes recurse=false so the two entries do not keep calling each other.
	 */
	synchronized UGClass add(UGClass member, boolean recurse) {
		members.put(member.getName(), member.getName());
		if (recurse) member.add(this, false);
		return member;
	}


	public boolean hasMember(UGClass member) {
		return member != null && hasMember(member.getName());
	}
	public boolean hasMember(String member) {
		return member != null && members.get(member) != null;
	}


	public String remove(UGClass member) {
		return remove(member, true);
	}
	/**
	 * Returns null when the member is absent. With recurse, the result is whatever the reverse
	 * removal returns, which is this entry's name if the member listed it.
	 */
	synchronized String remove(UGClass member, boolean recurse) {
		if (member == null) return null;
		String t = (String) members.get(member.getName());
		if (t == null) return null;
		String ug = (String) members.remove(member.getName());
		if (recurse) {
			return member.remove(this, false);
		}
		return ug;
	}


	public Enumeration membership() {
		// A clone is enumerated, so later changes to members do not affect the returned
		// enumeration. Users return raw names, while groups go through UserManager.listUsers.
		HashMap cloneHM = (HashMap) members.clone();
		if (this instanceof User)
			return Collections.enumeration(cloneHM.keySet());
		return Collections.enumeration(UserManager.listUsers(cloneHM));
	}


	public Vector<String> membershipNames() {
		// Unlike membership, this neither clones the map nor treats users differently.
		return new Vector<String>(UserManager.listUsers(members));
	}


	// for external forms of authorization
	public int getSource() {
		return source;
	}
    public void setSource(int src) {
        // Values outside WM..I_LIVE_CONTAINER fall back to WM; for example, 9 becomes WM.
        source = (src >= WM && src <= I_LIVE_CONTAINER) ? src : WM;
    }
	public Credentials getCredentials() {
		return credentials;
	}
	public void setCredentials(Credentials creds) {
		credentials = creds;
	}
	public void addCredential(Credential cred) {
		credentials.add(cred);
	}
	public boolean check(Credential cred) {
		return credentials.check(cred);
	}

	/**
	 * Returns the name.
	 */
	public String toString() { return name; }


	public void setEnabled(boolean enabled) {
		// True only when the flag actually changes, so audit entries are written only for real
		// transitions, while the assignment below always runs.
		if( !this.enabled == enabled ){

			if( AuditLogManager.isSecurityLogEnabled() ){
				if( enabled )
					AuditLogManager.securityLog(
			    				UGClass.secEventType,
			    				"17",
			    				UGClass.SUCCESS,
			    				new Object[] { getName(), "enabled" });
				else
					AuditLogManager.securityLog(
			    				UGClass.secEventType,
			    				"17",
			    				UGClass.SUCCESS,
			    				new Object[] { getName(), "disabled" });
			}
		}
		this.enabled = enabled;

	}
	public boolean isEnabled() {
		return enabled;
	}
}
