/*
 * Reads and updates the JWT global settings through two services in one server folder. get reduces
 * the service output to exactly two keys: audience, defaulting to an empty string, and
 * maxGlobalSkew, defaulting to 0. patch validates the request, takes get's output as its base,
 * overlays only the keys the request contains, writes the merged document back, and then calls get
 * again so the response shows what was stored. A field the request omits is therefore written back
 * with its current value.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.util.validator.InputValidator;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.net.HttpURLConnection;

@Resource(name = "JWT global settings")
public class JWTGlobalSettingsResource {

	@ResourceOperation(description = "Retrieves the JWT global settings.", method = "GET", url = "/admin/jwt/globalsettings", out = "com.zallador.is.admin.rec.jwt.JWTGlobalSettingsData")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		try {
			IData outData = Service.doInvoke("wm.server.jwt", "getGlobalSettings", IDataFactory.create());
			IDataMap output = new IDataMap(outData);
			String audience = output.getAsString("audience");
			if(audience == null)
			{
				audience = "";
			}

			Object skew = output.get("maxGlobalSkew");
			// A missing skew reads as 0 instead of failing the integer conversion.
			int maxGlobalSkew = 0;
			if(skew != null)
			{
				maxGlobalSkew = output.getAsInteger("maxGlobalSkew");
			}

			// Clearing the map drops every other key the service returned. For example, {audience:
			// null, maxGlobalSkew: 30, x: 1} becomes {audience: "", maxGlobalSkew: 30}.
			output.clear();
			output.put("audience", audience);
			output.put("maxGlobalSkew", maxGlobalSkew);

			return output;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Updates the JWT global settings.", method = "PATCH", url = "/admin/jwt/globalsettings", in = "com.zallador.is.admin.rec.jwt.JWTGlobalSettingsData", out = "com.zallador.is.admin.rec.jwt.JWTGlobalSettingsData")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		try {


			// Validation runs before any read or write, so a rejected request changes nothing.
			validateInput(in);

			// get ignores its argument, so passing the request here only fetches the current
			// settings.
			IDataMap jwtSettings = get(in);

			if(in.containsKey("audience"))
			{
				// An explicit null audience is stored as an empty string, which clears the
				// setting.
				jwtSettings.put("audience", null != in.getAsString("audience") ? in.getAsString("audience") : "");
			}

			if(in.containsKey("maxGlobalSkew"))
			{
				jwtSettings.put("maxGlobalSkew", in.getAsInteger("maxGlobalSkew"));
			}

			Service.doInvoke("wm.server.jwt", "updateGlobalSettings", jwtSettings.getIData());

			return get(in);

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	private void validateInput(IDataMap input) throws AdminAPIException {
		// An empty body and a body with neither known key get different error codes. For example,
		// {foo: 1} reaches the second check.
		if (input.size() == 0) {
			throw new AdminAPIException("30.245", new Object[] {"audience, maxGlobalSkew" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if ((input.size() > 0) && (!input.containsKey("audience")) && (!input.containsKey("maxGlobalSkew"))) {
			throw new AdminAPIException("30.380", new Object[] {"audience, maxGlobalSkew" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (input.containsKey("audience")) {
			Object audience = input.get("audience");
			// A null audience is allowed here, and patch later turns it into an empty string.
			if (audience != null && !(audience instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { "audience" }, HttpURLConnection.HTTP_BAD_REQUEST);
			}
		}

		if (input.containsKey("maxGlobalSkew")) {
			Object skew = input.get("maxGlobalSkew");
			// Only non-null boxed integral types pass. A Double 5.0 or the string "5" is rejected,
			// as is an explicit null.
			if (skew == null || !(skew instanceof Integer) && !(skew instanceof Long) && !(skew instanceof Short) && !(skew instanceof Byte)) {
				throw new AdminAPIException("30.170", new Object[] { "maxGlobalSkew" }, HttpURLConnection.HTTP_BAD_REQUEST);
			}
			// Checks the string form against Integer.MAX_VALUE, so a Long such as 3000000000
			// passes the type check but fails here. The non-negative check follows.
			validateIntUpperLimit("maxGlobalSkew", input.getAsString("maxGlobalSkew"), 2147483647);
			Validator.validateNonNegativeInteger(input.getAsString("maxGlobalSkew"), "maxGlobalSkew");

		}
	}
	private void validateIntUpperLimit(String key, String value, int max) throws AdminAPIException {
		InputValidator inputValidator = InputValidator.getInstance();
		// A null return from the validator signals that the value is out of range, and the error
		// reports both the key and the limit.
		value = inputValidator.validateIntegerSmallerEqualThan(value, max);
		if (value == null) {
			throw new AdminAPIException("30.607", new Object[] { key, Integer.valueOf(max) }, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}
}
