/*
 * Declares the command-line options as an Apache Commons CLI Options set, built afresh on each
 * getOptions call from the short names held in the constants, each paired with a long name. The
 * long names username, password, token, secret, git_repo, local_repo, wpr_server, wpr_registry and
 * private_key match the keys CommandUtils reads from its option map. Most options take one
 * argument; ks, v, h and c are flags with no value.
 */
package com.zallador.is.wpm.util;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public final class OptionsDictionary {
    /**
     * Commons CLI matches short names after a single dash, for example -u, and the long names
     * below after a double dash, for example --username.
     */
    private static final String OPTION_U = "u";
    private static final String OPTION_P = "p";
    private static final String OPTION_D = "d";
    private static final String OPTION_R = "r";
    private static final String OPTION_K = "k";
    private static final String OPTION_J = "j";
    private static final String OPTION_S = "s";
    private static final String OPTION_SB = "sb";
    private static final String OPTION_KR = "kr";
    private static final String OPTION_KS = "ks";
    private static final String OPTION_LR = "lr";
    private static final String OPTION_WS = "ws";
    private static final String OPTION_WR = "wr";

    private static final String OPTION_AD = "ad";
    /**
     * Unlike ad above, version, help and config take no value.
     */
    private static final String OPTION_V = "v";
    private static final String OPTION_H = "h";
    private static final String OPTION_C = "c";

    /**
     * Each call returns a new Options instance. Commons CLI keys options by short name, so a
     * repeated constant would replace the earlier option and each constant must stay unique.
     */
    public Options getOptions() {
        Options options = new Options();

        Option optionU = Option.builder(OPTION_U)
                        .desc("username")
                        .longOpt("username")
                        .hasArg()
                        .argName(OPTION_U)
                        .build();
        options.addOption(optionU);

        Option optionP = Option.builder(OPTION_P)
                        .desc("password")
                        .longOpt("password")
                        .hasArg()
                        .argName(OPTION_P)
                        .build();
        options.addOption(optionP);

        Option optionD = Option.builder(OPTION_D)
                        .desc("target_installation")
                        .longOpt("target_installation")
                        .hasArg()
                        .argName(OPTION_D)
                        .build();
        options.addOption(optionD);

        Option optionR = Option.builder(OPTION_R)
                        .desc("git_repo")
                        .longOpt("git_repo")
                        .hasArg()
                        .argName(OPTION_R)
                        .build();
        options.addOption(optionR);

        Option optionK = Option.builder(OPTION_K)
                        .desc("private_key")
                        .longOpt("private_key")
                        .hasArg()
                        .argName(OPTION_K)
                        .build();
        options.addOption(optionK);

        Option optionJ = Option.builder(OPTION_J)
                .desc("token")
                .longOpt("token")
                .hasArg()
                .argName(OPTION_J)
                .build();
        options.addOption(optionJ);

        Option optionS = Option.builder(OPTION_S)
                .desc("secret")
                .longOpt("secret")
                .hasArg()
                .argName(OPTION_S)
                .build();
        options.addOption(optionS);

        // scan_branches and keep_local_repo each take a value rather than acting as flags, so they
        // are written as, for example, -sb true.
        Option optionSB = Option.builder(OPTION_SB)
                        .desc("scan_branches")
                        .longOpt("scan_branches")
                        .hasArg()
                        .argName(OPTION_SB)
                        .build();
        options.addOption(optionSB);

        Option optionKR = Option.builder(OPTION_KR)
                        .desc("keep_local_repo")
                        .longOpt("keep_local_repo")
                        .hasArg()
                        .argName(OPTION_KR)
                        .build();
        options.addOption(optionKR);

        // keep_package_state takes no value; its presence alone is what a caller can test.
        Option optionKS = Option.builder(OPTION_KS)
                        .desc("keep_package_state")
                        .longOpt("keep_package_state")
                        .hasArg(false)
                        .argName(OPTION_KS)
                        .build();
        options.addOption(optionKS);

        // local_repo supplies the working directory that CommandUtils uses in place of its
        // temp-dir or config default.
        Option OptionLR = Option.builder(OPTION_LR)
                        .desc("local_repo")
                        .longOpt("local_repo")
                        .hasArg()
                        .argName(OPTION_LR)
                        .build();
        options.addOption(OptionLR);

        // wpr_server and wpr_registry feed the server location and registry of the WPR config,
        // where an empty registry becomes "default".
        Option OptionWS = Option.builder(OPTION_WS)
                .desc("wpr_server")
                .longOpt("wpr_server")
                .hasArg()
                .argName(OPTION_WS)
                .build();
        options.addOption(OptionWS);

        Option OptionWR = Option.builder(OPTION_WR)
                .desc("wpr_registry")
                .longOpt("wpr_registry")
                .hasArg()
                .argName(OPTION_WR)
                .build();
        options.addOption(OptionWR);

        // auto_install_deps takes a value, unlike the keep_package_state flag.
        Option OptionAD = Option.builder(OPTION_AD)
                .desc("auto_install_deps")
                .longOpt("auto_install_deps")
                .hasArg()
                .argName(OPTION_AD)
                .build();
        options.addOption(OptionAD);

        Option optionV = Option.builder(OPTION_V)
                        .desc("version")
                        .longOpt("version")
                        .hasArg(false)
                        .argName(OPTION_V)
                        .build();
        options.addOption(optionV);

        Option optionH = Option.builder(OPTION_H)
                        .desc("help")
                        .longOpt("help")
                        .hasArg(false)
                        .argName(OPTION_H)
                        .build();
        options.addOption(optionH);

        // config takes no value, so its presence alone is what a caller can test.
        Option optionC = Option.builder(OPTION_C)
            .desc("config")
            .longOpt("config")
            .hasArg(false)
            .argName(OPTION_C)
            .build();
        options.addOption(optionC);

        return options;
    }
}
