/*
 * Carries the endpoints, flow and scopes of an OAuth 2.0 scheme on top of the base type and name,
 * and turns it into a record and back. getIData extends the base record with these fields, and
 * create rebuilds the object from the same keys, turning the scopes record into a list of name and
 * description pairs.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/** An OAuth 2.0 security scheme: its flow, endpoints and scopes. */
public class OAuth2Definition extends AbstractSecuritySchemeDefinition {

	private final String authorizationUrl;
	private final String tokenUrl;
	private final String flow;
	private final List<Scopes> scopes;

	public OAuth2Definition(String type, String authorizationUrl, String tokenUrl, String flow, List<Scopes> scopes, String name) {
		super(type, name);
		this.authorizationUrl = authorizationUrl;
		this.tokenUrl = tokenUrl;
		this.flow = flow;
		this.scopes = scopes;
	}

	public String getAuthorizationUrl() {
		return authorizationUrl;
	}

	public String getTokenUrl() {
		return tokenUrl;
	}

	public String getFlow() {
		return flow;
	}

	public List<Scopes> getScopes() {
		return scopes;
	}

	@Override
	public IData getIData() {
		// Starts from the base record so that type and name are written alongside the OAuth
		// fields.
		IDataMap map = new IDataMap(super.getIData());
		RsdUtil.putNonNull(map, "authorizationUrl", authorizationUrl);
		RsdUtil.putNonNull(map, "tokenUrl", tokenUrl);
		RsdUtil.putNonNull(map, "flow", flow);
		// Scopes are stored as one record mapping each scope name to its description; the record
		// is written even when scopes is null or empty.
		IDataMap s = new IDataMap();
		if (scopes != null) {
			for (Scopes scope : scopes)
				s.put(scope.getName(), scope.getDescription());
		}
		map.put("scopes", s.getIData());
		return map.getIData();
	}

	static OAuth2Definition create(IDataMap map) {
		List<Scopes> scopes = new ArrayList<>();
		// A missing scopes record yields an empty list rather than null, even though the
		// constructor itself accepts null.
		IData s = map.getAsIData("scopes");
		if (s != null) {
			// A null description stays null instead of turning into the text "null".
			for (java.util.Map.Entry<String, Object> e : new IDataMap(s).entrySet())
				scopes.add(new Scopes(e.getKey(), e.getValue() == null ? null : e.getValue().toString()));
		}
		return new OAuth2Definition(map.getAsString("type"), map.getAsString("authorizationUrl"), map.getAsString("tokenUrl"),
			map.getAsString("flow"), scopes, map.getAsString("name"));
	}
}
