/*
 * Buffers monitor events in memory and writes them as pipe-delimited lines to the resource's file
 * from a single background thread. save opens the loader lazily and queues the event. The
 * background task drains the queue each polling interval until it is interrupted, writing fails,
 * or the monitor state is CLOSING or CLOSED. close stops the executor, drains what is left and
 * closes the writer. writeEventsToFile is synchronized on the loader, so the final drain in close
 * and a background drain never interleave.
 */
package com.zallador.is.monitor.lucene.resource.file;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.MonitorState;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.GenericResourceConfig;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * Writes event files based on the templates defined either in the class or via
 * one of the configuration files.
 * 
 */
public class GenericLoader extends FileLoader {
	private GenericResourceConfig grc = null;
	Field tsConfig = null;
	SimpleDateFormat sdf = null;
	/**
	 * Pending events; a synchronized list because save adds from caller threads while the executor
	 * thread removes.
	 */
	List<IMonitorEvent> mEvents = null;
	ExecutorService serviceExec = null;
	BufferedWriter bw = null;
	Thread sleepy = null;

	public GenericLoader(Resource fileResource, GenericResourceConfig grc) {
		super(fileResource);
		mEvents = Collections.synchronizedList(new ArrayList<IMonitorEvent>());
		if(grc == null) throw new IllegalArgumentException("'grc' is a required parameter");
		this.tsConfig = grc.getField("ts");
		if(this.tsConfig == null) {
				throw new IllegalStateException(String.format("Resource %s from category %s has no timestamp (ts) field definition.", fileResource.getPath(), fileResource.getResourceCategory()));
		}
		if(StringUtils.isEmpty(tsConfig.getFormat())) tsConfig.setFormat("yyyy-MM-dd HH:mm:ss z");
		this.sdf = new SimpleDateFormat(tsConfig.getFormat());
		this.grc = grc;
	}

	@Override
	public synchronized void open(Resource<File> resource) throws StorageException {
		if(isOpen()) return;
		
		try {
			// the writer stays open until close() is called
			FileOutputStream fos = new FileOutputStream(resource.getNativeResource());
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			this.bw = new BufferedWriter(osw);
			sleepy = new Thread();
			sleepy.start();
			BasicThreadFactory tFact = new BasicThreadFactory.Builder().namingPattern("IS-lucene-monitor-GenericLoader-%d").daemon(true).build();
			serviceExec = Executors.newSingleThreadExecutor(tFact);
		} catch(Exception e) {
			StorageException se = new StorageException("45.303", new Object[] {resource.getNativeResource().getAbsolutePath()}, e);	
			Utils.logInternalEvent(EventType.ERROR, this.getResource(), se);
			throw se;
		}
		// The loop waits the polling interval in seconds (an interval of 5 sleeps 5000 ms). An
		// interrupt ends the loop and restores the flag, and any exception from writing ends the
		// task after being logged.
		serviceExec.submit(
				new Runnable() {
					@Override
					public void run() {
						try {
							boolean ok2Go = true;
							while(ok2Go) {
								writeEventsToFile();
								try { Thread.sleep(LuceneManager.instance().getPollingInterval() * 1000); } 
								catch(InterruptedException ie) { ok2Go = false; Thread.currentThread().interrupt(); }
								if(MonitorState.CLOSING == LuceneManager.instance().getMonitorState() || MonitorState.CLOSED == LuceneManager.instance().getMonitorState()) ok2Go = false;
							}
						} catch(Exception e) {
							Exception se = new StorageException("45.305", new Object[] {GenericLoader.this.getResource().getNativeResource().getAbsolutePath(), e.getMessage()}, e);	
							Utils.logInternalEvent(EventType.ERROR, GenericLoader.this.getResource(), se);							
						}
					}
				});
		setOpen(true);
	}

	@Override
	public void close() {
		// shutdownNow interrupts the worker's sleep so its loop ends. The final drain then writes
		// events queued since the last poll, and the finally block clears state so a later save
		// reopens and truncates the file.
		if(sleepy != null) sleepy.interrupt();
		if(serviceExec != null) serviceExec.shutdownNow();
		if(bw == null) return;

		try {
			writeEventsToFile();
			bw.close();
		} catch(Exception e) {
			Utils.logInternalEvent(EventType.TRACE, null, e);
		} finally {
			sleepy = null;
			bw = null;
			setOpen(false);
		}
		
	}

	@Override
	public void save(IMonitorEvent event) throws StorageException {
		open(this.getResource());

		mEvents.add(event);
	}
	/**
	 * Events are taken from the head in arrival order. "ts" must be a String of epoch
	 * milliseconds, or the cast or parse fails. Other missing properties print as "null".
	 */
	private synchronized void writeEventsToFile() throws IOException {
		while(mEvents.size() > 0) {
			IMonitorEvent mEvent = mEvents.remove(0);

			String line = String.format(" %s|%s|%s|%s|%s|%s|%s", 
				String.valueOf(this.getResourceCategory().getVersion()),
				this.sdf.format(new Date(Long.valueOf((String)mEvent.getStoredProps().get("ts")).longValue())),
				(String)mEvent.getStoredProps().get("nsName"),
				String.valueOf(mEvent.getStoredProps().get("totCount")),
				String.valueOf(mEvent.getStoredProps().get("execMs")),
				String.valueOf(mEvent.getStoredProps().get("code")),
				String.valueOf(mEvent.getStoredProps().get("execStat"))
				);
			bw.write( line);
			bw.newLine();
		}
		// Flushing after each drain puts written lines in the file while the writer stays open.
		bw.flush();
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

}
