package com.zallador.is.wpm.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Static helper methods for file system tasks
 */
public final class FileUtils {

	/**
	 * Constructor
	 */
	private FileUtils() {
		super();
	}
	
	/**
	 * Recursively get all files below the given directory
	 * 
	 * @param s Path of the directory
	 * @return Array of all files
	 * @throws IOException 
	 */
	public static Path[] getFilesRecursivelyFor(Path s) throws IOException {
				
		// The walk keeps directory handles open, so the stream is closed by try-with-resources.
		// The start path is included, so a regular file s yields an array holding just s.
		try (Stream<Path> stream = Files.walk(s)) {
		    return stream.filter(path -> Files.isRegularFile(path))
		      .toArray(Path[]::new);
		}
	}
	
	/**
	 * Checks if the given file is located inside the given folder or one of its
	 * sub folders.
	 * 
	 * @param directory
	 *            Target directory
	 * @param fileToCheck
	 *            Possible file
	 * @return Truth value
	 */
	public static boolean isFileContainedInDirectory(File directory, File fileToCheck) {
		// A missing directory or file gives false, because isDirectory and isFile are false for
		// paths that do not exist.
		if (! directory.isDirectory() || ! fileToCheck.isFile()) {
			return false;
		} else {
		    // e.g. /data/pkg/a.txt is inside /data/pkg, but /data/pkg2/a.txt is not.
		    try {
		        String directoryPath = directory.getCanonicalPath();
		        String filePath = fileToCheck.getCanonicalPath();
		        
		        // compare whole path elements, so a sibling folder sharing a name prefix does not match
		        return Paths.get(filePath).startsWith(Paths.get(directoryPath));
		    } catch (IOException e) {
		        return false;
		    }
		}
	}

}
