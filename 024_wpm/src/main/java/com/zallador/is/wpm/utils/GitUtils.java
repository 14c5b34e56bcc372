package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.repo.git.GitRepository;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;

/**
 * Static helper methods to bundle up Git command calls
 */
public final class GitUtils {

	/**
	 * Constructor
	 */
	private GitUtils() {
		super();
	}

	/**
	 * Perform a Git add / stage for the given file list
	 * 
	 * @param currentStatus current Git status
	 * @param gitRepository Current repository
	 * @param files         The list of file paths to be added / staged
	 * @throws RepositoryException 
	 * @throws GitAPIException 
	 */
	public static Set<String> addFiles(Status currentStatus, GitRepository gitRepository, Set<String> files) throws RepositoryException, GitAPIException {
		
		// Get all untracked files. Only those files will be staged.
		Set<String> unstagedFiles = currentStatus.getUntracked();
		// Returns only the files actually staged. Requested files that are already tracked are
		// skipped, and an empty input makes no Git calls.
		Set<String> addedFiles = new HashSet<String>();

		for (String file : files) {
						
			// Only stage the file if it is currently untracked
			if (unstagedFiles.contains(file)) {
				// One git add per file. Entries must use the repository-relative form that Status
				// reports, or nothing matches.
				gitRepository.getGit().add().addFilepattern(file).call();
				addedFiles.add(file);
			}
		}
		
		return addedFiles;
	}

	/**
	 * Perform a Git rm for the given file list
	 * 
	 * @param currentStatus current Git status
	 * @param gitRepository Current repository
	 * @param files         The list of file paths to be removed
	 * @throws GitAPIException 
	 * @throws RepositoryException 
	 */
	public static Set<String> removeFiles(Status currentStatus, GitRepository gitRepository, Set<String> files) throws RepositoryException, GitAPIException {
		
		// Collect removed and missing files. Both needs to be removed in Git
		Set<String> unstagedFiles = new HashSet<>(currentStatus.getRemoved());
		unstagedFiles.addAll(currentStatus.getMissing());

		Set<String> removedFiles = new HashSet<String>();

		for (String file : files) {
						
			if (unstagedFiles.contains(file)) {
				// The status passed in is a snapshot and is not refreshed between the calls.
				gitRepository.getGit().rm().addFilepattern(file).call();
				removedFiles.add(file);
			}
		}
		
		return removedFiles;
	}
	
	/**
	 * Stage all changed or modified
	 * 
	 * @param currentStatus
	 * @param gitRepository
	 * @param files
	 * @throws RepositoryException
	 * @throws GitAPIException
	 */
	public static Set<String> updateFiles(Status currentStatus, GitRepository gitRepository, Set<String> files) throws RepositoryException, GitAPIException {
				
		// Collect changed and modified files. Both needs to be added to the Git index
		Set<String> unstagedFiles = new HashSet<>(currentStatus.getChanged());
		unstagedFiles.addAll(currentStatus.getModified());

		Set<String> addedFiles = new HashSet<String>();

		for (String file : files) {
						
			if (unstagedFiles.contains(file)) {
				// With setUpdate(true), add stages only paths that are already tracked, so this
				// method never adds new files.
				gitRepository.getGit().add().setUpdate(true).addFilepattern(file).call();
				addedFiles.add(file);
			}
		}
		
		return addedFiles;
	}
}
