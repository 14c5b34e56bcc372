/*
 * Background thread that writes SSL session log lines to a file, the console or both. log adds an
 * optional timestamp and a line separator to each message and queues it. run takes queued messages
 * one at a time, opens the file channel lazily through setupLogFile, rotates the file when the
 * counted size reaches maxFileSize, and appends under a file lock. If the file cannot be opened,
 * the error is logged once and a FilePoller is started. Reopening is then skipped while the poller
 * reports false, and messages go to the console. Interrupting the thread ends the loop, and close
 * writes out whatever is still queued.
 */
package com.wm.app.b2b.server.ssllog;

import com.wm.app.b2b.server.LogWriter;
import com.wm.app.b2b.server.Server;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Trace;
import com.wm.util.xform.DateTimeDT;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SSLSessionLogWriter extends Thread {

	/** queue of pending log messages */
	private BlockingQueue<String> queue;
	private FileChannel writer;
	private LoggingDestination destination;
	private File logFile;
	private long maxFileSize;
	private String dateFormat;
	/**
	 * Bytes counted since the file was opened. It starts from the existing file length, so
	 * appending to an already large file can trigger rotation at once.
	 */
	private long totalMsgSize = 0L;
	/**
	 * Volatile because log runs on caller threads while run clears the flag on shutdown.
	 */
	private volatile boolean running;
	private FilePoller poller;
	private boolean includeTimeStamp;
	/**
	 * Set after a failed open. It stops repeated error logs and makes reopen attempts depend on
	 * the poller.
	 */
	private boolean connectionErrorLogged = false;
	/**
	 * Lock taken by the latest write, released in run's finally block.
	 */
	private FileLock lock;

	private final String ls = System.getProperty("line.separator");

	public SSLSessionLogWriter(File logFile, LoggingDestination destination, long maxFileSize,
			boolean includeTimeStamp) throws IOException {
		super("SSL Log Writer");
		this.queue = new LinkedBlockingQueue<String>();
		this.logFile = logFile;
		this.destination = destination;
		this.maxFileSize = maxFileSize;
		this.dateFormat = Config.getProperty(Trace.DEFAULT_DATE_FORMAT,
				"watt.server.dateStampFmt");
		
		// The file is opened before the thread starts, so an unopenable path is logged and polled
		// from construction on.
		setupLogFile();
		this.running = true;
		this.includeTimeStamp = includeTimeStamp;
	}
	
	public void log(String message) {
		if (running) {
			message = prepareLogMsg(message);
			// The queue is created without a bound. If offer still refuses a message, it goes to
			// the console (for FILE_AND_CONSOLE) and to the journal error log instead of being
			// queued.
			boolean offered = queue.offer(message);
			if (!offered) {
				if (destination == LoggingDestination.FILE_AND_CONSOLE) {
					System.out.println(message);
				}
				JournalLogger.logError(14, 48,
						message);
			}
		}
	}



	/**
	 * Run the logger thread. This method waits for logged message to arrive in
	 * our queue, then pulls them out and writes them to the log file or
	 * console.
	 */
	public void run() {
		while (!Thread.interrupted()) {

			String message = null;
			try {
				// wait until a message arrives.
				message = queue.take();

				// Called before each message, so a writer cleared by an earlier error or a failed
				// open is retried.
				setupLogFile();

				// With no open channel, the message is printed to the console whatever the
				// destination.
				if (writer == null) {
					System.out.println(message);
					continue;
				}

				writeMessage(message);

			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				// problem creating or writing to the output file.
				// just throw it out to the console and wipe out
				// the writer.
				StringWriter sw = stackTraceToString(e);
				JournalLogger.logError(13, 48, sw.toString());
				if (message != null) {
					System.out.println(message);
				}
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ee) {

					}
				}
				// Clearing the writer makes the next setupLogFile call reopen the file.
				writer = null;
			} finally {
				// The lock is released after every message, whether the write succeeded or failed.
				if (lock != null) {
					try {
						lock.release();
					} catch (IOException e) {

					}
				}
			}
		}

		// shutting down
		running = false;
		close();
	}

	public StringWriter stackTraceToString(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw;
	}

	private void writeMessage(String message) throws InterruptedException,
			IOException {

		if (destination == LoggingDestination.FILE_AND_CONSOLE
				|| destination == LoggingDestination.FILE_ONLY) {
			// The size is checked before writing, so a file can exceed the limit by one message.
			// For example, with max 1000 and total 990, a 50-byte message brings it to 1040, and
			// the next message rotates.
			if (totalMsgSize >= maxFileSize) {
				rotate();
			}
			write(message);

			totalMsgSize += message.getBytes().length;
		}

		if (destination == LoggingDestination.FILE_AND_CONSOLE) {
			System.out.println(message);
		}
	}

	public void close() {
		if (writer != null) {
			try {
				// take does not block here, because the queue was checked as non-empty and this
				// thread is its only consumer.
				while (!queue.isEmpty()) {
					writeMessage(queue.take());
				}

				writer.close();
			} catch (Exception ee) {
				Server.logError(ee);
			}
		}
	}

	private void setupLogFile() throws IOException {

		if (writer != null)
			return;

		// While the poller reports the file unavailable, no open is attempted and the writer stays
		// null.
		if (connectionErrorLogged && poller != null && !poller.getStatus()) {
			return;
		}

		try {
			totalMsgSize = getFileSize();
			Set<StandardOpenOption> options = new HashSet<StandardOpenOption>();
			options.add(StandardOpenOption.CREATE);
			// CREATE with APPEND makes a missing file and keeps the contents of an existing one.
			options.add(StandardOpenOption.APPEND);

			Path path = Paths.get(logFile.getCanonicalPath());
			writer = FileChannel.open(path, options);

			// A successful open after a failure logs the recovery and drops the poller.
			if (connectionErrorLogged) {
				connectionErrorLogged = false;
				JournalLogger.logInfo(18, 48, logFile);
				poller = null;
			}

		} catch (Exception e) {

			// Only the first failure in a run of failures logs the stack trace and starts a
			// poller.
			if (!connectionErrorLogged) {
				StringWriter sw = stackTraceToString(e);
				JournalLogger.logError(17, 48, new Object[] { logFile,
						sw.toString() });
				poller = new FilePoller(logFile);
				poller.setDaemon(true);
				poller.start();
			}
			connectionErrorLogged = true;
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ee) {

				}
			}
			writer = null;
		}
	}

	private String prepareLogMsg(String message) {

		StringBuilder builder = new StringBuilder();

		if (includeTimeStamp) {
			builder.append(dateStamp());
			builder.append(' ');
		}

		builder.append(message);
		builder.append(this.ls);
		return builder.toString();
	}

	private void rotate() throws IOException {
		if (logFile != null) {
			writer.close();
			writer = null;
			String path = logFile.getCanonicalPath();
			File currentFile = new File(path);
			String fileName = currentFile.getName();
			int dot = fileName.lastIndexOf(".");
			String timeStamp = getTimestamp();
			// For example, ssl.log becomes ssl_<timestamp>.log. A name with no dot, or with a dot
			// only at position 0 such as .log, gets _<timestamp> appended to the whole name.
			if (dot > 0) {
				String name = fileName.substring(0, dot);
				String extension = fileName.substring(dot + 1);
				currentFile.renameTo(new File(new File(
						currentFile.getParent()), name + "_" + timeStamp + "."
						+ extension));
			} else {
				currentFile.renameTo(new File(new File(
						currentFile.getParent()), fileName + "_" + timeStamp));

			}
			// Reopens the path, and the counter is reset to the length of whatever file is now
			// there.
			setupLogFile();
		}
	}

	private void write(String msg) throws IOException {
		// FileChannel.lock takes an exclusive lock on the whole file and waits until it is
		// granted.
		lock = writer.lock();
		ByteBuffer buffer = ByteBuffer.wrap(msg.getBytes("UTF-8"));
		writer.write(buffer);
	}

	private char[] dateStamp() {
		if (this.dateFormat != null) {
			String s = DateTimeDT.currentDate(this.dateFormat, null);
			char[] ca = new char[s.length()];
			s.getChars(0, ca.length, ca, 0);
			return ca;
		}

		// Without a date format, the stamp is the current epoch milliseconds turned into chars.
		return LogWriter.longToChars(System.currentTimeMillis());
	}

	private long getFileSize() {
		long size = 0;
		String path = this.logFile.getPath();
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {

				size = file.length();
			}
		}
		return size;

	}

	private String getTimestamp() {

		Calendar cal = Calendar.getInstance();
		// Gives year, month, day, underscore, hour, minute, second, each part padded to two
		// digits. Month gets +1 because Calendar months start at 0, so March 5 at 9:07:03 gives
		// <year>0305_090703.
		String dtstamp = cal.get(Calendar.YEAR)
				+ getPadNum(cal.get(Calendar.MONTH) + 1)
				+ getPadNum(cal.get(Calendar.DAY_OF_MONTH)) + "_"
				+ getPadNum(cal.get(Calendar.HOUR_OF_DAY))
				+ getPadNum(cal.get(Calendar.MINUTE))
				+ getPadNum(cal.get(Calendar.SECOND));
		return dtstamp;
	}

	private String getPadNum(int num) {
		return num < 10 ? "0" + num : Integer.toString(num);
	}

	public boolean isRunning() {
		return this.running;
	}

}
