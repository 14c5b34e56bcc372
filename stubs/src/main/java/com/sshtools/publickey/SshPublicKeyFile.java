// Stand-in for the SSHTools public key files (com.sshtools.publickey), which no registry serves: a
// public key as the text of a key file.
package com.sshtools.publickey;

import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;

import java.util.Base64;

public class SshPublicKeyFile {

    private final SshPublicKey key;
    private final String comment;

    SshPublicKeyFile(SshPublicKey key, String comment) {
        this.key = key;
        this.comment = comment;
    }

    /** The OpenSSH form: the key type, the Base64 of the encoded key, and the comment when there is one. */
    public String toString() {
        try {
            return key.getAlgorithm() + " " + Base64.getEncoder().encodeToString(key.getEncoded())
                + (comment == null || comment.isEmpty() ? "" : " " + comment);
        } catch (SshException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
