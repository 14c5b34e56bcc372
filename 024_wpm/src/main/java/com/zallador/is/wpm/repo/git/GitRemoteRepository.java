/*
 * Resolves version names against the tags and branches of a JGit clone and checks the matching ref
 * out. scanTags and scanBranches first look for a ref whose name ends in "/" plus the version,
 * then for any plain suffix match. getVersionReference tries tags, then branches, then falls back
 * to a branch named main or master. checkout and destroy both close the Git instance that
 * GitRepository.open stores and getGit returns.
 */
package com.zallador.is.wpm.repo.git;

import com.zallador.is.wpm.api.RepositoryType;
import com.zallador.is.wpm.api.WpmException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CheckoutResult;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.util.FileUtils;

public class GitRemoteRepository extends GitRepository {

    public GitRemoteRepository(final String name) {
        super(name);
    }

    @Override
    public RepositoryType getType() {
        return RepositoryType.GIT;
    }
    
    /**
     * Scans the git tags with the given version name and returns the first matching tag or
     * null if tag does not exist.
     */
    private Ref scanTags(final String version) throws WpmException {
        try {
            final Collection<Ref> refs = getGit().tagList().call();
            // The second pass widens the match. For version "1.0", refs/tags/1.0 wins in the first
            // pass. If that is missing, refs/tags/v1.0 or refs/tags/11.0 can match in the second
            // pass, whichever the list yields first.
            return refs.stream()
                    .filter(ref -> ref.getName().endsWith("/" + version))
                    .findFirst()
                    .orElseGet(() -> refs.stream().filter(ref -> ref.getName().endsWith(version)).findFirst().orElse(null));
        } catch (final Exception e) {
            throw new WpmException(String.format("There was an error while listing tags in the repository. Details: %s", e.getMessage()));
        }
    }
    
    /**
     * Scans the git branches with the given version name and returns the first matching branch or
     * null if branch does not exist.
     */
    private Ref scanBranches(final String version) throws WpmException {
        try {
            // ListMode.ALL includes remote-tracking refs such as refs/remotes/origin/1.0, so a
            // version that exists only on the remote is still found.
            final Collection<Ref> refs = getGit().branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
            return refs.stream()
                    .filter(ref -> ref.getName().endsWith("/" + version))
                    .findFirst()
                    .orElseGet(() -> refs.stream().filter(ref -> ref.getName().endsWith(version)).findFirst().orElse(null));
        } catch (final Exception e) {
            throw new WpmException(String.format("There was an error while listing tags in the repository. Details: %s", e.getMessage()));
        }
    }

    @Override
    public boolean versionExists(final String version, final boolean scanTags, final boolean scanBranches) throws WpmException {
        // The check short-circuits, so branches are listed only when the tag check is off or finds
        // nothing.
        return (scanTags && scanTags(version) != null) || (scanBranches && scanBranches(version) != null);
    }

    @Override
    public List<String> getAllVersionNumbers(final boolean scanTags, final boolean scanBranches) throws WpmException {

        try {

            final List<String> allVersions = new ArrayList<>();
            
            // List all tags
            if (scanTags) {
                // Only the last path segment of each name is kept: refs/tags/v1.0 becomes v1.0,
                // and refs/heads/feature/x becomes x.
                allVersions.addAll(getGit().tagList().call()
                        .stream()
                        .map(Ref::getName)
                        .map(name -> name.substring(name.lastIndexOf('/') + 1))
                        .collect(Collectors.toList()));
            }
            
            // List all branches
            if (scanBranches) {
                // The list is not de-duplicated. If both refs/heads/develop and
                // refs/remotes/origin/develop exist, "develop" is added twice.
                allVersions.addAll(getGit().branchList().setListMode(ListBranchCommand.ListMode.ALL).call()
                        .stream()
                        .map(Ref::getName)
                        .map(name -> name.substring(name.lastIndexOf('/') + 1))
                        .collect(Collectors.toList()));
            }
            return allVersions;

        } catch (final GitAPIException e) {
            throw new WpmException(String.format("There was an error getting version numbers from the repository. Details: %s", e.getMessage()));
        }
    }

    @Override
    public Ref getVersionReference(final String version, final boolean scanTags, final boolean scanBranches) throws WpmException {

        try {

            Ref versionReference = null;
            
            // Check for tags
            if (scanTags) {
                versionReference = scanTags(version);
            }
            
            // Check for branches
            if (scanBranches && versionReference == null) {
                versionReference = scanBranches(version);
            }

            // Try with master or main if no tag or branch exists for that version
            if (versionReference == null) {
                // This fallback ignores the version and runs even when both scan flags are false.
                // It returns the first branch whose last segment is main or master,
                // case-insensitively, or null if there is none.
                final Collection<Ref> refs = getGit().branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
                versionReference = refs.stream()
                        .filter(ref -> ref != null)
                        .filter(ref -> {
                            final String refFullName = ref.getName();
                            final String refName;
                            if (refFullName.lastIndexOf("/") != -1) {
                                refName = refFullName.substring(refFullName.lastIndexOf("/") + 1);
                            } else {
                                refName = refFullName;
                            }
                            return "main".equalsIgnoreCase(refName) || "master".equalsIgnoreCase(refName);
                        })
                        .findFirst()
                        .orElse(null);
            }
            return versionReference;

        } catch (final Exception e) {
            throw new WpmException(String.format("There was an error getting a branch for version %s. Details: %s", version, e.getMessage()));
        }
    }

    @Override
    public void destroy() throws WpmException {

        try {
            // The Git handle and its repository are closed before the directory is deleted. Unlike
            // Repository.destroy, this override does not refuse an open repository.
            getGit().close();
            getGit().getRepository().close();
            // This is JGit's FileUtils; the RECURSIVE flag removes the whole working-directory
            // tree.
            FileUtils.delete(getWorkingDir(), FileUtils.RECURSIVE);
			System.out.println("GitRemoteRepository destory is called, local repo " + getWorkingDir() + " is deleted");
        } catch (final Exception e) {
            throw new WpmException(String.format("There was an error while cleaning out the repository. Details: %s", e.getMessage()));
        }
    }

    @Override
    public void checkout(final Ref versionBranch) throws WpmException {

        // The check sits outside the try, so the IllegalArgumentException reaches the caller
        // unwrapped.
        if (versionBranch == null) throw new IllegalArgumentException("versionBranch is a required parameter");

        try {
        	//check if already on this branch
        	if ( getGit().log().setMaxCount(1).call().iterator().next().getId().equals(versionBranch.getObjectId())) return;
        	
            // Search if there is any local branch with that name
            Collection<Ref> localRefs = getGit().branchList().call();
            // Tags are added so that an object already named by a local tag also counts as present
            // locally.
            localRefs.addAll(getGit().tagList().call());
            
            Optional<ObjectId> objId = localRefs.stream()
                    .map(Ref::getObjectId)
                    .filter(objectId -> objectId.equals(versionBranch.getObjectId()))
                    .findFirst();

            // A branch is created only when no local branch or tag points at the same object. The
            // full ref name serves as both name and start point, for example
            // refs/remotes/origin/1.0. Forcing the ref update lets an existing branch be moved.
            final CheckoutCommand checkoutCommand = getGit().checkout()
            						.setCreateBranch(!objId.isPresent())
                                    .setName(versionBranch.getName())
                                    .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
                                    .setStartPoint(versionBranch.getName()).setForceRefUpdate(true);
            checkoutCommand.call();
            // A non-OK status, such as conflicts, is thrown inside the try. The catch below
            // therefore wraps it again, so the final message nests this one.
            if (!checkoutCommand.getResult().getStatus().equals(CheckoutResult.Status.OK)) {
                throw new WpmException(String.format("There was an error while checking out the branch %s. Details: %s", versionBranch.getName(), checkoutCommand.getResult().getStatus()));
            }
            // Git is closed only on the path where the checkout succeeded.
            getGit().getRepository().close();
            getGit().close();
        } catch (final Exception e) {
            throw new WpmException(String.format("There was an error while checking out the branch %s. Details: %s", versionBranch.getName(), e.getMessage()));
        }
    }
}
