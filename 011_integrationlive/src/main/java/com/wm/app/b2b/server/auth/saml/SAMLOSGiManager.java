/*
 * Builds unsigned SAML 2.0 assertions as plain XML strings: the issuer is the server name, the
 * subject is the given user, and the validity window opens at issue time and closes five minutes
 * later. A single shared instance is returned by instance().
 */
package com.wm.app.b2b.server.auth.saml;

import com.wm.app.b2b.server.ServerAPI;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

/**
 * Makes SAML 2.0 assertions that name a user of this server as their subject, issued by this
 * server and valid for five minutes.
 */
public final class SAMLOSGiManager {

	private static final SAMLOSGiManager INSTANCE = new SAMLOSGiManager();

	private SAMLOSGiManager() {
	}

	public static SAMLOSGiManager instance() {
		return INSTANCE;
	}

	public String generateAssertion(String userName) {
		// Truncating to whole seconds makes IssueInstant and NotBefore identical, second-precision
		// ISO-8601 instants.
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		// The ID starts with "_" because an XML ID may not begin with a digit and a UUID may.
		return "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_" + UUID.randomUUID() + "\" IssueInstant=\"" + now
				+ "\" Version=\"2.0\"><saml2:Issuer>" + escape(ServerAPI.getServerName()) + "</saml2:Issuer><saml2:Subject><saml2:NameID>" + escape(userName)
				+ "</saml2:NameID></saml2:Subject><saml2:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + now.plus(5, ChronoUnit.MINUTES)
				+ "\"/></saml2:Assertion>";
	}

	/**
	 * A null input gives an empty string. The ampersand is replaced first so that the entities
	 * added afterwards are not escaped again.
	 */
	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
