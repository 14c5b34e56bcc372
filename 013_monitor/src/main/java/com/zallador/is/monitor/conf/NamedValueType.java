/*
 * Kinds of named value: environment variable, system property, field name or local variable.
 */
package com.zallador.is.monitor.conf;

public enum NamedValueType {
	ENV_VAR, SYSTEM_PROPERTY, FIELD_NAME, LOCAL_VAR;
}
