/*
 * Answers an IResponse by delegation: status and messages come from the OperationState, the name
 * and local folder from the IRepository, so neither may be null when these getters are called.
 */
package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;

import java.io.File;
import java.util.List;

/**
 * Response of an operation on a repository.
 */
public class RepoResponse implements IResponse {

    private final IRepository repository;
    private final OperationState state;

    public RepoResponse(IRepository repository, OperationState state) {
        this.repository = repository;
        this.state = state;
    }

    @Override
    public Status getStatus() {
        return state.getStatus();
    }

    @Override
    public List<IMessage> getMessages() {
        return state.getMessages();
    }

    @Override
    public String getRepositoryName() {
        return repository.getName();
    }

    @Override
    public File getRepositoryLocalRepo() throws WpmException {
        return repository.getWorkingDir();
    }
}
