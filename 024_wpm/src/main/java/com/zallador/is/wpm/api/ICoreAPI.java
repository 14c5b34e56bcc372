package com.zallador.is.wpm.api;

import com.zallador.is.wpm.config.CoreConfig;

import java.util.Set;

import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.merge.MergeStrategy;

/**
 * Core API functions for codeless use of WPM-CLI/API.
 */
public interface ICoreAPI {

    /* CREATE methods */

    /**
     * Creates a set of packages from comma-separated list of package string values.
     *
     * @param packages Comma-separated list of package string values.
     * @return A set of ready-to-use packages.
     */
    Set<IPackage> createPackages(String... packages);

    /**
     * Creates named package.
     *
     * @param packageName Package name string value.
     * @return Ready-to-use package.
     */
    IPackage createPackage(String packageName);

    /**
     * Creates named Package Repository.
     *
     * @param alias Repository alias (must be unique or string "") .
     * @param type Type of repository.
     * @return Package Repository object for use with core commands such as install, update and upload.
     * @throws RepositoryException When p_Alias is not an empty string and it matches the alias of an existing repository, or type does not correspond to a currently supported value.
     */
    IRepository getRepository(String alias, RepositoryType type) throws RepositoryException;

    /**
     * Create a new empty configuration object.
     *
     * @return CoreConfig object.
     */
    CoreConfig createConfig();

    /* Core commands */

    /**
     * Executes the Update command sequence and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param packages Set of package objects to process
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse update(IRepository repository, Set<IPackage> packages) throws WpmException;

    /**
     * Executes the Update command sequence and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param packages Set of package objects to process
     * @param force Boolean flag that indicates whether the package re-deployment should be forced.
     * @param keepStatus Boolean flag to override setting of package status to its default state.
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse update(IRepository repository, Set<IPackage> packages,
        boolean force, boolean keepStatus) throws WpmException;

    /**
     * Executes the Install command and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param packages Set of package objects to process
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse install(IRepository repository, Set<IPackage> packages) throws WpmException;

    /**
     * Executes the Install command and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param packages Set of package objects to process
     * @param force Boolean flag that indicates whether the package re-deployment should be forced.
     * @param keepStatus Boolean flag to override setting of package status to its default state.
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse install(IRepository repository, Set<IPackage> packages,
        boolean force, boolean keepStatus) throws WpmException;

    /**
     * Executes the (group) Install command and returns Response outcome.
     *
     * @param registry WPR client object.
     * @param packages Set of package objects to process (package names and versions).
     * @return Response object to return to the caller.
     */
    IResponse install(IRegistry registry, Set<IPackage> packages);

    /**
     * Executes the (group) Update command and returns Response outcome.
     *
     * @param registry WPR client object.
     * @param packages Set of package objects to process (package names and versions).
     * @return Response object to return to the caller.
     */
    IResponse update(IRegistry registry, Set<IPackage> packages);

    /**
     * Executes the Remove command sequence and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param packages Set of package objects to process
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse remove(IRepository repository, Set<IPackage> packages) throws WpmException;

    /**
     * Executes the Validate command and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param packages Set of package objects to process
     * @return IResponse object to return to the caller.
     */
    IResponse validate(IRepository repository, Set<IPackage> packages);

    /**
     * Executes the List command and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @return IResponse object to return to the caller.
     */
    IResponse list(IRepository repository);

    /**
     * Executes the status command sequence and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @return IResponse object to return to the caller.
     */
    IResponse status(IRepository repository);

    /**
     * Executes the Search command and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param searchString String value to use in a search.
     * @return IResponse object to return to the caller.
     */
    IResponse search(IRepository repository, String searchString);

    /**
     * Executes the Clean command and returns IResponse outcome.
     *
     * @param packages Set of package objects to process
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse clean(Set<String> packages) throws WpmException;

    /**
     * Executes the Clean command and returns IResponse outcome.
     *
     * @param packages Set of package objects to process
     * @param repoAlias Alias of repository to use for clean purpose.
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse clean(Set<String> packages, String repoAlias) throws WpmException;

    /**
     * Executes the Clean command and returns IResponse outcome.
     *
     * @return IResponse object to return to the caller.
     */
    IResponse cleanAll();

    /**
     * Executes the Clean command and returns IResponse outcome.
     * Extracts set of version strings from SkinnyResponse.
     * Then removes cached assets with those versions.
     *
     * @param statusResponse Response objects that returns from Status command (contains set of versions)
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse clean(IResponse statusResponse) throws WpmException;

    /**
     * Executes the (re) Save command sequence and returns IResponse outcome.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param commitMsg Commit message to apply to repository.
     * @param userName User name to attach to commited files in Git repository.
     * @param userEmail User E-mail to attach to commited files in Git repository.
     * @param files Set of files to commit to the repository.
     * @param push Boolean flag that indicates whether commited files should be pushed to the remote repository.
     * @param force Boolean flag that, if 'true', indicates commit must use force option.
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse commitAndPush(IRepository repository, String commitMsg,
        String userName, String userEmail, Set<String> files,
        boolean push, boolean force) throws WpmException;

    /**
     * Executes the Pull command sequence.
     *
     * @param repository Repository that contains package manifests for the desired version of packages.
     * @param type Use 'merge' or 'rebase'
     * @param autoStash Set autostash value (default git behavior)
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    IResponse pull(IRepository repository, MergeStrategy type, boolean autoStash) throws WpmException;

    /**
     * Executes the List Commits command and returns IResponse outcome.
     *
     * @param repository Repository for the commits.
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    public IResponse listCommits(IRepository repository) throws WpmException;

    /**
     * Executes the Reset command and returns IResponse outcome.
     *
     * @param repository Repository type.
     * @param resetType Type of reset
     * @param ref Ref value string
     * @return IResponse object to return to the caller.
     * @throws WpmException Certain IS instance package state objects can throw exceptions.
     */
    public IResponse reset(IRepository repository, ResetCommand.ResetType resetType, String ref) throws WpmException;
}
