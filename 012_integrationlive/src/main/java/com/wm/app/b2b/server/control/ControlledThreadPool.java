package com.wm.app.b2b.server.control;

import com.wm.app.b2b.server.ThreadManager;
import com.wm.control.ControlException;

/**
 * A named share of the server's thread pool for one kind of work: at most max targets run at once (and
 * never more than the server pool holds). Once max are running, runTarget waits until the running
 * ones have fallen to the resume level. Each target calls onComplete when it ends.
 */
public class ControlledThreadPool {

	private final int max;
	private final int resumeLevel;
	private int active;
	private boolean full;

	public ControlledThreadPool(String name, int max, int resumeLevel, int serverPoolMax) {
		this.max = Math.max(1, Math.min(max, serverPoolMax));
		this.resumeLevel = Math.min(resumeLevel, this.max - 1);
		this.active = 0;
	}

	public void runTarget(Runnable target) {
		synchronized (this) {
			while (full) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			active++;
			full = active >= max;
		}
		ThreadManager.runTarget(target);
	}

	public synchronized void onComplete() {
		active--;
		if (full && active <= resumeLevel) {
			full = false;
			notifyAll();
		}
	}

	public synchronized int getActive() throws ControlException {
		return active;
	}

	public synchronized int getMax() throws ControlException {
		return max;
	}
}
