package com.zallador.is.integrationlive.connector.um;

import java.io.Serializable;

/**
 * <p>
 * Utility class to help determine if two UM Connection are logically the same. A
 * UM Connection key is defined by the alias name, the stage and the tenant alias.
 * 
 *
 */
public class UMConnectionKey implements Serializable {

	public static final String UNKNOWN_TENANT_ALIAS = "unknown";

	private String aliasName;
	private String stage;
	private String tenantAlias;
	
	

	/**
	 * not for public instantiation
	 */
	private UMConnectionKey() {
		// hidden on purpose
	}

	/**
	 * 
	 * @param aliasName
	 * @param stage
	 */
	public UMConnectionKey(String aliasName, String stage) {
		super();
		// Alias and stage are required, and a null is rejected with IllegalStateException.
		if (aliasName == null)
			throw new IllegalStateException("aliasName may not be null");

		if (stage == null)
			throw new IllegalStateException("stage may not be null");

		this.aliasName = aliasName;
		this.stage = stage;
	}

	/**
	 * 
	 * @param aliasName
	 * @param stage
	 * @param tenantAlias
	 */
	public UMConnectionKey(String aliasName, String stage, String tenantAlias) {
		this(aliasName, stage);

		if (tenantAlias == null)
			throw new IllegalStateException("tenantAlias may not be null");

		this.tenantAlias = tenantAlias;

	}

	public String getAliasName() {
		return aliasName;
	}

	public String getStage() {
		return stage;
	}
	
	public String getTenantAlias() {
		// The two-argument constructor leaves tenant null. It becomes "default" on first read, so
		// equals and hashCode treat a missing tenant as "default".
		if(tenantAlias == null) {
			tenantAlias = "default";
			
		}
			return tenantAlias;
	}
	
	public String toString() {
		// The composite form is tenant/alias@stage, e.g. "t1/orders@dev", which the parse methods
		// below take apart.
		return getTenantAlias() + "/" + aliasName + "@" + stage.toString();
	}

	public static String getNameFromCompositeKey(String fullKey) {
		if (fullKey != null) {
			int posNameStart = fullKey.indexOf("/");

			// The "/" must come after index 0 and the first "@" after it: "t1/orders@dev" yields
			// "orders".
			if (posNameStart > 0) {
				int posNameEnd = fullKey.indexOf("@");
				if (posNameEnd > posNameStart) {
					return fullKey.substring(posNameStart + 1, posNameEnd);
				}
			}
		}
		return null;
	}

	public static String getStageFromCompositeKey(String fullKey) {
		if (fullKey != null) {
			int posStageStart = fullKey.indexOf("@");
			// The stage is everything after the first "@", so "t1/orders@" yields an empty stage
			// rather than null.
			if (posStageStart > 0 && fullKey.length() > posStageStart) {
				return fullKey.substring(posStageStart + 1);
			}
		}
		return null;
	}

	public static String getTenantAliasFromCompositeKey(String fullKey) {
		String tenantAlias = null;
		if (fullKey != null) {
			int tenantAliasEnd = fullKey.indexOf("/");
			// A leading "/" or no "/" at all yields a null tenant.
			if (tenantAliasEnd > 0) {
				tenantAlias = fullKey.substring(0, tenantAliasEnd);
			}
		}
		return tenantAlias;
	}

	public static UMConnectionKey parseKey(String strValue) {
		UMConnectionKey connKey = null;
		if (strValue != null) {
			// Any part that parses to null makes the constructor throw IllegalStateException. A
			// string without tenant, "/" or "@" is therefore rejected, not defaulted.
			connKey = new UMConnectionKey(getNameFromCompositeKey(strValue), getStageFromCompositeKey(strValue),
					getTenantAliasFromCompositeKey(strValue));
		}
		return connKey;
	}

	@Override
	public boolean equals(Object key) {

		if (key == this)
			return true;
		if (key instanceof UMConnectionKey) {
			UMConnectionKey tmp = (UMConnectionKey) key;
			return aliasName.equals(tmp.aliasName) && stage.equals(tmp.stage)
					&& getTenantAlias().equals(tmp.getTenantAlias());
		}
		return false;
	}

	/**
	 * Hash code of the concatenated alias name, stage and tenant alias.
	 * 
	 * @return hashCode for quick compare
	 */
	@Override
	public int hashCode() {
		// The hash uses the same three fields as equals, including the "default" tenant fallback,
		// so keys that are equal hash alike.
		String tmp = aliasName + stage + getTenantAlias();
		return tmp.hashCode();
	}

}
