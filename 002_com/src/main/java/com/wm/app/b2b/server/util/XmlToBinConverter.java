package com.wm.app.b2b.server.util;

import com.wm.data.IData;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Command-line tool that overwrites each node.ndf under the chosen packages with binary content in
 * place. It leaves an empty node.bin beside each converted file as a marker.
 */
public class XmlToBinConverter {
	
	/*
	 * Reads all files with name node.ndf under the given packages and converts the content
	 * into binary format.
	 * Arguments: -pkg <comma separated package names or "all"> -pkgDir <package directory>
	 */
	public static void main(String[] args) {
		
		XmlToBinConverter converter = new XmlToBinConverter();
		List<File> filesList = new ArrayList<>();
		// Assigning the default value as null
		String _pkgDir = null;
		String[] _pkgNameList = null;
		int argLength = args.length;
		
		// Checking the length of arguments
		if (argLength > 0) {
			
			// Iterating over arguments to check for flags
			for (int i = 0; i < argLength; i++) {
				
				// Flags may come in either order. A flag followed directly by the other flag
				// counts as having no value, and a repeated flag overwrites the earlier value.
				if (args[i].equals("-pkg")) {
					// Checking if flag is passed with a package name
					if ((i+1) >= argLength || args[i+1].equals("-pkgDir")) {
						System.out.println("\n ERROR: No packages names provided.\n");
						System.exit(1);
					}
					else {
						// "all" is recognised only when it is the sole comma-separated entry.
						// Names in the explicit list are trimmed later, but names under "all" come
						// from the directory itself.
						_pkgNameList = args[++i].split(",");
					}		
				}

				else if (args[i].equals("-pkgDir")) {
					// Checking if flag is passed with a directory
					if ((i+1) >= argLength || args[i+1].equals("-pkg")) {
						System.out.println("\n ERROR: No base directory provided.\n");
						System.exit(1);
					}
					else {
						_pkgDir = args[++i];
						File baseDir = new File(_pkgDir);
						// Checking if the provided directory exists
						if (!baseDir.exists()) {
							System.out.println("\n ERROR: The package directory provided ( " + baseDir + " ) is invalid.\n");
							System.exit(1);
						}
					}					
				}

			}
			
		}
		else {
			System.out.println("\n ERROR: No arguments provided. Please provide package names and base "
					+ "directory for the packages.\n");
			System.exit(1);
		}
		
		List<String> filteredPkgList = new ArrayList<>();
		
		// Checking if baseDir and packages list is valid
		if (_pkgDir != null && _pkgNameList != null && _pkgNameList.length != 0) {
			
			// For checking if the flag is passed with "all"
			
			if (_pkgNameList.length == 1 && _pkgNameList[0].equals("all")){
				// Every entry in the base directory is taken, files as well as folders, except
				// core package names.
				File pkgRootDirectory = new File(_pkgDir);
				File[] directoryListing = pkgRootDirectory.listFiles();
				filesList = converter.filteredPkgList(directoryListing,filteredPkgList);
			}
			else {
				
				// Iterating over each package name and find its directory
				for (String pkgName : _pkgNameList) {	
					
					String trimmedPkgName = pkgName.trim();
					// Core packages are skipped with a warning rather than an error. Unknown names
					// print an error, but the run continues.
					if (!isCorePackage(trimmedPkgName)) {
						
						File nsDir = new File(_pkgDir, trimmedPkgName + File.separator + "ns");
						if (nsDir.exists()) {
							filesList.add(nsDir);
							filteredPkgList.add(trimmedPkgName);
						}
						else {
							System.out.println("\nError:" + nsDir + " --> does not exist. Check if the package name ( " + trimmedPkgName + ") is correct.\n");
						}
					} else {
						System.out.println("\n\tWARNING: Detected IS core package name (" + trimmedPkgName +") --> IS core packages will not be converted to binary.");
					}
				}
			}
			// Checking if the filesList is empty
			if (!filesList.isEmpty()) {
				System.out.println("\nPackage list to be converted are:- " + filteredPkgList.toString() + "\n");
				converter.binWriter(filesList);
				System.out.println("\n\n\tFinished conversion process!!\n\n");

			}
			else {
				System.out.println("\n\tWARNING: No valid package names were found for conversion.\n\n");
			}
		}
		else if (_pkgDir == null) {
			System.out.println("\n ERROR: Package directory must be provided.\n");
			System.exit(1);
		}
		else if(_pkgNameList == null) {
			System.out.println("\n ERROR: No packages provided for conversion.\n");
			System.exit(1);
		}
	}

	/**
	 * Fills the caller's name list as a side effect, keeping it aligned entry for entry with the
	 * returned directories.
	 */
	private List<File> filteredPkgList(File[] directoryListing, List<String> filteredPkgNames) {
		List<File> filteredPkgList = new ArrayList<File>();
		// Iterating over each directory and adding the non-core package directories 
		for (File file : directoryListing) {
			String fullPath = file.toString();
			String fileName = fullPath.substring(fullPath.lastIndexOf(File.separator) + 1);
			if (!isCorePackage(fileName)) {
				filteredPkgList.add(file);
				filteredPkgNames.add(fileName);
			}
		}
		return filteredPkgList;
	}
	
	// Method to write all the files with name node.ndf to binary
	private void binWriter(List<File> files) {
		for(File f: files) {
			XmlToBinConversion(f);
		}
		
	}
	
	// Recursively go through all the files and sub-directories to find all the files with name node.ndf
	private void XmlToBinConversion(File myDirectoryPath) {
		// listFiles gives null for a plain file, which ends the recursion there.
		File[] directoryListing = myDirectoryPath.listFiles();
		if (directoryListing != null) {
			for (File child : directoryListing) {
				// Checking if the current child has node.ndf as substring and the length of the file is not equivalent to 0
				if (child.toString().contains("node.ndf") && child.isFile() && child.length() != 0) {
					// The match is a substring of the whole path, not an exact file name. Empty
					// files fall through to the recursive call and are a no-op there.
					try {
						writeBinFromXML(child);
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("IO fail");
					}
				}else {
					XmlToBinConversion(child);
				}
			}
		}
	}
	
	// This method reads the file (which in this case is ONLY node.ndf) into memory, writes the content back in binary
	// form and creates an empty node.bin file as a marker.
	private void writeBinFromXML(File xmlFile) throws IOException {
		
		// Replacing the name node.ndf to node.bin to get the path of the node.bin
		String nodeBin = xmlFile.toString().replace("node.ndf", "node.bin");
		File binfile = new File(nodeBin);
		// The node.bin marker makes reruns skip files already converted, so binary content is
		// never parsed as XML.
		if (!binfile.exists()) {
			IData data = xml2Binary(xmlFile);
			IDataBinCoder binCoder = new IDataBinCoder();

			// The below step overwrites node.ndf with the binary content and
			// creates the node.bin marker file.
			binCoder.writeToFile(xmlFile, data);
			// The marker is created only after the write returns. If writeToFile throws, no marker
			// exists, and the next run retries the file.
			binfile.createNewFile();
		
			System.out.println(xmlFile + " --> has been converted to binary.");
			
		} else {
			String xmlFilePath = xmlFile.toString();
			// Drops the file name so the message names the node folder.
			System.out.println("WARNING: " + xmlFilePath.substring(0, xmlFilePath.lastIndexOf(File.separator))
					+ " --> has a node.bin file indicating the content of node.ndf is already binary.");
		}
	}
	
	// The below method takes the XML file contents into memory and returns the IData object which can later be stored
	// into bin file.
	private IData xml2Binary(File xmlFile) {
		IData result = null;
		XMLCoder xmlCoder = null;
		try {
			xmlCoder = new XMLCoder();
			// Any read exception is reported and null is returned instead.
			result = xmlCoder.readFromFile(xmlFile);
		} catch (Exception e) {
			System.out.println("\n\nXML Reading fail for " + xmlFile.toString());
		}
		return result;
	}
	

    // Hardcoded list of all Core IS packages
	private static ArrayList<String> corePackages = new ArrayList<>();
	
	static {
		corePackages.add("Default");
		corePackages.add("WmART");
		corePackages.add("WmARTExtDC");
		corePackages.add("WmAssetPublisher");
		corePackages.add("WmFlatFile");
		corePackages.add("WmISExtDC");
		corePackages.add("WmPublic");
		corePackages.add("WmRoot");
		corePackages.add("WmTomcat");
		corePackages.add("WmVCS");
		corePackages.add("WmXSLT");
		corePackages.add("WmCloud");
		corePackages.add("WmIntegrationLiveGit");
		corePackages.add("WmIntegrationLiveServer");
		corePackages.add("WmWin32");
		corePackages.add("WmJSONAPI");
		corePackages.add("WmMonitor");
		corePackages.add("WmAS400");
		corePackages.add("WmAdmin");
		corePackages.add("WmParquet");
		corePackages.add("WmConsul");
		corePackages.add("WmDB");
		corePackages.add("WmFlatFileSamples");
		corePackages.add("WmMobileSupport");
		corePackages.add("WmSamples");
		corePackages.add("WmUDDI");
		corePackages.add("FixBuilding");
		corePackages.add("sampleMessagingPublish");
		corePackages.add("TestPackage");
	}

	/**
	 * Exact, case-sensitive match against the list above.
	 */
	public static boolean isCorePackage(String pkg) {
		return corePackages.contains(pkg);
	}

}
