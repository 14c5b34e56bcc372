/*
 * Exposes the server's account locking settings as a GET and PATCH resource backed by the
 * wm.server.access services. Reads return flat service fields, which transformData regroups into
 * nested records: maxLoginAttempts holds a loginCount and a timeDuration record, and
 * lockoutDuration holds its own duration and timeUnit. A PATCH reads the current settings, merges
 * the request onto them record by record, validates the merged map, flattens it with
 * transformInput and sends it to the update service. It then reads the settings again.
 * transformData and transformInput map the same field names in opposite directions, so a field
 * added to one must be added to the other.
 */
package com.zallador.is.admin.res.user;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import javax.servlet.http.HttpServletResponse;

@Resource( name = "Account locking" )
public class AccountLockingResource {

	private static final String LOCKING_SERVER_FOLDER = "wm.server.access";
	private static final String ENABLED_KEY = "lockingEnabled";
	private static final String MAX_LOGIN_ATTEMPTS_KEY = "maxLoginAttempts";
	private static final String LOCKOUT_DURATION_KEY = "lockoutDuration";
	private static final String POLICY_APPLICABILITY_KEY = "policyApplicability";
	private static final String LOGIN_COUNT_KEY = "loginCount";
	private static final String TIME_DURATION_KEY = "timeDuration";
	private static final String DURATION_KEY = "duration";
	private static final String TIME_UNIT_KEY = "timeUnit";

	@ResourceOperation( description = "Retrieves account locking settings.", method = "GET", url = "/admin/account/locking", out = "com.zallador.is.admin.rec.user.AccountLocking", expandable = false )
	public IDataMap accountLockingDetails( IDataMap in ) throws AdminAPIException {
		// The query service takes no inputs, so an empty IData is sent and the request map is not
		// used.
		IData inData = IDataFactory.create( new Object[ 0 ][] );
		try {
			IData outData = Service.doInvoke( LOCKING_SERVER_FOLDER, "getAccountLockingSettings", inData );
			IDataMap passwordSettings = new IDataMap( outData );
			return transformData( passwordSettings );
		} catch ( Exception e ) {
			throw AdminAPIUtils.newAdminAPIException( e, false );
		}
	}

	@ResourceOperation( description = "Updates account locking settings.", method = "PATCH", url = "/admin/account/locking", in = "com.zallador.is.admin.rec.user.AccountLocking", out = "com.zallador.is.admin.rec.user.AccountLocking" )
	public IDataMap accountLockingPatch( IDataMap in ) throws AdminAPIException {
		try {
			// The current settings come back in the same nested shape the request uses, which is
			// what lets mergeValues combine the two key by key.
			IDataMap existingValues = accountLockingDetails( new IDataMap() );
			// Nested records are merged field by field, so sending maxLoginAttempts with just
			// loginCount keeps the stored timeDuration.
			IDataMap mergedValues = mergeValues( existingValues, in );
			// Validation runs on the merged map, so stored values are checked along with the sent
			// ones, and a request can be rejected for a stored value it did not include.
			validateInput( mergedValues );
			Service.doInvoke( LOCKING_SERVER_FOLDER, "updateAccountLockingSettings",
					transformInput( mergedValues ).getIData() );

			// Reading the settings again, instead of returning mergedValues, makes the response
			// show what the update service actually stored.
			return accountLockingDetails( new IDataMap() );
		} catch ( Exception e ) {
			throw AdminAPIUtils.newAdminAPIException( e, false );
		}

	}

	/**
	 * Transform the data with valid keys.
	 *
	 * @param inData The input data
	 * @return transforms data
	 */
	private IDataMap transformData( IDataMap inData ) {

		// For example, service fields timeInterval 10, timeIntervalUnit Minutes and
		// maximumLoginAttempts 5 become maxLoginAttempts {loginCount 5, timeDuration {duration 10,
		// timeUnit Minutes}}.
		IDataMap loginTimeDuration = new IDataMap();
		loginTimeDuration.put( DURATION_KEY, inData.getAsInteger( "timeInterval" ) );
		loginTimeDuration.put( TIME_UNIT_KEY, inData.getAsString( "timeIntervalUnit" ) );

		IDataMap frequencyMap = new IDataMap();
		frequencyMap.put( LOGIN_COUNT_KEY, inData.getAsInteger( "maximumLoginAttempts" ) );
		frequencyMap.put( TIME_DURATION_KEY, loginTimeDuration.getIData() );

		IDataMap lockoutMap = new IDataMap();
		lockoutMap.put( DURATION_KEY, inData.getAsInteger( "blockDuration" ) );
		lockoutMap.put( TIME_UNIT_KEY, inData.getAsString( "blockDurationUnit" ) );

		IDataMap out = new IDataMap();
		out.put( ENABLED_KEY, inData.getAsBoolean( "isEnabled" ) );
		out.put( MAX_LOGIN_ATTEMPTS_KEY, frequencyMap.getIData() );
		out.put( LOCKOUT_DURATION_KEY, lockoutMap.getIData() );
		out.put( POLICY_APPLICABILITY_KEY, inData.getAsString( "appliesToUsers" ) );

		return out;
	}

	/**
	 * Transform the data to internal keys.
	 *
	 * @param inData The input data
	 * @return transforms data
	 */
	private IDataMap transformInput( IDataMap inData ) {
		IDataMap result = new IDataMap();
		// Either nested record may be absent from the merged map. The null checks then send null
		// for every flat field taken from that record instead of failing.
		IDataMap maxLoginAttempts = inData.getAsIDataMap( MAX_LOGIN_ATTEMPTS_KEY );
		IDataMap loginTimeDuration = maxLoginAttempts == null ? null
				: maxLoginAttempts.getAsIDataMap( TIME_DURATION_KEY );
		IDataMap blockDuration = inData.getAsIDataMap( LOCKOUT_DURATION_KEY );

		result.put( "isEnabled", inData.getAsString( ENABLED_KEY ) );
		result.put( "maximumLoginAttempts",
				maxLoginAttempts == null ? null : maxLoginAttempts.getAsInteger( LOGIN_COUNT_KEY ) );
		result.put( "timeInterval", loginTimeDuration == null ? null : loginTimeDuration.getAsInteger( DURATION_KEY ) );
		result.put( "timeIntervalUnit",
				loginTimeDuration == null ? null : loginTimeDuration.getAsString( TIME_UNIT_KEY ) );
		result.put( "blockDuration", blockDuration == null ? null : blockDuration.getAsInteger( DURATION_KEY ) );
		result.put( "blockDurationUnit", blockDuration == null ? null : blockDuration.getAsString( TIME_UNIT_KEY ) );
		result.put( "appliesToUsers", inData.getAsString( POLICY_APPLICABILITY_KEY ) );

		return result;
	}

	/**
	 * Validate the input.
	 *
	 * @param inData The merged input data
	 * @throws AdminAPIException If a value is not valid
	 */
	private void validateInput( IDataMap inData ) throws AdminAPIException {

		// Each check runs only when its key is present, so an absent field passes. The comparison
		// ignores case, so "TRUE" is accepted.
		if ( inData.containsKey( ENABLED_KEY ) ) {
			String isLockEnabled = inData.getAsString( ENABLED_KEY );

			if ( !"true".equalsIgnoreCase( isLockEnabled ) && !"false".equalsIgnoreCase( isLockEnabled ) ) {
				throw new AdminAPIException( "30.291", new Object[] { ENABLED_KEY }, HttpServletResponse.SC_BAD_REQUEST );
			}
		}

		IDataMap maxLoginAttempts = inData.getAsIDataMap( MAX_LOGIN_ATTEMPTS_KEY );
		if ( maxLoginAttempts != null ) {
			if ( maxLoginAttempts.containsKey( LOGIN_COUNT_KEY ) ) {
				Validator.validateOptionalInteger( maxLoginAttempts, LOGIN_COUNT_KEY, true );
			}

			IDataMap loginTimeDuration = maxLoginAttempts.getAsIDataMap( TIME_DURATION_KEY );
			if ( loginTimeDuration != null ) {
				if ( loginTimeDuration.containsKey( DURATION_KEY ) ) {
					Validator.validateOptionalInteger( loginTimeDuration, DURATION_KEY, true );
				}
				// The unit check is shared with lockoutDuration below; it only acts when timeUnit
				// is present in the record.
				validateTimeUnit( loginTimeDuration );
			}
		}

		IDataMap blockDuration = inData.getAsIDataMap( LOCKOUT_DURATION_KEY );
		if ( blockDuration != null ) {
			if ( blockDuration.containsKey( DURATION_KEY ) ) {
				Validator.validateOptionalInteger( blockDuration, DURATION_KEY, true );
			}
			validateTimeUnit( blockDuration );
		}

		validatePolicyApplicability( inData );
	}

	/**
	 * Validate the time unit.
	 *
	 * @param inData The input data
	 * @throws AdminAPIException If the time unit is not valid
	 */
	private void validateTimeUnit( IDataMap inData ) throws AdminAPIException {
		if ( inData.containsKey( TIME_UNIT_KEY ) ) {
			String timeUnit = inData.getAsString( TIME_UNIT_KEY );
			// Only Minutes, Hours and Days are accepted, in any letter case; any other string is
			// rejected with 30.476.
			if ( !"Minutes".equalsIgnoreCase( timeUnit ) && !"Hours".equalsIgnoreCase( timeUnit )
					&& !"Days".equalsIgnoreCase( timeUnit ) )
				throw new AdminAPIException( "30.476", new Object[] { "Minutes", "Hours", "Days" },
						HttpServletResponse.SC_BAD_REQUEST );
		}
	}

	/**
	 * Validate the applicability of the policy.
	 *
	 * @param inData The input data
	 * @throws AdminAPIException If the policy applicability is not valid
	 */
	private void validatePolicyApplicability( IDataMap inData ) throws AdminAPIException {
		if ( inData.containsKey( POLICY_APPLICABILITY_KEY ) ) {
			String policy = inData.getAsString( POLICY_APPLICABILITY_KEY );
			// allUsers and allUsersExceptPredefinedUsers are the only accepted values, matched
			// without regard to case.
			if ( !"allUsers".equalsIgnoreCase( policy ) && !"allUsersExceptPredefinedUsers".equalsIgnoreCase( policy ) )
				throw new AdminAPIException( "30.477", new Object[] { "allUsers", "allUsersExceptPredefinedUsers" },
						HttpServletResponse.SC_BAD_REQUEST );
		}
	}

	/**
	 * Merge the values .
	 * 
	 * @param existingValues The existing values.
	 * @param updatedValues  The values to update.
	 * @return a Map containing the updated values
	 */
	private IDataMap mergeValues( IDataMap existingValues, IDataMap updatedValues ) {
		// Request entries overwrite existing ones key by key, and nested records are merged the
		// same way. existingValues itself is changed and then returned.
		updatedValues.entrySet().stream().forEach( e -> {
			String key = e.getKey();
			Object value = e.getValue();
			IDataMap existingNested = existingValues.getAsIDataMap( key );
			// Recursion happens only when both the stored value and the request value are records.
			// A scalar, or a null sent in the request, replaces the stored value outright.
			if ( existingNested != null && ( value instanceof IData || value instanceof IDataMap ) ) {
				// The merged nested map is stored back as IData, matching how transformData stores
				// nested records. This keeps later getAsIDataMap reads on this key consistent.
				existingValues.put( key, mergeValues( existingNested, updatedValues.getAsIDataMap( key ) ).getIData() );
			} else {
				existingValues.put( key, value );
			}
		} );
		return existingValues;
	}

}
