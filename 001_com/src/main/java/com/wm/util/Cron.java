package com.wm.util;

import com.wm.control.ControlException;
import com.wm.util.pool.PooledThread;
import com.wm.util.pool.ThreadPool;

import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * <P>The simple scheduler scans the tasks list to find the next
 * CronJob to run. It blocks on the tasks list until there are jobs to
 * run. From the head of the queue of jobs, the next job is selected
 * and we sleep until its "next" run time.
 *
 * <P>The job is dispatched to the thread pool to run, then removed from
 * the queue and rescheduled.
 *
 * <P><b>Complex Job Dispatching.</b>
 *
 * <P>Jobs implementing CronJobExt are kept in a separate list. That list is
 * scanned periodically; a job is dispatched to an available thread when
 * isRunnable and shouldRun both pass, and is removed once it has expired.
 *
 */
public class Cron implements Runnable
{

    	/**
    	 * Helper function to determine if Debug messages are currently
    	 * enabled.
    	 */

	public static boolean isDebugEnabled()
	{
		// Read on every call, so changing the property takes effect without a restart.
		return Config.getBooleanProperty(false, "watt.server.systemtasks.debug");
	}


    public static final int DEFAULT_MIN_THREADS = 2;
    public static final int DEFAULT_MAX_THREADS = 5;
    /**
     * Access to tasks is guarded by locking tasks. scanComplexQ replaces extTasks, so
     * synchronized(extTasks) locks whichever instance is current at that moment.
     */
    protected Vector  tasks, extTasks;
    protected Thread  current;
    protected ThreadPool pool;
    protected boolean useComplexQ = false;
    protected boolean running;

    protected CronJob outOfPlaceJob;

    // the number of ms in between scans of the Complex Job Queue
    protected long scanComplexQInterval = 30000;

    // When the number of allocatable pool threads drops to this count,
    // only jobs that are not low priority are picked.
    protected int threshold; 

    public Cron()
    {
        this(DEFAULT_MIN_THREADS, DEFAULT_MAX_THREADS);
    }

    public Cron(int minThread, int maxThread)
    {
        this(minThread, maxThread, "Cron Daemon");
    }

    public Cron(int minThread, int maxThread, String name)
    {
        this(minThread, maxThread, name, true);
    }

    /**
     * Constructor using just a thread pool threshold value
     *
     */
     public Cron( int minThread, int maxThread, int threshold, String name )
     {
        this(minThread, maxThread, threshold, name, true);
     }
    
    public Cron(int minThread, int maxThread, String name, boolean startMe)
    {
    	this(minThread, maxThread, 25, name, startMe);
    }
    
    public Cron(int minThread, int maxThread, int threshold, String name, boolean startMe)
    {
        tasks       = new Vector(1);
        extTasks       = new Vector(1);
        pool        = new ThreadPool(minThread,
                                     maxThread,
                                     name + " Pool");

        // Converts a percentage of maxThread with integer division. For example 25% of 5 gives 1,
        // and 25% of 3 gives 0, which is raised to 1.
        this.threshold = (threshold * maxThread) / 100;
        if (this.threshold <= 0) {
            this.threshold = 1;
        }
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void start()
    {
    }
    /**
     * Enable the complex job queue and schedule its periodic scan on the
     * supplied Cron.
     * @param cron
     */
    public void enableComplexQ(Cron cron)
    {
        useComplexQ = true;

        // round down to the whole second, offset by 50 ms
        long start = System.currentTimeMillis();
        // Rounds down to the whole second plus 50 ms. For example 12345 becomes 12050, so the
        // first run may already be up to 950 ms in the past.
        start = start - (start % 1000) + 50;
        cron.scheduleTask(new CronJob("Complex Job Manager",
                                      new Runnable() {
                                          public void run() {
                                              Cron.this.scanComplexQ();
                                          }
                                      },
                                      start, scanComplexQInterval));
    }

    /**
     * Enumerates the live list while removing expired jobs from a clone, then swaps the clone in.
     * Each dispatch may block for up to scanComplexQInterval ms.
     */
    public void scanComplexQ()
    {
        if (!useComplexQ)
            return;

        long now = System.currentTimeMillis();
        // Shallow copy the list
        Vector tlist = (Vector)extTasks.clone();
        Enumeration e = extTasks.elements();
        CronJobExt job;
        while (e.hasMoreElements())
        {
            job = (CronJobExt)e.nextElement();

            // See if ready to run
            if (job.isRunnable() && job.shouldRun(now))
            {
                // Ready to go. Dispatch it.
                dispatch(job);
            }

            // See if expired. Remove from the list if so
            if (job.isExpired())
            {
                tlist.removeElement(job);
            }
        }

        // Assign the new list
        extTasks = tlist;
    }

    /**
     * Subclass can override to customize.
     *
     */
    public void    scheduleTask(CronJob job)
    {
        if (job.isCancelled())
            return;

        // Outsource complex jobs for management
        if (job instanceof CronJobExt)
        {
            scheduleComplexTask((CronJobExt)job);
            return;
        }

        // See if it is ready to run at all.
        long next = job.getNextRun();
        long now  = System.currentTimeMillis();
        int  rt   = job.getRepeatType();
        // A one-shot job (repeat type -1) whose time has passed is dropped. Repeating jobs are
        // scheduled even when overdue.
        if (next < now &&
            rt == -1) {
            // Forget it; not reschedulable anyway
            return;
        }

        // Hand the task to a pooled thread and track it in the tasks list.
        
        PooledThread pt;        
        // The job is started on a pooled thread at once and added to tasks only after runTarget.
        // If no thread is obtained, the job is not tracked at all.
        if ((pt = assignPooledThread(job)) != null) {
    		pt.getThread().setName( "Cron Daemon - " + job.getName() );
    		if( isDebugEnabled()) {
    			Object args[] = {"Scheduling System Task (" + job.getName() + "), Interval(sec): " + ((job.getInterval()) / 1000L) + ", Next Run: " + (new Date(job.getNextRun())).toString()};
    			JournalLogger.logDebug(0, 137, args);			
    		}

    		pt.runTarget(job);
            synchronized ( tasks ) {
                tasks.addElement(job);
            }
		} else {
            if( isDebugEnabled()) {
            	Object args[] = {"No Thread Available to assign System Task (" + job.getName() + "). Increase watt.server.cronMaxThreads"};
            	JournalLogger.logDebug(0, 137, args);			
            }			
		
		}


    }

	/**
	 * When no thread is free, calls stepUp(10) on the pool and tries once more. A ControlException
	 * leaves the result null and is logged only when debug is on.
	 */
	private PooledThread assignPooledThread(CronJob job) {
		
		//First try to get an available thread
        PooledThread pt = (PooledThread)pool.allocate(-1);
        if (pt == null) {
        	if( isDebugEnabled()) {
        		Object args[] = {"No Thread Available to assign System Task (" + job.getName() + "). Increasing thread pool max capacity."};
        		JournalLogger.logDebug(0, 137, args);
        	}
        	//increase the pool maximum and see if that frees up a thread
        	try {
	        	pool.stepUp(10);
	        	pt = (PooledThread)pool.allocate(-1);
        	}
        	catch(ControlException e) {
        		   if (isDebugEnabled()) {
                       Object exc_args[] = {"System Task Exception : " + e.getMessage()};
                       JournalLogger.logError(0, 137, exc_args);
                }
        	}
        }
		return pt;
	}

    /**
     * Does nothing.
     *
     * @param job <code>CronJob</code> to be updated.
     *
     */
    public void updateTask(CronJob job)
    {
    }
    
    
    protected void scheduleComplexTask(CronJobExt job)
    {
  	   	// Jobs are dropped silently when the complex queue is off or the job has expired.
  	   	if (!useComplexQ)
            return;

        // Add the new task in to the list unless it has expired
        if (job.isExpired())
            return;

        synchronized(extTasks) {
            extTasks.addElement(job);
        }
    }

    protected void addToSimpleTaskList(CronJob job)
    {
        synchronized(tasks) {
            // put the job on the tasks list
            CronJob cmp;
            for (int i=0; i < tasks.size(); i++)
            {
                cmp = (CronJob)tasks.elementAt(i);
                // Keeps tasks ordered by nextRun. A job goes ahead only of one due more than 10 ms
                // later. For example a new job at 995 goes after an existing one at 1000, so jobs
                // within 10 ms keep insertion order.
                if (job.nextRun < (cmp.nextRun - 10))
                {
                    tasks.insertElementAt(job, i);

                    // We are working on the top of the queue. Interrupt
                    // the thread so it can recalculate its delta time.
                    if (i == 0) {
                         // A new head changes how long the cron thread should sleep. When called
                         // on the cron thread itself this returns without interrupting.
                         this.interruptAndReschedule(null);
                    }

                    return;                    
                }
            }

            // No earlier slot found: append the job to the tail of the
            // tasks queue and wake the cron thread.
            tasks.addElement(job);
            current.interrupt();

        }
    }


    public void cancelAll()
    {

        synchronized(tasks)
        {
            Enumeration e = tasks.elements();
            while(e.hasMoreElements())
                cancelTask((CronJob)e.nextElement());
        }

        synchronized(extTasks)
        {
            Enumeration e = extTasks.elements();
            while(e.hasMoreElements())
                cancelTask((CronJob)e.nextElement());
        }
    }

    public void cancelTask(CronJob job)
    {
		if( isDebugEnabled()) {
			Object args[] = {"Canceling System Task (" + job.getName() + ")"};
			JournalLogger.logDebug(0, 137, args);					
		}

        if (job instanceof CronJobExt)
        {
            synchronized (extTasks)
            {
                job.cancel();
                extTasks.removeElement(job);
            }
        }
        else
        {
            synchronized(tasks)
            {
                job.cancel();
                tasks.removeElement(job);
            }
        }
    }

    /**
     * running is cleared before the interrupt so that run() exits and releases the pool instead of
     * looping.
     */
    public void interrupt()
    {
		if( isDebugEnabled()) {
			Object args[] = {"Interrupt Called"};
			JournalLogger.logDebug(0, 137, args);					
		}
        running = false;

        if (current != null)
        {
            current.interrupt();
        }
        this.cancelAll();
    }

    /**
     * No-op on the cron thread itself. A repeating job is reset, but it is re-queued only if it
     * was still in tasks.
     */
    public void interruptAndReschedule(CronJob job)
    {
        if (Thread.currentThread() == current) {
            return;
        }

        long now = 0L;
        if (job != null) {
            synchronized (job) {
                // See if it is scheduled to run at all.
                // If not, escape now, without interrupting
                // the cron thread.
                final long next = job.getNextRun();
                now  = System.currentTimeMillis();
                final int  rt   = job.getRepeatType();
                if (next < now && rt == -1) {
                    return;
                }

                // Remove the job from the tasks list, reset
                // its status, and then add it back to the queue.
                // If it is no longer in the list, it is left alone.
                synchronized (tasks) {
                    if (rt != -1) {
                        job.resetForNextRun();
                    }

                    if (tasks.removeElement(job)) {
                        this.addToSimpleTaskList(job);
                    }
                }
            }
        }

        if (current != null) {
            current.interrupt();
        }
    }

    private boolean hasReachedThreshold()
    {
    	// The threshold counts as reached when allocatable is at or below it. For example
    	// threshold 1 and 1 allocatable means only jobs that are not low priority are taken.
    	int allocatable = pool.allocatable();
        if (allocatable > threshold)
            return false;
        return true;
    }

    /**
     * Priority 1 is the low priority. Returns the first job with any other priority, or null if
     * none. It is called with the tasks lock held.
     */
    private CronJob getNextHighPriorityJob()
    {
    	int size = tasks.size();
    	for(int i = 0; i < size; i++) {
    		final CronJob job = (CronJob) tasks.get(i);
    		if( job.getPriority() != 1 ) {
    			return job;
    		}
    	}
    	
        return null;
    }
    
    /**
     * Waits for the next expired job. The job will still be available on the
     * task queue if found.
     *
     */
    public CronJob   nextJob()
    {
        synchronized(tasks)
        {
            while (tasks.size() == 0) {
                try {
                    tasks.wait();
                } catch(InterruptedException e) {
                    // Might not have tasks. Fall through.
                    Thread.interrupted();
                    if (!tasks.isEmpty())
                    {
                        // Check if we've reached THRESHOLD threadpool Usage
                        if (!hasReachedThreshold())
                            return(CronJob)tasks.firstElement();
                        else
                            return getNextHighPriorityJob();
                    }
                }
            }

            // Check if we've reached THRESHOLD threadpool Usage
            if (!hasReachedThreshold())
                return(CronJob)tasks.firstElement();
            else
                return getNextHighPriorityJob();
        }
    }

    public void   dispatch(CronJob job)
    {
        // Wait up to scanComplexQInterval ms for a pooled thread;
        // the job is skipped if none becomes available.
        PooledThread pt = (PooledThread)pool.allocate(scanComplexQInterval);

        if (pt != null)
            pt.runTarget(job.getTarget());
    }

    public void run()
    {
        CronJob job = null;
        while(true)
        {
            try {
                // Clears job so each pass takes a fresh head. A null from nextJob falls back to
                // the outer loop, which asks again.
                while ((job = null) != null || (job = nextJob()) != null)
                {
                    final long sleepTime = (job.nextRun - System.currentTimeMillis());
                    if (sleepTime > 0)
                    {
                        // An interrupt here, such as from a new head job, lands in the catch and
                        // restarts the loop while running is still true.
                        Thread.sleep(sleepTime);
                    }

                    if (job.isRunnable()) {
                        dispatch(job);
                    }

                    // Removal and reschedule happen under the tasks lock so other threads never
                    // see the job half moved.
                    synchronized(tasks) {
                        tasks.removeElement(job);
                        job.reschedule(this);
                    }
                }
            } catch(InterruptedException e) {
                if (!running)
                {
                    if (pool != null)
                        pool.releaseAll();
                    return;
                }
            }
        }
    }

    public CronJob[] getTaskList()
    {
        // Also purges cancelled jobs from the live list.
        synchronized(tasks) {
                
        	Iterator<CronJob> iterator = tasks.iterator();
        	while (iterator.hasNext()) {
        		CronJob aJob = iterator.next();
        		if (aJob.isCancelled())
        			iterator.remove();
        	}
        	
            CronJob[] jobs = new CronJob[tasks.size()];
            tasks.copyInto(jobs);            
            return jobs;
        }
    }

    public CronJobExt[] getExtTaskList()
    {
        // Returns null rather than an empty array when the complex queue is off.
        if (!useComplexQ)
            return null;

        synchronized(extTasks)
        {
            CronJobExt[] jobs = new CronJobExt[extTasks.size()];
            extTasks.copyInto(jobs);
            return jobs;
        }
    }

    public ThreadPool getPool()
    {
        return pool;
    }

    public static void main(String[] args) throws Exception
    {
        Cron c = new Cron();
        CronTest ct1 = new CronTest(140);
        CronTest ct2 = new CronTest(200);
        CronTest ct3 = new CronTest(180);
        CronTest ct4 = new CronTest(165);
        CronJob  cj1 = new CronJob("ct1", ct1, System.currentTimeMillis() + 100, 140);
        CronJob  cj2 = new CronJob("ct2", ct2, System.currentTimeMillis() + 100, 200);
        CronJob  cj3 = new CronJob("ct3", ct3, System.currentTimeMillis() + 200, 180);
        CronJob  cj4 = new CronJob("ct4", ct4, System.currentTimeMillis() + 200, 165);
        c.scheduleTask(cj1);
        c.scheduleTask(cj2);
        c.scheduleTask(cj3);
        c.scheduleTask(cj4);

        Thread.sleep(20000);
        System.out.println("CANCELLING TASKS");
        c.cancelTask(cj1);
        c.cancelTask(cj2);
        c.cancelTask(cj3);
        c.cancelTask(cj4);
        System.out.println("cancelled all tasks");
    }
}
