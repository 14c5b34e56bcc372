package com.wm.lang.ns;

/**
 * The audit settings of a node: when its runs are logged. A trigger resets its settings to these
 * defaults (never logged) each time it is read.
 */
public class AuditSettings implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
}
