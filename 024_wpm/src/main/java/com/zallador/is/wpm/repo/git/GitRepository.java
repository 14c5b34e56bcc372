package com.zallador.is.wpm.repo.git;

import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.repo.Repository;
import com.zallador.is.wpm.repo.git.jgit.WpmGit;
import com.zallador.is.wpm.security.git.GitAuthStrategy;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;
import com.zallador.is.wpm.utils.WpmProgressMonitor;
import com.zallador.is.wpm.utils.WpmUtils;
import com.wm.util.SecurityUtil;
import com.wm.util.Strings;
import com.wm.util.security.TrustAllTrustManager;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.net.ssl.TrustManager;

import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.TagOpt;
import org.eclipse.jgit.transport.TransportHttp;
import org.eclipse.jgit.transport.http.HttpConnection;
import org.eclipse.jgit.transport.http.JDKHttpConnectionFactory;

public abstract class GitRepository extends Repository {

    /*
     * Cloned or working Git repository
     */
    Git git = null;

    /*
     * Git timeout
     */
    private static final int DEFAULT_TIMEOUT = 60;

    /*
     * Trust managers of this repository's HTTPS connections; null for the JVM's own
     */
    private TrustManager[] trustManagers = null;

    // ----------- Constructors ------------

    protected GitRepository(final String name) {
        super(name);
    }

    // ----------- Getters & Setters ------------
    
    /**
     * Sets the git instance of the working directory.
     */
    public void setGit(final Git git) {
        this.git = git;
    }

    /**
     * Gets the git instance of the working directory.
     *
     * @throws RepositoryException repository error
     */

    public Git getGit() throws RepositoryException {

        if (git == null) {
            throw new RepositoryException("Git working directory has not been cloned");
        }
        return git;
    }

    @Override
    public void open(final String location, final File privateKey, final String passPhrase) throws WpmException {
        open(location);
        setAuthStrategy(new GitAuthStrategySsh(privateKey, passPhrase));
    }

    @Override
    public void open(final String location, final String username, final String password) throws WpmException {
        open(location);
        setAuthStrategy(new GitAuthStrategyBasic(username, password));
    }

    @Override
    public void open() throws WpmException {
        open(getLocation());
    }

    @Override
    public void open(final String location) throws WpmException {

        WpmGit.setWorkingDir(getWorkingDir());

        init(location);
        if (!SecurityUtil.isLocalDevSet()) {
            SecurityUtil.checkAndSetLocalDev(location);
        }

        setSSLSocketFactory();

        if (WpmUtils.isGitWorkingDir(getWorkingDir())) {

            try {
                setGit(Git.open(getWorkingDir()));
            } catch (final Exception e) {
                throw new RepositoryException(String.format("Exception opening local repository at %s. Details: %s", getWorkingDir(), e.getMessage()), e);
            }

        } else {

            try {
                final InitCommand initCommand = WpmGit.init();
                setGit(initCommand.call());

            } catch (final Exception e) {
                throw new RepositoryException(String.format("Exception initializing local repository at %s. Details: %s", getWorkingDir(), e.getMessage()), e);
            }
        }
    }

    // ----------- Basic Methods ------------

    /**
     * Helper method to determine if a git repo has at least one reference pointing to an object
     *
     * @param repo JGit repository instance
     * @return true if at least one reference has an object id, false if not
     * @throws IOException  Exception while reading the references
     */
    private static boolean hasAtLeastOneReference(final org.eclipse.jgit.lib.Repository repo) throws IOException {
        for (final Ref ref : repo.getRefDatabase().getRefs()) {
            if (ref.getObjectId() == null) continue;
            return true;
        }
        return false;
    }

    /**
     * Clones the repository into the working directory if the local repository has no references yet.
     *
     * @param location repository to clone
     * @throws WpmException General repository error
     */
    @Override
    public void cloneRepository(final String location) throws WpmException {

        try {
        		WpmProgressMonitor progressMonitor = new WpmProgressMonitor();
        		progressMonitor.setLocation(location);
        		progressMonitor.setPackageName(location.substring(location.lastIndexOf('/')+1));
        		progressMonitor.setCommand("clone");
          // Clone repository if we have no objects
            if (!hasAtLeastOneReference(getGit().getRepository())) {
                final CloneCommand cloneCommand = Git.cloneRepository().setURI(location)
                        .setTransportConfigCallback(getTransportConfigCallback())
                        .setTagOption(TagOpt.FETCH_TAGS)
                        .setDirectory(getWorkingDir()).setProgressMonitor(progressMonitor);
                cloneCommand.setTimeout(DEFAULT_TIMEOUT);

                setSSLSocketFactory();
                final Git result = cloneCommand.call();
                result.getRepository().close();
                result.close();
            }
        } catch (final Exception e) {
            throw new WpmException(String.format("There was an error cloning a repository from location %s. Details: %s", location, e.getMessage()), e);
        }
    }

    /**
     * Close the Git Repository.
     *
     * @throws WpmException General repository error
     */
    @Override
    public void close() throws WpmException {
        getGit().close();
    }
    
    /**
     * Commit the changes with the given paths to the git repository
     *
     * @return the created commit
     */

    @Override
    public RevCommit commit(final Set<String> pathsToCommit, final String message, final String committer) throws WpmException {
        final CommitCommand commitCommand = getGit().commit();
        pathsToCommit.stream()
                .filter(Predicate.not(String::isEmpty))
                .forEach(commitCommand::setOnly);

        if(message != null && !message.isEmpty()){
            commitCommand.setMessage(message);
        }
        commitCommand.setAuthor(committer ,"");
        commitCommand.setCommitter(committer ,"");
        try {
            setSSLSocketFactory();
            return commitCommand.call();
        } catch (final GitAPIException e) {
            throw new WpmException(e.getMessage() ,e);
        }
    }
    
    /**
     * Pushes changes to the remote of the associated git repository. If version is provided,
     * sets a tag in the latest commit and pushes the tags.
     *
     * @throws WpmException  General repository error
     */
    @Override
    public List<PushResult> push(final String version, final boolean force) throws WpmException {
        List<PushResult> result = new ArrayList<>();
        try {
            setSSLSocketFactory();
            if (!Strings.isEmpty(version)) {
                getGit().tag().setName(version).setForceUpdate(true).call();

                getGit().push().setPushTags().setForce(force)
                        .setTransportConfigCallback(getTransportConfigCallback())
                        .setCredentialsProvider(((GitAuthStrategy) getAuthStrategy()).getCredentialsProvider())
                        .call();
            }
            final Iterable<PushResult> pushResults = getGit().push().setForce(force)
                    .setTransportConfigCallback(getTransportConfigCallback())
                    .setCredentialsProvider(((GitAuthStrategy) getAuthStrategy()).getCredentialsProvider())
                    .call();
            pushResults.forEach((pushResult) -> {
                result.add(pushResult);
            });
            return result;

        } catch (final GitAPIException e) {
            throw new WpmException(e.getMessage(), e);
        }
    }
    
    /**
     * Executes a pull command for the given local repository with the given mergeStrategy. If no other options
     * are provided, does a merge
     *
     * @param mergeStrategy - {@link org.eclipse.jgit.merge.MergeStrategy}
     * @param rebase        - True == rebase; False == merge
     * @return Result of the executed pull
     * @throws WpmException general repository error
     */
    @Override
    public PullResult pull(final MergeStrategy mergeStrategy, final boolean rebase) throws WpmException {

        try {
            final PullCommand pullCommand = getGit().pull().setTransportConfigCallback(getTransportConfigCallback())
                    .setCredentialsProvider(((GitAuthStrategy) getAuthStrategy()).getCredentialsProvider());

            if (rebase) {
                pullCommand.setRebase(true);
            }

            if (mergeStrategy != null) {
                pullCommand.setStrategy(mergeStrategy);
            }
            setSSLSocketFactory();
            return pullCommand.call();

        } catch (final GitAPIException e) {
            throw new WpmException(e.getMessage(), e);
        }
    }

    /**
     * List the log items for the given Git repository.
     *
     * @throws WpmException General repository error
     */
    @Override
    public Iterable<RevCommit> listCommits() throws WpmException {

        try {
            setSSLSocketFactory();
            return getGit().log().call();
        } catch (final Exception e) {
            throw new WpmException(e.getMessage(), e);
        }
    }

    /**
     * Executes a reset command for the given local repository with the given arguments.
     *
     * @param resetType  Git reset mode
     * @param commitHash optional reset reference
     * @return Ref result
     * @throws WpmException General repository error
     */
    @Override
    public Ref reset(final ResetCommand.ResetType resetType, final String commitHash) throws WpmException {

        try {
            final ResetCommand resetCommand = getGit().reset();

            if (resetType != null) {
                resetCommand.setMode(resetType);
            }

            if (commitHash != null) {
                resetCommand.setRef(commitHash);
            }
            setSSLSocketFactory();
            final Ref result = resetCommand.call();

            if (ResetCommand.ResetType.HARD.equals(resetType)) {
                getGit().clean().setCleanDirectories(true).setForce(true).call();
            }

            return result;

        } catch (final GitAPIException e) {
            throw new WpmException(e.getMessage(), e);
        }
    }

    /**
     * Configure the HTTPS connections of this repository to trust all certificates in trust-by-default
     * or secure local development mode
     */
    private void setSSLSocketFactory() throws WpmException {
        if (SecurityUtil.isIliveTrustByDefault() || SecurityUtil.isSecureLocalDev()) {
            trustManagers = TrustAllTrustManager.getTrustManagers();
        }
    }

    /**
     * The authentication strategy's transport callback; HTTP transports also open their HTTPS
     * connections with the trust managers set by setSSLSocketFactory, if any
     */
    private TransportConfigCallback getTransportConfigCallback() throws WpmException {
        final TransportConfigCallback authCallback = ((GitAuthStrategy) getAuthStrategy()).getTransportConfigCallback();
        return transport -> {
            authCallback.configure(transport);
            if (trustManagers != null && transport instanceof TransportHttp) {
                ((TransportHttp) transport).setHttpConnectionFactory(new JDKHttpConnectionFactory() {
                    @Override
                    public HttpConnection create(final URL url, final Proxy proxy) throws IOException {
                        final HttpConnection connection = super.create(url, proxy);
                        if ("https".equals(url.getProtocol())) {
                            try {
                                connection.configure(null, trustManagers, null);
                            } catch (final NoSuchAlgorithmException | KeyManagementException e) {
                                throw new IOException(e);
                            }
                        }
                        return connection;
                    }
                });
            }
        };
    }

}
