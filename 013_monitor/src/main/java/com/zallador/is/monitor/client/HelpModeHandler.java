/*
 * Prints help text and works with the command history that the environment keeps. The current
 * function picks a short description, and the full usage guide appears only for HELP with no
 * qualifier. The qualifier then picks an action. LIST prints every function, qualifier and global
 * variable; SHOW prints the last ten history entries numbered from one; RUN replays an entry by
 * its shown number through env.processCommand.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.lucene.resource.Variable;

import java.util.Arrays;

public class HelpModeHandler extends ModeHandler {

    public HelpModeHandler(CommandEnv env) {
        super(env);
    }

    @Override
    protected void onExecute(String commandLine) {
        // Functions without a case here print no description, but the qualifier handling below
        // still runs.
        switch(env.getCurrentFunction()) {
        case HELP:
            // The long guide appears only when no qualifier is set, so "help list" prints the
            // listing without it.
            if (env.getCurrentQualifier() == null) {
                env.outLine("You must connect to an index before running any search commands.");
                env.outLine("\t e.g. localRepository -> HELP > config set indexDir=<path>");
                env.outLine("");
                env.outLine(String.format("This tool has executes the following functions: %s", Arrays.asList(CommandFunction.values())));
                env.outLine(String.format("Each function may support zero or more qualifiers: %s", Arrays.asList(CommandQualifier.values())));
                env.outLine(String.format("There is a global state contains variables: %s", env.getVariables().keySet()));
                env.outLine("Functions contain their own local state (or context)");
                env.outLine("Function, Qualifier and Variable names are case-insensitve.");
                env.outLine("");
                env.outLine("Type a function to switch to that function. The current context is cleared.");
                env.outLine("Subsequently type a qualifier to set the function into a particular mode.");
                env.outLine("");
                env.outLine("Commands may be issued at the prompt one at a time:  ");
                env.outLine("HELP > field");
                env.outLine("FIELD > show ts");
                env.outLine("... response");
                env.outLine("");
                env.outLine("Or they may be chained together: ");
                env.outLine("HELP > field show ts");
                env.outLine("...response");
                env.outLine("");

                env.outLine("This tool is aware of the current context. Once in a function, you can change to another qualifier just by typing it.");
                env.outLine("\tWhile in a qualifier, you can type parameters which are valid for the qualifier to execute another command while in that context.");
                env.outLine("\te.g. FIELD [SHOW] > execStat");
                env.outLine("\t...response");
            }
            break;
        case FIELD:
            env.outLine("core.yml field data");
            break;
        case SEARCH:
            env.outLine("Create search requests");
            break;
        case EXIT:
        case QUIT:
            env.outLine("Quit 'client' mode");
            break;

        }
        // Any qualifier other than RUN, LIST or SHOW throws, after the description above has
        // already been printed.
        if (env.getCurrentQualifier() != null) {
            switch (env.getCurrentQualifier()) {
            case RUN:
                runCommandHistory(commandLine);
                break;
            case LIST:
                listCommands();
                break;
            case SHOW:
                listCommandHistory();
                break;
            default:
                throw new IllegalStateException(String.format("%s function does not support %s qualifier.", env.getCurrentFunction(), env.getCurrentQualifier()));
            }
        }
    }

    private void listCommands() {
        env.outLine("\nFunctions.....\n");
        for (CommandFunction func : CommandFunction.values()) {
            env.outLine(String.format("\t %s", func));
        }

        env.outLine("\nQualifiers.....\n");
        for (CommandQualifier qual : CommandQualifier.values()) {
            env.outLine(String.format("\t %s", qual));
        }

        env.outLine("\nVariables.....\n");
        // Lists each global variable with its description, in the iteration order of the variables
        // map.
        for (Variable v : env.getVariables().values()) {
            env.outLine(String.format("\t %s = %s", v.getName(), v.getDesc()));
        }
    }

    private void listCommandHistory() {
        // At most ten entries are shown, ending at the newest. E.g. with 25 entries, sz is 10 and
        // start is 15, so numbers 16 to 25 are printed. These are the numbers RUN accepts.
        int sz = Math.min(env.getCommandHistory().size(),10);
        int start = Math.max(0, env.getCommandHistory().size() - sz);
        for (int idx=start;idx<start + sz;idx++) {
            env.outLine(String.format("%s.\t%s", idx+1,  env.getCommandHistory().get(idx)));            
        }
    }

    private void runCommandHistory(String commandLine) {
        // get the index and run the command        
        int cmdIdx = -1;
        try {
            // Numbers are one-based, as SHOW prints them. Input that is not an integer, or "0",
            // leaves the index negative, and nothing runs.
            cmdIdx = Integer.parseInt(commandLine)-1;
        } catch (Exception e) {
            // do nothing
        }
        if (cmdIdx >= 0) {
            String command = env.getCommandHistory().get(cmdIdx);
            if (command != null) {
                // The stored line is handed back to processCommand as if it had been typed again.
                env.processCommand(command);
            }
        }
    }
}
