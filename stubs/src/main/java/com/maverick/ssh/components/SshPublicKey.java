// Stand-in for the Maverick SSH client API (com.maverick.ssh), which no registry serves: a public key
// as SSH names and encodes it.
package com.maverick.ssh.components;

import com.maverick.ssh.SshException;

public interface SshPublicKey {

    /** The SSH name of the key's type, e.g. "ssh-rsa" or "ecdsa-sha2-nistp256". */
    String getAlgorithm();

    /** The key in the SSH wire encoding. */
    byte[] getEncoded() throws SshException;
}
