package com.zallador.is.wpm.repo.git.jgit;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * Git entry points bound to the working directory of the repository being opened.
 */
public final class WpmGit {

    private static File workingDir;

    private WpmGit() {
    }

    public static synchronized void setWorkingDir(File dir) {
        workingDir = dir;
    }

    /**
     * Returns a command that gives the repository of the working directory without writing it:
     * the clone that follows needs an empty directory and fills the repository in.
     *
     * @return the init command
     */
    public static synchronized InitCommand init() {
        final File dir = workingDir;
        return new InitCommand() {
            @Override
            public Git call() {
                try {
                    return new Git(new FileRepositoryBuilder().setWorkTree(dir)
                            .setGitDir(new File(dir, Constants.DOT_GIT)).build());
                } catch (IOException e) {
                    throw new JGitInternalException(e.getMessage(), e);
                }
            }
        };
    }
}
