/*
 * Resolves "$secret{NAME}" references by reading files from a secrets directory.
 * getDynamicVariables reads each readable regular file there through getDynamicVariableValue, so
 * both give the same values. The static replace scans content for a provider's prefix and splices
 * in the values, and it serves the environment provider as well. The directory is read from the
 * environment anew on each call.
 */
package com.zallador.is.dynamicvariables.providers;

import com.zallador.is.dynamicvariables.IDynamicVariablesProvider;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Variables from secret files: "$secret{NAME}" stands for the content of the file NAME, without
 * its trailing line break, in the directory that SAG_IS_SECRETS_DIR names (default /run/secrets,
 * where container platforms mount secrets).
 */
public class SecretDynamicVariablesProvider implements IDynamicVariablesProvider {

    public static final String PREFIX = "$secret{";

    private static final String SECRETS_DIR_ENV_VARIABLE = "SAG_IS_SECRETS_DIR";

    private static final String DEFAULT_SECRETS_DIR = "/run/secrets";

    @Override
    public String getDynamicVariablePrefix() {
        return PREFIX;
    }

    @Override
    public String replaceDynamicVariable(String content) {
        return replace(this, content);
    }

    @Override
    public String getDynamicVariableValue(String key) {
        File f = new File(getSecretsDir(), key);
        // A missing name, or one naming a directory, yields null rather than an error, so the
        // reference stays unreplaced.
        if (!f.isFile()) {
            return null;
        }
        try {
            // Only one trailing line break, LF or CRLF, is removed; for "pw\n\n" the result is
            // "pw\n".
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replaceFirst("\\r?\\n$", "");
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read secret file " + f.getPath(), e);
        }
    }

    @Override
    public Map<String, String> getDynamicVariables() {
        Map<String, String> variables = new HashMap<String, String>();
        // listFiles returns null when the directory is missing or cannot be listed; the filter
        // skips subdirectories and files the process cannot read.
        File[] files = getSecretsDir().listFiles(f -> f.isFile() && f.canRead());
        if (files != null) {
            for (File f : files) {
                String value = getDynamicVariableValue(f.getName());
                if (value != null) {
                    variables.put(f.getName(), value);
                }
            }
        }
        return variables;
    }

    private static File getSecretsDir() {
        String dir = System.getenv(SECRETS_DIR_ENV_VARIABLE);
        // A blank or unset variable falls back to the default directory.
        return new File(dir == null || dir.trim().isEmpty() ? DEFAULT_SECRETS_DIR : dir);
    }

    /**
     * Replaces each "prefix NAME }" in content with the provider's value of NAME; a reference to a
     * variable the provider does not have stays as it is.
     */
    static String replace(IDynamicVariablesProvider provider, String content) {
        String prefix = provider.getDynamicVariablePrefix();
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int start;
        // from marks the first character not yet copied; each match copies the text before it,
        // then the value or the original reference up to its closing character.
        while ((start = content.indexOf(prefix, from)) >= 0) {
            int end = content.indexOf(VARIABLE_END_CHAR, start + prefix.length());
            // A prefix with no closing character ends the scan, and the final append copies the
            // rest, prefix included, as it is.
            if (end < 0) {
                break;
            }
            // For "a$secret{db}b" with file db holding "x", start is 1, the name is "db", from
            // becomes 12 and the result is "axb".
            String value = provider.getDynamicVariableValue(content.substring(start + prefix.length(), end));
            sb.append(content, from, start).append(value != null ? value : content.substring(start, end + 1));
            from = end + 1;
        }
        return sb.append(content.substring(from)).toString();
    }
}
