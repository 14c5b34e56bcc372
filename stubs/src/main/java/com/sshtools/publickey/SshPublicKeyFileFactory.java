// Stand-in for the SSHTools public key files (com.sshtools.publickey), which no registry serves: makes
// the key file of a public key.
package com.sshtools.publickey;

import com.maverick.ssh.components.SshPublicKey;

public final class SshPublicKeyFileFactory {

    /** The OpenSSH key file format, the one this stand-in writes. */
    public static final int OPENSSH_FORMAT = 0;

    private SshPublicKeyFileFactory() {
    }

    /** The key file of the key with the comment, in the format (OPENSSH_FORMAT). */
    public static SshPublicKeyFile create(SshPublicKey key, String comment, int format) {
        if (format != OPENSSH_FORMAT)
            throw new IllegalArgumentException("Only the OpenSSH key file format is written, not " + format);
        return new SshPublicKeyFile(key, comment);
    }
}
