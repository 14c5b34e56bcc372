package com.zallador.is.wpm.api;

import java.io.File;
import java.util.List;

/**
 * Result of a core command.
 */
public interface IResponse {

    /**
     * @return the overall status
     */
    Status getStatus();

    /**
     * @return the messages of the operation
     */
    List<IMessage> getMessages();

    /**
     * @return the name of the repository the operation ran on
     */
    String getRepositoryName();

    /**
     * @return the local working directory of that repository
     * @throws WpmException when the working directory cannot be resolved
     */
    File getRepositoryLocalRepo() throws WpmException;
}
