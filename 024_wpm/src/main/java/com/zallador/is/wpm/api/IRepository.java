package com.zallador.is.wpm.api;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.PushResult;

/**
 * IRepository interface specifies the method signatures and named constants used to support Git repository type.
 */
public interface IRepository {

    /* Repository settings */
    /**
     * Get repository registered alias name value.
     *
     * @return String Alias name.
     */
    public String getName();

    /**
     * Return *true* if repository is configured so the package container
     * structure is not maintained always generated in line feed format.
     *
     * @return true if the top-level package with all external resources should be created.
     */
    boolean getIgnoreStructure();

    /**
     * Get repository type value.
     *
     * @return RepositoryType Enum value.
     */
    public RepositoryType getType();

    /**
     * Get repository location URL value.
     *
     * @return String containing location URL value.
     */
    public String getLocation();

    /**
     * Get repository authentication strategy object.
     *
     * @return IAuthStrategy object.
     */
    public IAuthStrategy getAuthStrategy();

    /* Repository API */

    /**
     * Open the specified Git repository.
     *
     * @param remoteName Name of the remote used when cloning.
     * @param workingDir the working directory into which the repository will be cloned.
     * @param branchName branch to clone, null to clone all branches.
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    void open(String remoteName, File workingDir, String branchName) throws WpmException;

    /**
     * Same as <code>open(String remoteName, File workingDir, String branchName)</code> except that
     * the working directory is passed as a *String*.
     *
     * @param remoteName Name of the remote used when cloning.
     * @param workingDir the working directory file path into which the repository will be cloned.
     * @param branchName branch to clone, null to clone all branches.
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    void open(String remoteName, String workingDir, String branchName) throws WpmException;

    /**
     * Same as open(String remoteName, String workingDir, String branchName) except that the
     * default working directory used is System.getProperty("java.io.tmpdir") +"/localWpmRepo"
     * @param remoteName Name of the remote used when cloning.
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    void open(String remoteName) throws WpmException;

    /**
     * Same as open(String remoteName) except that the
     * default remote name used is the basename of the Git repository value.
     *
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    void open() throws WpmException ;

    /**
     * Returns *true* if the Git repository is open.
     */
    boolean isOpen();

    /**
     * Closes the Git repository.
     *
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    void close() throws WpmException;

    /**
     * Returns *true* if the working directory exists.
     */
    public boolean isWorkingDirExists();

    /**
     * Returns working directory object.
     * @return File object
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    public File getWorkingDir() throws WpmException;

    /**
     * Sets working directory object to the passed parameter value.
     * @param workingDir
     */
    public void setWorkingDir(File workingDir);

    /**
     * Destroys the Git repository.
     *
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    void destroy() throws WpmException;

    /**
     * Checkout a specified references.
     *
     * @param ref Ref to checkout
     */
    void checkout(Ref ref) throws WpmException;

    /**
     * Returns *true* if the given version exists in either the remote or local version sets.
     *
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    boolean versionExists(String version, boolean searchRemote, boolean searchLocal) throws WpmException;

    /**
     * Returns all version strings in either the remote or local version sets.
     *
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    List<String> getAllVersionNumbers(boolean searchRemote, boolean searchLocal) throws WpmException;

    /**
     * Returns commit reference for the give version, if found in either the remote or local version sets.
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    Ref getVersionReference(String version, boolean searchRemote, boolean searchLocal) throws WpmException;

    /**
     * Clones the specified Git repository.
     *
     * @param repoPath Directory path of the cloned repository.
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    void cloneRepository(String repoPath) throws WpmException;

    /**
     * Commits untracked or changed of Git repository to local.
     *
     * @param files set of files to commit or null if commiting all changed files.
     * @param commitMsg Commit message.
     * @param dirPath Direct path of the repository.
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    RevCommit commit(Set<String> files, String commitMsg, String dirPath) throws WpmException;

    /**
     * Push local commits to remote Git repository.
     *
     * @param authStrategy Authentication strategy to user when pushing to remote.
     * @param force True for force-push
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    List<PushResult> push(String authStrategy, boolean force) throws WpmException;

    /**
     * Pull repository from remote.
     *
     * @param type MergeStrategy type (default is MERGE)
     * @param replaceLocal true to perform reset with (default git functionality)
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    PullResult pull(MergeStrategy type, boolean replaceLocal) throws WpmException;

    /**
     * List all commits
     * @return Iterable<RevCommit>
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    public Iterable<RevCommit> listCommits() throws WpmException;

    /**
     * Reset function
     * @param type ResetType
     * @param ref Ref
     * @return Ref
     * @throws WpmException Thrown when there is an error accrssing the Git repo objects.
     */
    public Ref reset(ResetCommand.ResetType type, String ref) throws WpmException;
}
