package com.zallador.is.dynamicvariables;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class DynamicVariablesTemplateReader {
	private Properties properties;
	private boolean processTemplate;

	/**
	 * Reads from the file named by the environment variable, else the primary file, else the
	 * secondary. A blank or nonexistent named file is logged as critical 15 before falling back.
	 * If no file exists, properties stay empty and processTemplate is false.
	 */
	public DynamicVariablesTemplateReader(String envVariable, File primaryFile, File secondaryFile)
			throws IOException {
		// Check template env file
		String templateFile = System.getenv(envVariable);

		File fileToRead = null;

		if (templateFile != null && templateFile.trim().length() > 0 && new File(templateFile).exists()) {
			// Substitute values from template variables.
			fileToRead = new File(templateFile);
			processTemplate = true;
		} else if (templateFile != null) {
			DynamicVariablesLogger.logCritical(15, templateFile);
		}

		if (fileToRead == null) {
			// check primary file first
			if (primaryFile.exists()) {
				fileToRead = primaryFile;
				processTemplate = true;
			}

			// then check secondary file
			else if (secondaryFile.exists()) {
				fileToRead = secondaryFile;
				processTemplate = true;
			}
		}
		
		properties = new Properties();

		if (processTemplate) {
			// File to process
			
			DynamicVariablesLogger.logInfo(16, fileToRead.getAbsolutePath());

			// Get all values from the file and keep in a variable.
			FileInputStream fs = new FileInputStream(fileToRead);
			// The stream is closed even when loading fails.
			try {
				properties.load(fs);
			} finally {
				fs.close();
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean processTemplate() {
		return processTemplate;
	}

}
