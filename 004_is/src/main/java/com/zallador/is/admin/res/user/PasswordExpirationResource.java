/*
 * Exposes the server's password expiration settings as a GET and PATCH resource over the
 * wm.server.access services. processExpirationData renames the service fields to public keys and
 * splits the stored email and user strings into arrays. transformInput reverses this before an
 * update. A PATCH reads the current settings, overwrites them with the request's top-level keys,
 * validates the result and sends it to the update service. It then reads the settings again for
 * the response. Validation covers field formats, a cross-check that the notice period is shorter
 * than the interval, email syntax, and that each listed user exists.
 */
package com.zallador.is.admin.res.user;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

@Resource( name = "Password expiration" )
public class PasswordExpirationResource {

	private static final String EXPIRATION_SERVER_FOLDER = "wm.server.access";
	private static final String ENABLED_KEY = "expirationEnabled";
	private static final String INTERVAL_KEY = "expirationInterval";
	private static final String DAYS_NOTICE_KEY = "daysToExpireNotice";
	private static final String NOTICE_EMAIL_KEY = "noticeEmailAddresses";
	private static final String USERS_KEY = "applicableUsers";
	private static final String SERVICE_ENABLED_KEY = "isEnabled";
	private static final String SERVICE_EXPIRY_KEY = "expiryEmailBefore";
	private static final String SERVICE_EMAIL_KEY = "emailIds";

	@ResourceOperation( description = "Retrieves password expiration settings.", method = "GET", url = "/admin/account/password/expiration", out = "com.zallador.is.admin.rec.user.PasswordExpiration", expandable = false )
	public IDataMap passwordExpirationDetails( IDataMap in ) throws AdminAPIException {
		// The query service takes no inputs, so an empty IData is passed.
		IData inData = IDataFactory.create( new Object[ 0 ][] );
		try {
			IData outData = Service.doInvoke( EXPIRATION_SERVER_FOLDER, "getPasswordExpirySettings", inData );
			IDataMap passwordSettings = new IDataMap( outData );
			return processExpirationData( passwordSettings );
		} catch ( Exception e ) {
			throw AdminAPIUtils.newAdminAPIException( e, false );
		}
	}

	@ResourceOperation( description = "Updates password expiration settings.", method = "PATCH", url = "/admin/account/password/expiration", out = "com.zallador.is.admin.rec.user.PasswordExpiration" )
	public IDataMap passwordExpirationPatch( IDataMap in ) throws AdminAPIException {
		{

			try {
				IDataMap existingValues = passwordExpirationDetails( new IDataMap() );
				// mergeValues works one level deep, so array fields such as applicableUsers are
				// replaced whole. The request must carry the full list it wants stored.
				IDataMap mergedValues = mergeValues( existingValues, in );
				// The merged map is validated, so the interval cross-check always sees both the
				// stored and the sent values.
				validateInput( mergedValues );
				Service.doInvoke( EXPIRATION_SERVER_FOLDER, "updateExpirySettings", transformInput( mergedValues ).getIData() );

				return passwordExpirationDetails( new IDataMap() );
			} catch ( Exception e ) {
				throw AdminAPIUtils.newAdminAPIException( e, false );
			}

		}
	}

	/**
	 * Validate the input.
	 *
	 * @param inData The merged input data
	 * @throws AdminAPIException If a value is not valid
	 */
	private void validateInput( IDataMap inData ) throws AdminAPIException {

		if ( inData.containsKey( ENABLED_KEY ) ) {
			String isExpirationEnabled = inData.getAsString( ENABLED_KEY );

			if ( !"true".equalsIgnoreCase( isExpirationEnabled ) && !"false".equalsIgnoreCase( isExpirationEnabled ) ) {
				throw new AdminAPIException( "30.291", new Object[] { ENABLED_KEY }, HttpServletResponse.SC_BAD_REQUEST );
			}
		}

		// Validate expirationInterval
		if ( inData.containsKey( INTERVAL_KEY ) ) {
			Validator.validateOptionalInteger( inData, INTERVAL_KEY, false );
		}

		// Validate daysToExpireNotice
		if ( inData.containsKey( DAYS_NOTICE_KEY ) ) {
			Validator.validateOptionalInteger( inData, DAYS_NOTICE_KEY, false );
			// Beyond being an integer, daysToExpireNotice must also be zero or more.
			Validator.validateNonNegativeInteger( inData.getAsNonEmptyString( DAYS_NOTICE_KEY ), DAYS_NOTICE_KEY );
		}

		// Cross validate
		Integer interval = inData.getAsInteger( INTERVAL_KEY, 0 );
		Integer noticeDays = inData.getAsInteger( DAYS_NOTICE_KEY, 0 );
		if ( noticeDays >= interval ) {
			throw new AdminAPIException( "30.459", new Object[] {}, HttpServletResponse.SC_BAD_REQUEST );
		}

		// Validate email id's
		validateEmails( inData );

		// Validate applicable users
		validateUsers( inData );

	}

	/**
	 * Validate the emails.
	 *
	 * @param inData The input Data
	 * @throws AdminAPIException If an email address is empty or not valid
	 */
	private void validateEmails( IDataMap inData ) throws AdminAPIException {
		if ( inData.containsKey( NOTICE_EMAIL_KEY ) ) {
			List<String> invalidEmails = new ArrayList<>();

			String[] emails = inData.getAsStringArray( NOTICE_EMAIL_KEY );
			// A present key holding a null array is treated as an empty list, so it passes.
			for ( String email : ( emails == null ? new String[] {} : emails ) ) {
				// An empty entry stops validation at once with 30.460. Malformed addresses are
				// instead collected, so a single 30.466 error lists all of them joined by ", ".
				if ( email == null || "".equals( email ) )
					throw new AdminAPIException( "30.460", new Object[] {}, HttpServletResponse.SC_BAD_REQUEST );
				try {
					ValidationsUtil.validateEmail( NOTICE_EMAIL_KEY, email );
				} catch ( ValidationException e ) {
					invalidEmails.add( email );
				}
			}

			if ( !invalidEmails.isEmpty() ) {
				throw new AdminAPIException( "30.466", new Object[] { String.join( ", ", invalidEmails ) },
						HttpServletResponse.SC_BAD_REQUEST );
			}
		}
	}

	/**
	 * Validate the users.
	 *
	 * @param inData The input Data
	 * @throws AdminAPIException If a user name is empty or the user does not exist
	 */
	private void validateUsers( IDataMap inData ) throws AdminAPIException {

		if ( inData.containsKey( USERS_KEY ) ) {
			List<String> nonExistentUsers = new ArrayList<>();

			String[] users = inData.getAsStringArray( USERS_KEY );
			for ( String user : ( users == null ? new String[] {} : users ) ) {
				if ( user == null || "".equals( user ) )
					throw new AdminAPIException( "30.464", new Object[] {}, HttpServletResponse.SC_BAD_REQUEST );
				// Missing users are gathered in the same way and reported together in one 30.465
				// error.
				if ( !userExists( user ) ) {
					nonExistentUsers.add( user );
				}
			}

			if ( !nonExistentUsers.isEmpty() ) {
				throw new AdminAPIException( "30.465", new Object[] { String.join( ", ", nonExistentUsers ) },
						HttpServletResponse.SC_BAD_REQUEST );
			}
		}
	}

	/**
	 * Transform the data to internal keys.
	 *
	 * @param inData The input data
	 * @return transforms data
	 */
	private IDataMap transformInput( IDataMap inData ) {
		IDataMap result = new IDataMap();
		// The update service uses its own key names (isEnabled, expiryEmailBefore, emailIds), and
		// every scalar is sent as a string.
		result.put( SERVICE_ENABLED_KEY, inData.getAsString( ENABLED_KEY ) );
		result.put( INTERVAL_KEY, inData.getAsString( INTERVAL_KEY ) );
		result.put( SERVICE_EXPIRY_KEY, inData.getAsString( DAYS_NOTICE_KEY ) );
		// Email addresses are joined with newlines and users with semicolons, so users ["u1","u2"]
		// are sent as "u1;u2". A null array is sent as "".
		result.put( SERVICE_EMAIL_KEY,
				inData.getAsStringArray( NOTICE_EMAIL_KEY ) == null ? ""
						: String.join( "\n", inData.getAsStringArray( NOTICE_EMAIL_KEY ) ) );
		result.put( USERS_KEY, inData.getAsStringArray( USERS_KEY ) == null ? ""
				: String.join( ";", inData.getAsStringArray( USERS_KEY ) ) );
		return result;
	}

	/**
	 * Transform the data with valid keys.
	 *
	 * @param inData The input data
	 * @return transforms data
	 */
	private IDataMap processExpirationData( IDataMap inData ) {
		IDataMap result = new IDataMap();
		result.put( ENABLED_KEY, inData.get( SERVICE_ENABLED_KEY ) );
		result.put( INTERVAL_KEY, inData.get( INTERVAL_KEY ) );
		result.put( DAYS_NOTICE_KEY, inData.get( SERVICE_EXPIRY_KEY ) );
		// An empty stored string maps to an empty array, because splitting "" would give a
		// one-element array holding "".
		result.put( NOTICE_EMAIL_KEY, "".equals( inData.getAsString( SERVICE_EMAIL_KEY, "" ) ) ? new String[] {}
				: inData.getAsString( SERVICE_EMAIL_KEY, "" ).split( "\n" ) );
		result.put( USERS_KEY, "".equals( inData.getAsString( USERS_KEY, "" ) ) ? new String[] {}
				: inData.getAsString( USERS_KEY, "" ).split( ";" ) );
		return result;
	}

	/**
	 * Merge the values .
	 * 
	 * @param existingValues The existing values.
	 * @param updatedValues  The values to update.
	 * @return a Map containing the updated values
	 */
	private IDataMap mergeValues( IDataMap existingValues, IDataMap updatedValues ) {
		// Top-level keys from the request overwrite the stored ones, and existingValues is changed
		// in place and returned.
		updatedValues.entrySet().stream().forEach( e -> existingValues.put( e.getKey(), e.getValue() ) );
		return existingValues;
	}

	/**
	 * Check if the user exists.
	 *
	 * @return true if user exists
	 */
	private boolean userExists( String username ) {
		// A user counts as existing only when UserManager.getUser returns a non-null object for
		// the name.
		return UserManager.getUser( username ) != null;
	}
}
