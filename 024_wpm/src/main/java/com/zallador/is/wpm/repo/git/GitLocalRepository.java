package com.zallador.is.wpm.repo.git;

import com.zallador.is.wpm.api.RepositoryType;

/**
 * A git repository already present in its working directory; versions are looked up in its own
 * tags and branches.
 */
public class GitLocalRepository extends GitRemoteRepository {

    public GitLocalRepository(final String name) {
        super(name);
    }

    @Override
    public RepositoryType getType() {
        return RepositoryType.LOCAL;
    }
}
