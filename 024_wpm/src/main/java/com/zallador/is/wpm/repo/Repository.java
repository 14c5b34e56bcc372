package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.CoreManager;
import com.zallador.is.wpm.api.IAuthStrategy;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.BaseRepoConfig;
import com.zallador.is.wpm.security.AuthStrategyNone;
import com.zallador.is.wpm.utils.WpmUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class Repository implements IRepository {

    // ----------- Attributes ------------

    /**
     * Name or alias of the {@code Repository}.
     */
    private String name = null;

    /**
     * Directory where the source is downloaded.
     */
    private File workingDir = null;

    /**
     * Authorization schema to be used by the {@code Repository}. Depending on the type of repository, its members may be extended.
     */
    private IAuthStrategy authStrategy = null;

    /**
     * URL from where the repository is to be downloaded.
     */
    private String location = null;
    
    /**
     * Whether the repository structure is ignored.
     */
    private boolean ignoreStructure = false;

    /**
     * Keeps track of whether the repository is open or not.
     */
    protected boolean open = false;

    // ----------- Constructors ------------

    protected Repository() {
    }

    protected Repository(final String name) {

        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("'name' is a required parameter");
        }

        this.name = name;
    }

    // ----------- Getters & Setters ------------

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {

        if (name == null) {
            throw new IllegalArgumentException("'name' is a required parameter");
        }

        this.name = name;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void setLocation(final String location) {
        this.location = location;
    }

    @Override
    public File getWorkingDir() throws WpmException {

        if (workingDir == null) {

            try {
                workingDir = WpmUtils.createDefaultWorkingDir();

            } catch (final Exception e) {
                throw new WpmException((String.format("Unable to create default working directory. Details: %s", e.getMessage())));
            }
        }

        return workingDir;
    }

    @Override
    public void setWorkingDir(final File workingDir) {

        if (workingDir == null) {
            throw new IllegalArgumentException("'workingDir' is a required parameter");
        }

        this.workingDir = workingDir;
    }

    public void setIgnoreStructure(boolean ignoreStructure) {
    	this.ignoreStructure = ignoreStructure;
    }

    @Override
    public boolean getIgnoreStructure() {
    	return ignoreStructure;
    }
    
    @Override
    public boolean isWorkingDirExists() {
        return workingDir != null && workingDir.exists();
    }

    // ----------- Methods ------------

    /**
     * Resolves the working directory from the repository alias configuration and creates it in the local file system if missing.
     *
     * @param location Repository alias used to look up the configuration
     *
     * @throws WpmException General {@code Repository} exception
     */
    protected void init(final String location) throws WpmException {

        // Update working directory reading the repository alias
        if (location != null) {

            final BaseRepoConfig repoConfig = CoreManager.instance().getCoreConfig().getRepoConfigByAlias(location);

            if (repoConfig != null) {

                final String workingDirPath = repoConfig.getWorkingDir();

                if (StringUtils.isNotEmpty(workingDirPath)) {
                    setWorkingDir(new File(workingDirPath));
                }
            }
        }

        // If the local working directory does not exists, create it
        getWorkingDir();
        if (!isWorkingDirExists() && !workingDir.mkdirs()) {
            throw new RepositoryException(String.format("Cannot create local directory to contain repository in %s:", workingDir.getAbsolutePath()));
        }
    }

    @Override
    public void destroy() throws WpmException {

        if (isOpen()) {
            throw new RepositoryException("Cannot delete an open repository");
        }

        try {
            FileUtils.deleteDirectory(getWorkingDir());
			System.out.println("destroy is called, local repo " + getWorkingDir() + " is deleted");
        } catch (final Exception e) {
            throw new RepositoryException(String.format("Cannot delete local repository directory '%s'. Details: %s", getWorkingDir(), e.getMessage()));
        }
    }

    @Override
    public IAuthStrategy getAuthStrategy() {

        if (authStrategy == null) {
            authStrategy = new AuthStrategyNone();
        }

        return authStrategy;
    }

    public void setAuthStrategy(final IAuthStrategy authStrategy) {
        this.authStrategy = authStrategy;
    }
}
