// Stand-in for the Maverick SSH client API (com.maverick.ssh), which no registry serves: a failure of SSH.
package com.maverick.ssh;

public class SshException extends Exception {

    private static final long serialVersionUID = 1L;

    public SshException(String message, Throwable cause) {
        super(message, cause);
    }
}
