/*
 * Maps a RepositoryType to a git repository: GIT gives a GitRemoteRepository, LOCAL a
 * GitLocalRepository.
 */
package com.zallador.is.wpm.repo.git;

import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.RepositoryType;

/**
 * Creates repositories by type.
 */
public final class RepositoryFactory {

    private RepositoryFactory() {
    }

    public static IRepository createRepository(String name, RepositoryType type) throws RepositoryException {
        // A null type throws NullPointerException here, before any case is matched.
        switch (type) {
            case GIT:
                return new GitRemoteRepository(name);
            case LOCAL:
                return new GitLocalRepository(name);
            default:
                // Any other type is rejected with a RepositoryException that names it.
                throw new RepositoryException(String.format("Repository type %s is not supported.", type));
        }
    }
}
