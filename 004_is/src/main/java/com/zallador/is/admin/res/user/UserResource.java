/*
 * Exposes user-account administration as REST-style operations that fetch, list, create, replace,
 * patch, enable or disable, and delete accounts, each taking and returning an IDataMap. Requests
 * are validated first (username, credentials, groups, password quality, identity provider).
 * Account changes are then either delegated to services in the wm.server.access folder or applied
 * directly through UserManager, Group and User objects. Local accounts and identity-provider
 * accounts take separate create and patch paths, chosen by whether a provider is supplied or
 * whether the stored user is an IDProviderUser. The class keeps no mutable state of its own; every
 * account change lives in the server's user manager.
 */
package com.zallador.is.admin.res.user;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.oidc.IdProvider;
import com.zallador.is.oidc.store.IdProviderStore;
import com.zallador.msc.Features;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Group;
import com.wm.app.b2b.server.IDProviderUser;
import com.wm.app.b2b.server.Password;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.cds.CDSUserManager;
import com.wm.app.b2b.server.ldap.LDAPUserManagerV2;
import com.wm.app.b2b.server.util.AccessValidationUtils;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@Resource(name = "User", tags = "user")
public class UserResource {

    /**
     * Service folder holding the userAdd, userDelete, userChange and addProviderUsers services
     * invoked below.
     */
    private static final String USER_SERVER_FOLDER = "wm.server.access";
    private static final String USERNAME_KEY = "username";
	private static final String PSW_KEY = "password";
    private static final String GROUPS_KEY = "groups";
    private static final String USERS_KEY = "users";
	/**
	 * Request and response field naming the identity provider, unlike SERVICE_PROVIDER_KEY, which
	 * is the field name the addProviderUsers service expects.
	 */
	private static final String PROVIDER_KEY = "openIDProvider";
	private static final String MESSAGE_KEY = "message";
	/**
	 * Key under which the userAdd and userChange services take the group list, while requests and
	 * responses use "groups".
	 */
	private static final String GROUP_LIST_KEY = "groupList";
	private static final String DIGEST_KEY = "allowDigestAuth";
	private static final String SUCCESS_KEY = "success";
	private static final String ENABLED_KEY = "enabled";
	private static final String ACTION_KEY = "action";
    private static final String SERVICE_PROVIDER_KEY = "provider";

    @ResourceOperation(description = "Retrieves a user account.", method = "GET", url = "/admin/user/{username}", out = "com.zallador.is.admin.rec.user.UserOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        // Validation runs before the lookup, so a malformed name gets a 400 rather than a 404.
        String username = AdminAPIUtils.getRequiredStrParam(in, USERNAME_KEY);
        validateUsername(username);

        try {
            User user = UserManager.getUser(username);
            if (user == null) {
                throw new AdminAPIException("30.442", new Object[] { username }, 404);
            }
            IData userOut = getUserData(user, true);
            return new IDataMap(userOut);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    @ResourceOperation(description = "Retrieves all user accounts.", method = "GET", url = "/admin/user/", out = "com.zallador.is.admin.rec.user.Users", expandable=true)
    public IDataMap list(IDataMap in) throws AdminAPIException {
        // When expand is false, each entry is a link record built by makeLink rather than a full
        // user record.
        boolean expand = in.getAsBoolean("expand");
		String provider =  in.getAsString(PROVIDER_KEY);
		List<String> users = getAllUsers(provider);
		IDataMap output = new IDataMap();

		// Names that UserManager cannot resolve to a User are dropped, so the result can hold
		// fewer entries than getAllUsers returned.
		IData[] resUsers = users.stream().map(UserManager::getUser)
				.filter(Objects::nonNull)
				.map(user -> getUserData(user, expand))
				.collect(Collectors.toList())
				.toArray(new IData[0]);
        
        output.put(USERS_KEY, resUsers);
        return output;
    }

    @ResourceOperation(description = "Creates a user account.", method = "POST", url = "/admin/user/", 
    	in = "com.zallador.is.admin.rec.user.UserIn", out = "com.zallador.is.admin.rec.user.UserOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {
    	// Passing true means exactly one of password or openIDProvider must be present.
    	validateInput(in, true);
    	String username = AdminAPIUtils.getRequiredStrParam(in, USERNAME_KEY);
    	
    	if(userExists(username)) {
    		throw new AdminAPIException("30.443", new Object[] { username }, 409);
    	}
    	
    	String provider = in.getAsString(PROVIDER_KEY);
    	// A null or empty provider selects the local-account path.
    	if(provider != null && !"".equals(provider)) {
    		addProviderUser(username, provider, in);
    	} else {
    		addISUser(username, in);
    	}
    	
    	// The add helpers return nothing, so the new account is read back to build the response.
    	User user = UserManager.getUser(username);
    	IData userOut = getUserData(user, true);
        return new IDataMap(userOut);
    }
    
    @ResourceOperation(description = "Enables or disables a user account.", method = "POST", url = "/admin/user/{username}")
    @Parameter(name = "action", description = "The action to take on a user account.", values = {"enable", "disable"})
    public IDataMap action(IDataMap in) throws AdminAPIException {
    	if(!(in.containsKey(ACTION_KEY))) {
    		throw new AdminAPIException("30.470", new Object[] {}, 400);
    	}
    	
    	// The request may carry only username and action; a third key or a missing username gets a
    	// 400.
    	if(in.keySet().size() > 2  || !in.containsKey(USERNAME_KEY)) {
    		throw new AdminAPIException("30.471", new Object[] {}, 400);
    	}
    	
    	String username = AdminAPIUtils.getRequiredStrParam(in, USERNAME_KEY);
    	if(userExists(in)) {
    		// An action value other than enable or disable leaves the account unchanged but still
    		// returns its record.
    		String action = in.getAsNonEmptyString(ACTION_KEY);
    		User user = UserManager.getUser(username);
    		if("enable".equals(action)) {
    			user.setEnabled(true);
    		} else if("disable".equals(action)) {
    			user.setEnabled(false);
    		}
    		
    		IData userOut = getUserData(user, true);
    		return new IDataMap(userOut);
    	} 
    	
    	throw new AdminAPIException("30.442", new Object[] { username }, 404);
    	
    }

    @ResourceOperation(description = "Replaces a user account.", method = "PUT", url = "/admin/user/{username}", 
    		in = "com.zallador.is.admin.rec.user.UserPutIn", out = "com.zallador.is.admin.rec.user.UserOut")
    public IDataMap put(IDataMap in) throws AdminAPIException {
    	validateInput(in, true);
    	String username = AdminAPIUtils.getRequiredStrParam(in, USERNAME_KEY);
    	
    	// Replacement is done as a delete followed by a post of the same request, so the new
    	// account holds only what the request supplies.
    	if(userExists(username)) {
    		User original = UserManager.getUser(username);
    		// The delete takes the user out of its groups, so they are read before it.
    		String[] originalGroups = new IDataMap((IData) original.getValue("members")).values().toArray(new String[0]);
    		try {
    			delete(in);
        		in.getIData().getCursor().insertAfter(USERNAME_KEY, username);
        		return post(in);
    		} catch(Exception e) {
    			// Restoring only happens when the account is gone, meaning the delete succeeded
    			// and the post failed; if the delete itself failed, the original account is still
    			// present.
    			if(!userExists(username)) {
    				try {
    					restoreUser(original, originalGroups);
    				} catch(Exception restoreError) {
    					// The restore error is attached as suppressed so that the first failure is
    					// the one reported.
    					e.addSuppressed(restoreError);
    				}
    			}
    			 throw AdminAPIUtils.newAdminAPIException(e);
    		}
    	} else {
    		throw new AdminAPIException("30.442", new Object[] { username }, 404);
    	}
    }
    
    @ResourceOperation(description = "Updates a user account.", method = "PATCH", url = "/admin/user/{username}", 
    		in = "com.zallador.is.admin.rec.user.UserPutIn", out = "com.zallador.is.admin.rec.user.UserOut")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
    	validateInput(in, false);
    	String username = AdminAPIUtils.getRequiredStrParam(in, USERNAME_KEY);
    	
    	if(userExists(username)) {
    		try {
    			User user = UserManager.getUser(username);
    			if(user instanceof IDProviderUser) {
    				patchProviderUser(in, user);
    			} else {
    				patchISUser(in, user);
    			}
    			
    			user = UserManager.getUser(username);
    			return new IDataMap(getUserData(user, true));
    		} catch(Exception e) {
    			 throw AdminAPIUtils.newAdminAPIException(e);
    		}
    	} else {
    		throw new AdminAPIException("30.442", new Object[] { username }, 404);
    	}
    }

    @ResourceOperation(description = "Deletes a user account.", method = "DELETE", url = "/admin/user/{username}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {
    	// Passing false means no credentials are required; only the username is checked.
    	validateInput(in, false);
        String username = AdminAPIUtils.getRequiredStrParam(in, USERNAME_KEY);
        IDataMap dm = new IDataMap();
        dm.put(USERNAME_KEY, username);

        if(userExists(username)) {
        	try {
            	// The userDelete service receives a map holding only the username.
            	IData result = Service.doInvoke(USER_SERVER_FOLDER, "userDelete", dm.getIData());
            	IDataMap resultMap = new IDataMap(result);
            	Boolean success = (Boolean) resultMap.get(SUCCESS_KEY);
            	String msg = resultMap.getAsString(MESSAGE_KEY);
            	
            	// A false success flag becomes a 400 carrying the service's message.
            	if(!success) {
            		throw new AdminAPIException("30.446",  new Object[] { username, msg }, 400);
            	}
            } catch (Exception e) {
                throw AdminAPIUtils.newAdminAPIException(e);
            }
        } else {
        	throw new AdminAPIException("30.442", new Object[] { username }, 404);
        }
        
        // A successful delete returns an empty map.
        return new IDataMap();
    }
    
    private boolean providerExists(String provider) {
		return IdProviderStore.getProvider(provider) != null;
    }

	/**
	 * Rebuilds a deleted account from the User object and group names captured before the delete,
	 * choosing the provider path when the original had a provider value and the local path with
	 * its stored password otherwise.
	 */
	private void restoreUser(User original, String[] groups) throws AdminAPIException {
		IDataMap dm = new IDataMap();
		dm.put(GROUPS_KEY, groups);
		dm.put(DIGEST_KEY, original.isAllowDigestAuth());
		Object provider = original.getValue("provider");
		if(provider != null) {
			addProviderUser(original.getName(), provider.toString(), dm);
		} else {
			dm.put(PSW_KEY, original.getPassword());
			addISUser(original.getName(), dm);
		}
		// The add paths do not carry the enabled flag, so it is copied onto the recreated account
		// afterwards.
		User restored = UserManager.getUser(original.getName());
		if(restored != null) {
			restored.setEnabled(original.isEnabled());
		}
	}
    
    private boolean userExists(IDataMap in) throws AdminAPIException {
    	String username = AdminAPIUtils.getRequiredStrParam(in, USERNAME_KEY);
    	return UserManager.getUser(username) != null;
    }
    
    /**
     * In the expanded record, the password shows as "******" for local accounts and as null for
     * provider accounts, where a non-null "provider" value marks a provider account; groups are
     * the values of the user's "members" record.
     */
    private IData getUserData(User user, boolean expand) {
    	if(expand) {
    		return IDataFactory.create(new Object[][]{ 
				{ USERNAME_KEY, user.getName() },
				{ GROUPS_KEY, new IDataMap((IData) user.getValue("members")).values().toArray()},
				{ ENABLED_KEY, user.isEnabled()},
				{ PSW_KEY, user.getValue("provider") == null ? "******" : null},  
				{ PROVIDER_KEY, user.getValue("provider")},
				{ DIGEST_KEY, user.isAllowDigestAuth()}
    		});
    	} 
    	
    	return AdminAPIUtils.makeLink(user.getName(), "admin", "user", user.getName());
    }
    
    private boolean userExists(String username) {
    	return UserManager.getUser(username)  != null;
    }
    
    @SuppressWarnings("deprecation")
    private List<String> getAllUsers(String provider) throws AdminAPIException {
    	// A null, empty or "local" (any case) provider lists local accounts; for example, "ldap"
    	// matches the LDAP branch because the comparison ignores case.
    	if(provider != null && !"local".equalsIgnoreCase(provider) && provider.length() != 0) {
			if("LDAP".equalsIgnoreCase(provider)) {
				if(LDAPUserManagerV2.getInstance() != null) {
					return LDAPUserManagerV2.getInstance().listLDAPUsers().keySet().stream().collect(Collectors.toList());
				} else {
					// A 400 is raised when no LDAP user manager instance is available.
					throw new AdminAPIException("30.392", 400);
				}
			} else if("CDS".equalsIgnoreCase(provider)) {
				// CDS yields an empty list when the feature is unavailable or the search returns
				// null; an empty search string is passed to search across all users.
				if(Features.isAvailable("CDS")) {
					String[] cdsUsers = CDSUserManager.searchUsers("");
					if(cdsUsers != null) {
                        return Arrays.asList(CDSUserManager.searchUsers(""));
					} else {
						return Collections.emptyList();
					}
				}
				return Collections.emptyList();
			} else {
				// Any other provider name yields an empty list rather than an error.
				return Collections.emptyList();
			}
		} 
		return Collections.list(UserManager.listUsers());
    }

    /**
     * Checks run in a fixed order: a post carrying both password and openIDProvider fails the
     * conflict check before either value is validated, and groups are checked before the password.
     * Patch and delete pass false, so neither credential is required; the patch helpers reject the
     * credential that does not fit the account type.
     */
    private void validateInput(IDataMap in, boolean requireCredentials) throws AdminAPIException {
    	String username = AdminAPIUtils.getRequiredStrParam(in, USERNAME_KEY);
    	validateUsername(username);
    	
    	if(requireCredentials && !in.containsKey(PSW_KEY) && !in.containsKey(PROVIDER_KEY)) {
    		throw new AdminAPIException("30.468",  new Object[] { username }, 400);
    	}
    	
    	if(requireCredentials && in.containsKey(PSW_KEY) && in.containsKey(PROVIDER_KEY)) {
    		throw new AdminAPIException("30.467",  new Object[] { username }, 400);
    	}

    	if(in.containsKey(GROUPS_KEY)) {
    		validateGroups(in.getAsStringArray(GROUPS_KEY));
    	}

    	if(in.containsKey(PSW_KEY)) {
    		// A password key that is present but null or empty gets a 400 before the quality
    		// check.
    		if(in.getAsString(PSW_KEY) == null || "".equals(in.getAsString(PSW_KEY))) {
    			throw new AdminAPIException("30.469", new Object[] { username }, 400);
        	}
    		validatePassword(in.getAsString(PSW_KEY));
    	}
    	
    	if(in.containsKey(PROVIDER_KEY)) {
    		validateProvider(in.getAsString(PROVIDER_KEY));
    	}
    }
    
    private void validateUsername(String username) throws AdminAPIException {
    	Validator.validateAscii(username, USERNAME_KEY);
        if (!AccessValidationUtils.isUsernameValid(username)) {
            throw new AdminAPIException("30.449", new Object[] { username }, 400);
        }
    }
    
    /**
     * Unknown groups are all collected so that one error names them all: groups ["a", "b"] with
     * neither defined produce the argument "a, b". Unknown groups are reported before the
     * Anonymous check, and Anonymous is rejected in any letter case.
     */
    private void validateGroups(String[] groups) throws AdminAPIException {
    	if(groups == null) {
    		return;
    	}
    	
    	List<String> anonymousGroups = new ArrayList<>();
    	List<String> nonExistentGroups = new ArrayList<>();
    	
    	Arrays.asList(groups).stream().forEach(group -> {
			if(UserManager.getGroup(group) == null) {
				nonExistentGroups.add(group);
			}
			if("Anonymous".equalsIgnoreCase(group)) {
				anonymousGroups.add(group);
			}
		});
    	
    	if(!nonExistentGroups.isEmpty()) {
    		throw new AdminAPIException("30.447",  new Object[] { String.join(", ", nonExistentGroups) }, 400);
    	}
    	
    	if(!anonymousGroups.isEmpty()) {
    		throw new AdminAPIException("30.472", new Object[] { }, 400);
    	}
    } 

	/**
	 * A nonzero quality result is only enforced when the system property watt.server.password.mode
	 * is "strict"; it defaults to "lax" when unset, so by default any non-empty password is
	 * accepted.
	 */
	private void validatePassword(String password) throws AdminAPIException {
		Password passwd = new Password(password);
		int quality = passwd.qualityCheck();
		String passMode = System.getProperty("watt.server.password.mode", "lax");
		
		if(quality != 0 && passMode != null && "strict".equals(passMode)) {
			throw new AdminAPIException("30.448",  new Object[] { "BAD PASSWORD" }, 400);
		}
	}
	
	/**
	 * A 400 is raised when the name is not registered in IdProviderStore.
	 */
	private void validateProvider(String providerName) throws AdminAPIException {
		IdProvider provider = IdProviderStore.getProvider(providerName);
		if(provider == null) {
			throw new AdminAPIException("30.444",  new Object[] { providerName }, 400);
		}
	}

	/**
	 * Creates a provider account through addProviderUsers, then adds it to the requested groups
	 * directly through Group.add.
	 */
	private void addProviderUser(String username, String provider, IDataMap in) throws AdminAPIException {
		//Check if the provider specified exists
		if(providerExists(provider)) {
			try {
				validateProvider(provider);
				IData input = IDataFactory.create(new Object[][] {
					{ USERS_KEY, username },
					{ SERVICE_PROVIDER_KEY, provider }
				});
				
				IData result = Service.doInvoke(USER_SERVER_FOLDER, "addProviderUsers", input);
				IDataMap resultMap = new IDataMap(result);
				String message = resultMap.getAsString(MESSAGE_KEY);
				
				// Success is judged only by the service message containing "user(s) added"; any
				// other text is reported as a 400.
				if(!message.contains("user(s) added")) {
					throw new AdminAPIException("30.444",  new Object[] { provider }, 400);
				}
				
				//Add the user to the groups specified
				User u = UserManager.getUser(username);
				
				if(in.getAsStringArray(GROUPS_KEY) != null) {
					Arrays.stream(in.getAsStringArray(GROUPS_KEY)).forEach(group -> {
						Group g = UserManager.getGroup(group);
						g.add(u);
					});
				}
				
			} catch(Exception e) {
				// The 400 raised above also passes through this catch and is handed to
				// AdminAPIUtils.newAdminAPIException.
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		} else {
			throw new AdminAPIException("30.444",  new Object[] { provider }, 400);
		}
	}

	/**
	 * A password is rejected for provider accounts, and each other field is only applied when
	 * present, so absent keys leave the account unchanged.
	 */
	private void patchProviderUser(IDataMap in, User user) throws AdminAPIException {
		
		if(in.getAsString(PSW_KEY) != null) {
			throw new AdminAPIException("30.474", new Object[] { }, 400);
		}
		
		String providerName = in.getAsString(PROVIDER_KEY);
		if(providerName != null) {
			validateProvider(providerName);
			((IDProviderUser)user).setIdentityProvider(providerName);
		}
		
		if(in.getAsBoolean(DIGEST_KEY) != null) {
			user.setAllowDigestAuth(in.getAsBoolean(DIGEST_KEY));
		}
		
		if(in.getAsStringArray(GROUPS_KEY) != null) {
			// The given list replaces the whole membership rather than adding to it.
			updateUserGroups(user.getName(), in.getAsStringArray(GROUPS_KEY));
		}
		
		if(in.getAsBoolean(ENABLED_KEY) != null) {
			user.setEnabled(in.getAsBoolean(ENABLED_KEY));
		}
		
	}
	
	/**
	 * Walks every server group. The user is removed from each group missing from the list, except
	 * Everybody, and added to each listed group and to Everybody, except Anonymous. For example,
	 * with groups ["Admin"] and server groups Admin, Everybody and Developers, the user is removed
	 * from Developers and added to Admin and Everybody. An empty array removes the user from all
	 * groups but Everybody.
	 */
	private void updateUserGroups(String username, String[] groups) {
		User user = UserManager.getUser(username);
		List<String> userGroups = Arrays.asList(groups);
		Enumeration<String> allGroups = UserManager.listGroups();
		
		while(allGroups.hasMoreElements()) {
			String group = allGroups.nextElement();
			
			//If the group is not in groups then the user must be removed
			if(!userGroups.contains(group) && !"Everybody".equalsIgnoreCase(group)) {
				UserManager.getGroup(group).remove(user);
			} else {
				if(!"Anonymous".equalsIgnoreCase(group)) {
					UserManager.getGroup(group).add(user);
				}
			}
		}
	} 
	
	/**
	 * Success is judged by the service message containing "Added user"; the digest flag and group
	 * list are passed as null when the request omits them.
	 */
	private void addISUser(String username, IDataMap in) throws AdminAPIException {
		try {
			IData input = IDataFactory.create(new Object[][] {
				{ USERNAME_KEY, username },
				{ PSW_KEY, in.getAsString(PSW_KEY) },
				{ DIGEST_KEY, in.getAsBoolean(DIGEST_KEY) },
				{ GROUP_LIST_KEY, in.getAsStringArray(GROUPS_KEY) }
			});
			
			IData result = Service.doInvoke(USER_SERVER_FOLDER, "userAdd", input);
			IDataMap resultMap = new IDataMap(result);
			String message = resultMap.getAsString(MESSAGE_KEY);
			
			if(!message.contains("Added user")) {
				throw new AdminAPIException("30.445",  new Object[] { username, message }, 400);
			}
		} catch(Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	private void patchISUser(IDataMap in, User user) throws Exception {
		// A provider is rejected for local accounts with a 400.
		if(in.getAsString(PROVIDER_KEY) != null) {
			throw new AdminAPIException("30.475", new Object[] { }, 400);
		}
		
		IDataMap dm = new IDataMap();
		dm.put(USERNAME_KEY, user.getName());
		
		// userChange receives the full group list and password, so when the request omits one of
		// them, the user's current groups or stored password are sent to keep it unchanged.
		dm.put(GROUP_LIST_KEY, in.getAsStringArray(GROUPS_KEY) == null ? 
				new IDataMap((IData) user.getValue("members")).values().toArray(new String[0]) 
				: in.getAsStringArray(GROUPS_KEY));
		
		dm.put(PSW_KEY, in.getAsString(PSW_KEY) == null ? user.getPassword() : in.getAsString(PSW_KEY));
		IData result = Service.doInvoke(USER_SERVER_FOLDER, "userChange", dm.getIData());
    	IDataMap resultMap = new IDataMap(result);
    	Boolean success = (Boolean) resultMap.get(SUCCESS_KEY);
    	String msg = resultMap.getAsString(MESSAGE_KEY);
    	
    	// A false success flag becomes a 400 carrying the service's message.
    	if(!success) {
    		throw new AdminAPIException("30.473",  new Object[] { user.getName(), msg }, 400);
    	}
		
	}
}
