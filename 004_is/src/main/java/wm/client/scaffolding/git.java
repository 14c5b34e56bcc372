package wm.client.scaffolding;

import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.utils.WpmUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;

/**
 * The server's built-in services of the folder wm.client.scaffolding.git: the git working
 * directory of a project package (the package's own directory).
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

	private static IData[] files(Set<String> paths, String asset) {
		List<IData> out = new ArrayList<>();
		for (String p : paths) {
			if (asset == null || p.contains(asset))
				out.add(IDataMap.of("relativePath", p).getIData());
		}
		return out.toArray(new IData[0]);
	}
}
