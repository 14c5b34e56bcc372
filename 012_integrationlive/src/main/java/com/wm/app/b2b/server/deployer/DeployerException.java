package com.wm.app.b2b.server.deployer;

/**
 * A package's deployable assets could not be described.
 */
public class DeployerException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeployerException(String msg) {
        super(msg);
    }
}
