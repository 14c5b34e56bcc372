package wm.client.scaffolding;

import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.utils.WpmUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import com.wm.app.b2b.server.InvokeState;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

/**
 * The server's built-in services of the folder wm.client.scaffolding.git: the git working
 * directory of a project package (the package's own directory), its changes listed, committed,
 * pushed, pulled, listed as commits and reset.
 */
public final class git {

	private git() {
	}

	/**
	 * The files of projectName that were added, modified and removed since the last commit, each
	 * under its relativePath, with their counts; only those whose path holds assetName when it is
	 * given.
	 */
	public static void listLocalChanges(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		GitRemoteRepository repo = open(map);
		try {
			Status status = repo.getGit().status().call();
			String asset = map.getAsNonEmptyString("assetName");
			Set<String> added = new TreeSet<>(status.getUntracked());
			added.addAll(status.getAdded());
			Set<String> modified = new TreeSet<>(status.getModified());
			modified.addAll(status.getChanged());
			Set<String> removed = new TreeSet<>(status.getMissing());
			removed.addAll(status.getRemoved());
			IData[] a = files(added, asset), m = files(modified, asset), r = files(removed, asset);
			map.put("addedCount", a.length);
			map.put("modifiedCount", String.valueOf(m.length));
			map.put("removedCount", r.length);
			map.put("totalCount", String.valueOf(a.length + m.length + r.length));
			map.put("addedFiles", a);
			map.put("modifiedFiles", m);
			map.put("removedFiles", r);
		} finally {
			repo.getGit().close();
		}
	}

	/**
	 * Commits the files (relativePath) and assets (their ns folders) of projectName, all changes
	 * when saveAllFiles is set or none are named, with message, tags the commit with version when
	 * given and pushes it to the remote origin when the working copy has one (force when set).
	 */
	public static void save(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		GitRemoteRepository repo = open(map);
		try (Git g = repo.getGit()) {
			List<String> paths = new ArrayList<>();
			for (IData f : map.getAsIDataArray("files", new IData[0]))
				paths.add(new IDataMap(f).getAsString("relativePath"));
			for (IData a : map.getAsIDataArray("assets", new IData[0]))
				paths.add("ns/" + new IDataMap(a).getAsString("name").replace('.', '/').replace(':', '/'));
			if (map.getAsBoolean("saveAllFiles") || paths.isEmpty())
				paths = List.of(".");
			AddCommand add = g.add(), update = g.add().setUpdate(true);
			paths.forEach(p -> { add.addFilepattern(p); update.addFilepattern(p); });
			add.call();
			update.call();
			if (g.status().call().getUncommittedChanges().isEmpty()) {
				result(map, "SUCCESS", "No changes to save in project " + repo.getName() + ".");
				return;
			}
			String user = map.getAsNonEmptyString("gitUsername", InvokeState.getCurrentUser() == null ? "Administrator" : InvokeState.getCurrentUser().getName());
			RevCommit c = g.commit().setMessage(map.getAsNonEmptyString("message", "Saved project " + repo.getName()))
				.setAuthor(user, user).setCommitter(user, user).call();
			List<String> msgs = new ArrayList<>(List.of("Committed " + c.getName() + "."));
			String outcome = "SUCCESS";
			if (map.getAsNonEmptyString("version") != null)
				g.tag().setName(map.getAsString("version")).setObjectId(c).setForceUpdate(map.getAsBoolean("force")).call();
			if (!g.getRepository().getRemoteNames().isEmpty()) {
				for (PushResult r : g.push().setForce(map.getAsBoolean("force")).setPushTags().add(g.getRepository().getFullBranch())
						.setCredentialsProvider(credentials(map)).call()) {
					for (RemoteRefUpdate u : r.getRemoteUpdates()) {
						msgs.add("Push of " + u.getRemoteName() + ": " + u.getStatus() + ".");
						if (u.getStatus() != RemoteRefUpdate.Status.OK && u.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE)
							outcome = "FAILURE";
					}
				}
			}
			result(map, outcome, msgs.toArray(new String[0]));
		}
	}

	/** Pulls the current branch of projectName from its remote, by rebase when set, with mergeStrategy. */
	public static void pull(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		GitRemoteRepository repo = open(map);
		try (Git g = repo.getGit()) {
			PullCommand pull = g.pull().setRebase(map.getAsBoolean("rebase")).setCredentialsProvider(credentials(map));
			if (map.getAsNonEmptyString("mergeStrategy") != null)
				pull.setStrategy(MergeStrategy.get(map.getAsString("mergeStrategy")));
			PullResult r = pull.call();
			String how = r.getMergeResult() != null ? "Merge: " + r.getMergeResult().getMergeStatus()
				: r.getRebaseResult() != null ? "Rebase: " + r.getRebaseResult().getStatus() : "Nothing fetched";
			result(map, r.isSuccessful() ? "SUCCESS" : "FAILURE", "Pulled project " + repo.getName() + ". " + how + ".");
		}
	}

	/**
	 * The commits of projectName, newest first: those of its remote branch (fetched first) when
	 * the working copy has a remote, else those of its own branch.
	 */
	public static void listCommits(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		GitRemoteRepository repo = open(map);
		try (Git g = repo.getGit()) {
			Repository r = g.getRepository();
			ObjectId head = r.resolve(Constants.HEAD);
			if (!r.getRemoteNames().isEmpty()) {
				g.fetch().setCredentialsProvider(credentials(map)).call();
				String tracking = new BranchConfig(r.getConfig(), r.getBranch()).getRemoteTrackingBranch();
				if (tracking != null && r.resolve(tracking) != null)
					head = r.resolve(tracking);
			}
			List<IData> commits = new ArrayList<>();
			if (head != null) {
				for (RevCommit c : g.log().add(head).call())
					commits.add(IDataMap.of("commitMessage", c.getFullMessage().trim(), "commiter", c.getCommitterIdent().getName(),
						"timestamp", Instant.ofEpochSecond(c.getCommitTime()).toString(), "commitHash", c.getName()).getIData());
			}
			map.put("result", "SUCCESS");
			map.put("commitCount", commits.size());
			map.put("commits", commits.toArray(new IData[0]));
		}
	}

	/** Resets projectName to commitHash (its last commit when none), with resetType (HARD when none). */
	public static void reset(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		GitRemoteRepository repo = open(map);
		try (Git g = repo.getGit()) {
			String ref = map.getAsNonEmptyString("commitHash", Constants.HEAD);
			ResetType type = ResetType.valueOf(map.getAsNonEmptyString("resetType", "HARD").toUpperCase());
			g.reset().setMode(type).setRef(ref).call();
			result(map, "SUCCESS", "Project " + repo.getName() + " reset (" + type + ") to " + ref + ".");
		}
	}

	/** The git working copy of the package named by projectName; fails when there is none. */
	private static GitRemoteRepository open(IDataMap map) throws Exception {
		String name = map.getAsNonEmptyString("projectName");
		com.wm.app.b2b.server.Package pkg = name == null ? null : PackageManager.getPackage(name);
		if (pkg == null)
			throw new ServiceException("Package " + name + " does not exist.");
		File dir = pkg.getStore().getPackageDir();
		if (!WpmUtils.isGitWorkingDir(dir))
			throw new ServiceException("Package " + name + " is not a git working directory.");
		GitRemoteRepository repo = new GitRemoteRepository(name);
		repo.setWorkingDir(dir);
		repo.setGit(Git.open(dir));
		return repo;
	}

	private static CredentialsProvider credentials(IDataMap map) {
		String user = map.getAsNonEmptyString("gitUsername"), token = map.getAsNonEmptyString("gitToken");
		return user == null || token == null ? null : new UsernamePasswordCredentialsProvider(user, token);
	}

	private static void result(IDataMap map, String result, String... messages) {
		map.put("result", result);
		IData[] out = new IData[messages.length];
		for (int i = 0; i < out.length; i++)
			out[i] = IDataMap.of("message", messages[i]).getIData();
		map.put("messages", out);
	}

	private static IData[] files(Set<String> paths, String asset) {
		List<IData> out = new ArrayList<>();
		for (String p : paths) {
			if (asset == null || p.contains(asset))
				out.add(IDataMap.of("relativePath", p).getIData());
		}
		return out.toArray(new IData[0]);
	}
}
