/*
 * Makes JGit's SSHD-based session factory offer one fixed private key instead of the default
 * identities it would look up in the SSH directory.
 */
package com.zallador.is.wpm.security.git.ssh;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.transport.sshd.SshdSessionFactory;

/**
 * SSH session factory that authenticates with one given private key.
 */
public class CustomSshSessionFactory extends SshdSessionFactory {

    private final String privateKeyPath;

    public CustomSshSessionFactory(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    @Override
    protected List<Path> getDefaultIdentities(File sshDir) {
        // The sshDir argument is ignored; a relative path resolves against the current working
        // directory.
        return Collections.singletonList(Paths.get(privateKeyPath));
    }
}
