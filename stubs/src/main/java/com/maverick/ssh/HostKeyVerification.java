// Stand-in for the Maverick SSH client API (com.maverick.ssh), which no registry serves: the check an
// SSH client makes of the key a server shows, before it goes on.
package com.maverick.ssh;

import com.maverick.ssh.components.SshPublicKey;

public interface HostKeyVerification {

    /** True to accept the key that the server at host (host:port) showed. */
    boolean verifyHost(String host, SshPublicKey key) throws SshException;
}
