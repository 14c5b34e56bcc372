/*
 * Adapts JGit progress callbacks to the client's log: a clone announces package and location at
 * INFO, while task counts, task starts and task ends go to TRACE. Location, package name and
 * command must be set before the git command starts, since start reads them.
 */
package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.impl.WpmMsgBundle;
import org.eclipse.jgit.lib.ProgressMonitor;

/**
 * Reports the progress of a git command on a package repository.
 */
public class WpmProgressMonitor implements ProgressMonitor {

    private String location;
    private String packageName;
    private String command;
    private String task;

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    public void start(int totalTasks) {
        if ("clone".equals(command)) {
            LogUtils.logInfo(WpmMsgBundle.CLONING_PACKAGE, packageName, location);
        }
        LogUtils.logTrace(WpmMsgBundle.TOTAL_TASKS, totalTasks);
    }

    @Override
    public void beginTask(String title, int totalWork) {
        // Remembers the title so that endTask, which gets no arguments, can name the task that
        // ended.
        task = title;
        LogUtils.logTrace(WpmMsgBundle.TASK_STARTED, title, totalWork);
    }

    @Override
    public void update(int completed) {
        // progress within a task is not reported
    }

    @Override
    public void endTask() {
        LogUtils.logTrace(WpmMsgBundle.TASK_ENDED, task);
    }

    @Override
    public boolean isCancelled() {
        // Never asks to cancel, so git commands run to the end.
        return false;
    }

    @Override
    public void showDuration(boolean enabled) {
        // durations are not reported
    }
}
