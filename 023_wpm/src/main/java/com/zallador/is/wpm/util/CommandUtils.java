/*
 * Turns parsed command-line options, merged when usingYml is set with repository entries from
 * CoreConfig, into connection settings for either a WPR registry server or a remote Git
 * repository. Both builders read the same option keys from the map and use resolveRepository to
 * pick a repository alias. With YAML, they look that alias up in the config and drop back to the
 * option-only path when it is missing or is the wrong repository type. Options given on the
 * command line override config values field by field, and the credential kind is chosen by a fixed
 * order of precedence.
 */
package com.zallador.is.wpm.util;

import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.cli.WpmClientException;
import com.zallador.is.wpm.config.BaseRepoConfig;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.config.GitRepoConfig;
import com.zallador.is.wpm.config.PrivateKeyConfig;
import com.zallador.is.wpm.config.TokenConfig;
import com.zallador.is.wpm.config.WprRepoConfig;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;
import com.zallador.is.wpm.security.git.GitAuthStrategyNone;
import com.zallador.is.wpm.security.git.GitAuthStrategyOAuth;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;
import com.wm.util.Strings;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public final class CommandUtils {

    private CommandUtils() { }

    /**
     * Returns a WprRepoConfig built through one of four constructor forms: no credentials, token,
     * username with password, or secret. In the option-only path a token wins over a username,
     * which wins over a secret; for example, -j abc -u bob picks the token form and ignores bob. A
     * secret is a name that FileUtils.getSecret resolves to a file under /run/secrets.
     */
    public static WprRepoConfig getWprRepoConfig(CoreConfig coreConfig,
                                                 Map<String, String> optionMap,
                                                 boolean usingYml,
                                                 String commandName) throws WpmException {
        String username = optionMap.get ("username");
        String password = optionMap.get ("password");
        String jwtToken = optionMap.get ("token");
        String secret = optionMap.get ("secret");
        String repo = optionMap.get ("git_repo");
        String localRepo = optionMap.get ("local_repo");
        String wprServer = optionMap.get ("wpr_server");
        String wprRegistry = optionMap.get ("wpr_registry");

        // An absent or empty registry falls back to the literal "default"; the YAML branch can
        // replace it with the config's registry only when the raw option was absent.
        if (wprRegistry == null || wprRegistry.isEmpty()) {
            wprRegistry = "default";
        }

        WprRepoConfig wprRepoConfig = null;

        if (usingYml) {
            // With YAML, a null alias becomes the alias of a config entry named "default" in any
            // case, or the call throws WpmClientException; without YAML, a blank alias becomes
            // "anonymous".
            repo = resolveRepository(coreConfig, repo, commandName);
        } else {
            if (Strings.isBlank(repo)) {
                repo = "anonymous";
            }
        }

        if (usingYml) {
            // Only a WprRepoConfig entry counts here; a Git entry under the same alias yields null
            // and switches this call to the option-only branch below.
            wprRepoConfig = coreConfig.getRepoConfigByAlias(repo) instanceof WprRepoConfig ? (WprRepoConfig) coreConfig.getRepoConfigByAlias(repo) : null;

            if (wprRepoConfig == null) {
                usingYml = false;
            }
        }

        if (!usingYml) {
            // With no username, token or secret, the credential-less form is used and any password
            // given alone is ignored.
            if ((username == null || username.isEmpty())
                    && (jwtToken == null || jwtToken.isEmpty())
                    && (secret == null || secret.isEmpty())) {
                wprRepoConfig = new WprRepoConfig(repo, wprServer, localRepo, wprRegistry);
            } else {
                if (jwtToken != null && !jwtToken.isEmpty()) {
                    wprRepoConfig = new WprRepoConfig(repo, wprServer, localRepo, wprRegistry, jwtToken);
                }
                else if (username != null && !username.isEmpty()) {
                    wprRepoConfig = new WprRepoConfig(repo, wprServer, localRepo, wprRegistry, username, password);
                }
                else if (secret != null && !secret.isEmpty()) {
                    wprRepoConfig = new WprRepoConfig(repo, wprServer, localRepo, wprRegistry, FileUtils.getSecret(secret));
                }
            }
        } else {
            // Tests the raw option rather than wprRegistry, because wprRegistry already holds
            // "default" at this point; a config registry is therefore used unless one was given on
            // the command line.
            if (StringUtils.isEmpty(optionMap.get ("wpr_registry")) && !StringUtils.isEmpty(wprRepoConfig.getRegistry())) {
                wprRegistry = wprRepoConfig.getRegistry();
            }
            // Token branch, taken when a token option is given, or when neither secret nor
            // username is given and the config entry holds a token. For example, a config token
            // plus -u alice skips this branch and lands in the username branch.
            if (!StringUtils.isEmpty(jwtToken) || (StringUtils.isEmpty(secret) && StringUtils.isEmpty(username) && wprRepoConfig.getToken() != null)) {
                wprRepoConfig = new WprRepoConfig(repo,
                        StringUtils.isEmpty(wprServer) ? wprRepoConfig.getLocation() : wprServer,
                        StringUtils.isEmpty(localRepo) ? wprRepoConfig.getWorkingDir() : localRepo,
                        StringUtils.isEmpty(wprRegistry) ? wprRepoConfig.getRegistry() : wprRegistry,
                        StringUtils.isEmpty(jwtToken) ? wprRepoConfig.getToken().toString() : jwtToken);
            } else if (!StringUtils.isEmpty(secret)) {
                // Reached only with a secret option and no token option; the token value comes
                // from the named secret file.
                wprRepoConfig = new WprRepoConfig(repo,
                        StringUtils.isEmpty(wprServer) ? wprRepoConfig.getLocation() : wprServer,
                        StringUtils.isEmpty(localRepo) ? wprRepoConfig.getWorkingDir() : localRepo,
                        StringUtils.isEmpty(wprRegistry) ? wprRepoConfig.getRegistry() : wprRegistry,
                        StringUtils.isEmpty(secret) ? wprRepoConfig.getToken().toString() : com.zallador.is.wpm.util.FileUtils.getSecret(secret));
            } else if (!StringUtils.isEmpty(username) || !StringUtils.isEmpty(wprRepoConfig.getUser())){
                // Each of user and password comes from the option when non-empty, else from the
                // config, so -u alice with a config password pairs alice with that stored
                // password.
                wprRepoConfig = new WprRepoConfig(repo,
                        StringUtils.isEmpty(wprServer) ? wprRepoConfig.getLocation() : wprServer,
                        StringUtils.isEmpty(localRepo) ? wprRepoConfig.getWorkingDir() : localRepo,
                        StringUtils.isEmpty(wprRegistry) ? wprRepoConfig.getRegistry() : wprRegistry,
                        StringUtils.isEmpty(username) ? wprRepoConfig.getUser() : username,
                        StringUtils.isEmpty(password) ? wprRepoConfig.getPassword().toString() : password);
            } else {
                // No credentials from either source; server, working dir and registry are still
                // merged.
                wprRepoConfig = new WprRepoConfig(repo,
                        StringUtils.isEmpty(wprServer) ? wprRepoConfig.getLocation() : wprServer,
                        StringUtils.isEmpty(localRepo) ? wprRepoConfig.getWorkingDir() : localRepo,
                        StringUtils.isEmpty(wprRegistry) ? wprRepoConfig.getRegistry() : wprRegistry);
            }
        }

        return wprRepoConfig;
    }

    /**
     * Gets GitRepository from optionMap
     *
     * @param optionMap
     * @return gitRepository
     */
    public static GitRepository getGitRepoConfig(CoreConfig coreConfig,
                                                 Map<String, String> optionMap,
                                                 boolean usingYml,
                                                 String commandName) throws WpmException {
        String username = optionMap.get ("username");
        String password = optionMap.get ("password");
        String keyfile = optionMap.get ("private_key");
        // The passphrase is read from the same "password" key, so a single -p value serves both
        // basic auth and the SSH key passphrase.
        String passphrase = optionMap.get ("password");
        String jwtToken = optionMap.get ("token");
        String secret = optionMap.get ("secret");
        String repo = optionMap.get ("git_repo");
        String localRepo = optionMap.get ("local_repo");

         // Unlike the WPR builder, the alias is resolved in both modes, so a null alias with no
         // "default" entry throws even without YAML.
         repo = resolveRepository(coreConfig, repo, commandName);

        GitRepoConfig gitRepoConfig = null;

        if (usingYml) {
            gitRepoConfig = coreConfig.getRepoConfigByAlias(repo) instanceof GitRepoConfig ? (GitRepoConfig)coreConfig.getRepoConfigByAlias(repo) : null;

            if (gitRepoConfig == null) {
                usingYml = false;
            }
        }
            // The location and working dir passed here are set again in whichever branch below
            // runs.
            GitRepository gitRepository = new GitRemoteRepository(repo);


        // Without YAML, CREDENTIALS_REQUIRED is thrown when no username, private key, token or
        // secret is given. PASSWORD_REQUIRED is thrown when no password, token or secret is given.
        // A token or secret alone passes both checks.
        if (!usingYml) {
            if ((username == null || username.isEmpty())
                    && (keyfile == null || keyfile.isEmpty())
                    && (jwtToken == null || jwtToken.isEmpty())
                    && (secret == null || secret.isEmpty())) {
                throw new WpmClientException(WpmMsgBundle.CREDENTIALS_REQUIRED, commandName);
            }

            if ((password == null || password.isEmpty())
                    && (passphrase == null || passphrase.isEmpty())
                    && (jwtToken == null || jwtToken.isEmpty())
                    && (secret == null || secret.isEmpty())) {
                throw new WpmClientException(WpmMsgBundle.PASSWORD_REQUIRED, commandName);
            }

            gitRepository.setLocation(repo);
            // Without a local_repo option, the working dir is a defaultLocalRepo folder under
            // java.io.tmpdir.
            gitRepository.setWorkingDir(StringUtils.isEmpty(localRepo) ? new File(System.getProperty("java.io.tmpdir") + "/defaultLocalRepo") : new File(localRepo));
        } else if (gitRepoConfig != null) {
            // Command-line values win; only empty options are filled from the config entry.
            username = StringUtils.isEmpty(username) ? gitRepoConfig.getUser() : username;
            password = StringUtils.isEmpty(password) ? gitRepoConfig.getPassword() : password;

            // Token and Private keys in the config should be mutually exclusive
            PrivateKeyConfig privateKeyConfig = gitRepoConfig.getPrivateKeyConfig();
            TokenConfig tokenConfig = gitRepoConfig.getTokenConfig();

            // A config token takes precedence over a config private key; the key path and
            // passphrase are consulted only when no token config exists.
            if (tokenConfig != null) {
                jwtToken = StringUtils.isEmpty(jwtToken) ? tokenConfig.getToken() : jwtToken;
            } else if (privateKeyConfig != null) {
                keyfile = StringUtils.isEmpty(keyfile) ? privateKeyConfig.getPrivateKeyPath() : keyfile;
                passphrase = StringUtils.isEmpty(passphrase) ? privateKeyConfig.getPassphrase() : passphrase;
            }

            // An empty config location falls back to the alias itself as the remote location.
            gitRepository.setLocation(StringUtils.isEmpty(gitRepoConfig.getLocation()) ? repo : gitRepoConfig.getLocation());
            gitRepository.setWorkingDir(StringUtils.isEmpty(localRepo) ? new File(gitRepoConfig.getWorkingDir()) :new File(localRepo));
        }

        // Precedence is basic auth, which needs both username and password, then SSH, which needs
        // both key path and passphrase, then token, then secret file, else no auth. Because the
        // passphrase mirrors the password, -u, -p and -k together still yield basic auth, and a
        // username alone with a token yields OAuth.
        if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
            gitRepository.setAuthStrategy(new GitAuthStrategyBasic(username, password));
        } else if (keyfile != null && !keyfile.isEmpty() && passphrase != null && !passphrase.isEmpty()) {
            gitRepository.setAuthStrategy(new GitAuthStrategySsh(new File(keyfile), passphrase));
        } else if (jwtToken != null && !jwtToken.isEmpty()) {
            gitRepository.setAuthStrategy(new GitAuthStrategyOAuth(jwtToken));
        } else if (secret != null && !secret.isEmpty()) {
            gitRepository.setAuthStrategy(new GitAuthStrategyOAuth(FileUtils.getSecret(secret)));
        } else {
            gitRepository.setAuthStrategy(new GitAuthStrategyNone());
        }

        return gitRepository;
    }

    /**
     * Returns any non-null alias unchanged, including an empty one. For null, it returns the
     * stored spelling of the first config alias equal to "default" ignoring case, for example
     * "Default"; with no such entry it throws WpmClientException naming commandType.
     */
    public static String resolveRepository(CoreConfig coreConfig, String repoAlias, String commandType) throws WpmClientException {
        List<BaseRepoConfig> repos = coreConfig.getRepoConfigs();
        if (repoAlias == null) {
            Optional<BaseRepoConfig> repo = repos.stream().filter(r -> "default".equalsIgnoreCase(r.getAlias())).findFirst();
            if (repo.isPresent()) {
                return repo.get().getAlias();
            } else if (repoAlias != null && !repoAlias.isEmpty()){
                return "";
            } else {
                throw new WpmClientException(String.format("Repo alias must be supplied when using wpm %s command.", commandType));
            }
        } else {
            return repoAlias;
        }
    }
}
