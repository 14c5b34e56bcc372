/*
 * Exposes the server's CSRF guard settings as REST operations by translating between the API's
 * field shapes and the wm.server.csrfguard Integration Server services. Reads call the config
 * service, rename isEnabled to enabled, and turn the three list fields from single strings into
 * string arrays. Writes reverse this, collapsing arrays into de-duplicated strings joined with NL
 * and renaming enabled back. PUT sends omitted lists as null, while PATCH first reads the current
 * settings and keeps any field the caller leaves out. Both writes return a fresh read so the
 * response shows the stored state after the save.
 */
package com.zallador.is.admin.res;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.AdminAPIUtils.SUPPORTED_TYPE;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.security.csrf.CSRFGuardConfig;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@Resource(name = "CSRF guard", tags = "csrfguard")
public class CsrfGuardResource extends BaseResource {
	/**
	 * Separator used when joining list values into the single string that the save service
	 * receives.
	 */
	private static final String NL = "\n";
	private static final String INTERFACE = "wm.server.csrfguard";
	private static final String GET_CONFIG = "getCSRFGuardConfigDetails";
	private static final String GET_TOKEN = "getCSRFSecretToken";
	private static final String UPDATE = "saveCSRFGuardSettings";
	@ResourceOperation(description = "Retrieves CSRF guard settings.", method = "GET", url = "/admin/csrfguard", 
		out = "com.zallador.is.admin.rec.csrfguard.CsrfGuardInOut"
	)
	public IDataMap get(final IDataMap in) throws AdminAPIException {
		final IData inData = IDataFactory.create();
		
		try {
			// An empty IData is passed, so no request fields reach the config service.
			final IData outData = Service.doInvoke(INTERFACE, GET_CONFIG, inData);
			AdminAPIUtils.convertStringToBoolean(outData.getCursor(), "isEnabled");
			final IDataMap outDataMap = new IDataMap(outData);
			// Must run after convertStringToBoolean, which works on the isEnabled key that this
			// call renames to enabled.
			populateStatusInOutput(outDataMap);
			outDataMap.put("excludedUserAgents", CSRFGuardConfig.convertStringToList(
					outDataMap.getAsString(("excludedUserAgents"))).toArray(new String[0]));
			outDataMap.put("unprotectedURLs", CSRFGuardConfig
					.convertStringToList(outDataMap.getAsString("unprotectedURLs")).toArray(new String[0]));
			outDataMap.put("landingPages", CSRFGuardConfig
					.convertStringToList(outDataMap.getAsString("landingPages")).toArray(new String[0]));
			return outDataMap;
		} catch (final AdminAPIException e) {
			throw e;
		} catch (final Exception e1) {
			throw AdminAPIUtils.newAdminAPIException(e1, false);
		}
	}

	private void populateStatusInOutput(IDataMap outDataMap) {
		outDataMap.put("enabled", outDataMap.get("isEnabled"));
		outDataMap.remove("isEnabled");
	}
	/**
	 * Used by put and patch after their checks, because the save service is given isEnabled while
	 * callers send enabled.
	 */
	private void populateStatusInInput(IDataMap outDataMap) {
		outDataMap.put("isEnabled", outDataMap.get("enabled"));
		outDataMap.remove("enabled");
	}
	@ResourceOperation(description = "Retrieves CSRF secure token.", method = "GET", url = "/admin/csrfguard/token", 
		out = "com.zallador.is.admin.rec.csrfguard.CsrfSecureTokenOut"
	)
	public IDataMap getToken(final IDataMap in) throws AdminAPIException {
		final IData inData = IDataFactory.create();

		try {
			final IData outData = Service.doInvoke(INTERFACE, GET_TOKEN, inData);
			final IDataMap outDataMap = new IDataMap(outData);
			// Everything except the token value is cleared, so the response holds only the
			// X-CSRF-TOKEN entry.
			final String token = outDataMap.getAsString("TOKEN_VALUE");
			outDataMap.clear();
			outDataMap.put("X-CSRF-TOKEN", token);
			return outDataMap;
		} catch (final AdminAPIException e) {
			throw e;
		} catch (final Exception e1) {
			throw AdminAPIUtils.newAdminAPIException(e1, false);
		}
	}

	@ResourceOperation(description = "Replaces CSRF guard settings.", method = "PUT", url = "/admin/csrfguard", 
		in = "com.zallador.is.admin.rec.csrfguard.CsrfGuardInOut",
		out = "com.zallador.is.admin.rec.csrfguard.CsrfGuardInOut"
	)
	public IDataMap put(final IDataMap in) throws AdminAPIException {

		try {
			final IDataMap inDataMap = new IDataMap(in);
			// Only the type of enabled is checked here; a missing enabled is passed on as is.
			Validator.validateFieldType(inDataMap, "enabled", SUPPORTED_TYPE.BOOLEAN);
			// The default is null: in a full replace, an omitted list is saved as null rather than
			// keeping its current value.
			setValueFor(inDataMap, "excludedUserAgents", null);
			setValueFor(inDataMap, "unprotectedURLs", null);
			setValueFor(inDataMap, "landingPages", null);
			validateDenialAction(inDataMap);
			populateStatusInInput(inDataMap);
			// The service's output is ignored; the response comes from the fresh read below.
			Service.doInvoke(INTERFACE, UPDATE, inDataMap.getIData());
			
			return this.get(new IDataMap());
		} catch (final AdminAPIException e) {
			// Rethrown unwrapped so a validation error keeps its own code and 400 status instead
			// of going through newAdminAPIException.
			throw e;
		} catch (final Exception e1) {
			throw AdminAPIUtils.newAdminAPIException(e1, false);
		}

	}
	/**
	 * Accepts an absent denialAction. Otherwise the value must equal ERROR or REDIRECT exactly, so
	 * 'redirect' fails with code 30.328 and status 400.
	 */
	private void validateDenialAction(final IDataMap inDataMap) throws AdminAPIException {
			// DenialAction can either be 'ERROR' or 'REDIRECT'
			Validator.validateFieldType(inDataMap, "denialAction", SUPPORTED_TYPE.STRING);
			final String denialAction = inDataMap.getAsString("denialAction");
			if (null != denialAction) {
				final boolean isValidValue = "REDIRECT".equals(denialAction)
						|| "ERROR".equals(denialAction);
	
				if (!isValidValue) {
					throw new AdminAPIException("30.328", 
							new Object[] {denialAction, "ERROR", "REDIRECT"}, 400);
				}
			} 
		}
	@ResourceOperation(description = "Updates CSRF guard settings.", method = "PATCH", url = "/admin/csrfguard", 
		in = "com.zallador.is.admin.rec.csrfguard.CsrfGuardInOut",
		out = "com.zallador.is.admin.rec.csrfguard.CsrfGuardInOut"
	)
	public IDataMap patch(final IDataMap in) throws AdminAPIException {
		
		try {
			// The current settings are read first; they supply every field this request leaves
			// out.
			final IDataMap existingDataMap = this.get(new IDataMap());
			final IDataMap inDataMap = new IDataMap(in);
			Validator.validateFieldType(inDataMap, "enabled", SUPPORTED_TYPE.BOOLEAN);

			// Filled from the current state so the save gets the stored flag; the key is then
			// renamed to isEnabled.
			if (null == inDataMap.get("enabled")) {
				inDataMap.put("enabled", existingDataMap.get("enabled"));
			}
			populateStatusInInput(inDataMap);
			// The default is the current list joined with NL, so an omitted list is kept, while an
			// explicit null or an empty array still clears it through setValueFor.
			setValueFor(inDataMap, "excludedUserAgents", String.join(NL,
					existingDataMap.getAsStringArray("excludedUserAgents")));
			setValueFor(inDataMap, "unprotectedURLs", String.join(NL,
					existingDataMap.getAsStringArray("unprotectedURLs")));

			setValueFor(inDataMap, "landingPages",
					String.join(NL, existingDataMap.getAsStringArray("landingPages")));
			Validator.validateFieldType(inDataMap, "denialAction",SUPPORTED_TYPE.STRING);

			// A missing denialAction keeps the stored one without validating it again; a supplied
			// one must pass validateDenialAction.
			if (null == inDataMap.get("denialAction")) {
				inDataMap.put("denialAction", existingDataMap.get("denialAction"));
			} else {
				validateDenialAction(inDataMap);
			}

			Service.doInvoke(INTERFACE, UPDATE, inDataMap.getIData());

			return this.get(new IDataMap());

		}  catch (final AdminAPIException e) {
			throw e;
		} catch (final Exception e1) {
			throw AdminAPIUtils.newAdminAPIException(e1, false);
		}

	}
	/**
	 * Turns one list field into the form the save service receives, using defaultValue only when
	 * the key is absent or holds a non-array. For example, the array a, b, a becomes a and b
	 * joined by NL, in first-seen order; an empty array becomes null; an explicit null stays null.
	 */
	private void setValueFor(final IDataMap inDataMap, final String fieldName,
			final String defaultValue) throws AdminAPIException {
		
		final boolean keyPresent = inDataMap.containsKey(fieldName);
		final Object fieldValue = inDataMap.get(fieldName);
		Set<String> set = null;
		// case: when fieldName is passed as
		// "excludedUserAgents": null,
		// "unprotectedURLs": null,
		// "landingPages": null,
		// In such cases, we need to reset the field value to null
		// So, put the incoming values as it is.
		if (keyPresent && null == fieldValue) {
			inDataMap.put(fieldName, null);
		} else {

			// set the values from in
			if (fieldValue instanceof Object[]) {
				// case 1: field value is a non-empty array
				// convert the array into 1 string, with each distinct element separated by NL.
				if (((Object[]) fieldValue).length > 0) {
					Validator.validateFieldType(inDataMap, fieldName, SUPPORTED_TYPE.STRING_ARRAY);
					final String[] value = (String[]) fieldValue;
					set = new LinkedHashSet<>(Arrays.asList(value));
					inDataMap.put(fieldName, String.join(NL, set));
				} else {
					// case 2: field value is an empty array
					// convert the array to null
					inDataMap.put(fieldName, null);
				}
			} else {
				// If a field is not passed, then do a defaulting
				if (keyPresent) {
					// A present non-array value is type-checked as a string array before it is
					// replaced by the default.
					Validator.validateFieldType(inDataMap, fieldName, SUPPORTED_TYPE.STRING_ARRAY);
				}
				inDataMap.put(fieldName, defaultValue);
			}
		}
	}

}
