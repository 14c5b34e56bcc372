package com.zallador.is.wpm.impl.git;

/**
 * Holds the git resources shipped with the client (such as its default SSH keys under /ssh); the
 * class anchors their lookup in the jar.
 */
public final class WpmGitManager {

    private WpmGitManager() {
    }
}
