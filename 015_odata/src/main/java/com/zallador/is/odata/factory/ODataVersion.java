package com.zallador.is.odata.factory;

import java.util.Locale;

/**
 * An OData protocol version by name, such as "V2". Names compare ignoring case, so a schema that
 * says "v2" finds the factories registered under "V2".
 */
public class ODataVersion {

	private final String version;

	public ODataVersion(String version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ODataVersion && version.equalsIgnoreCase(((ODataVersion) o).version);
	}

	@Override
	public int hashCode() {
		return version.toLowerCase(Locale.ROOT).hashCode();
	}

	@Override
	public String toString() {
		return version;
	}
}
