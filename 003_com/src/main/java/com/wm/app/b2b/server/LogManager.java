package com.wm.app.b2b.server;

import com.wm.app.b2b.server.stats.Statistics;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
*
* Contains a number of static utility functions to make it easier to
* work with the LogBuffer.
* 
*/
public class LogManager 
{
	// Vector of open log streams and writers; also used as the lock
	// for all operations on them.
	//
	static Vector openFiles = new Vector(5);

	/**
	* Open a log file for the given file name and return an
	* ordinary LogOutputStream. Relative names not starting with
	* "logs" are resolved against the server log directory.
	*
	* @param fname  buffer name
	*/
	public static LogOutputStream openLogFile(String fname)
	{
		// Every method that reads or changes openFiles holds this lock, so a rotation never runs
		// while a log is being opened, closed or written through this class.
		synchronized (openFiles)
		{
			try
			{
				File f				= null;
				
				// Names starting with "logs" are used as given, relative to the working directory;
				// all others are placed under Server.getLogDir().
				if (fname.startsWith("logs")) 
					f = new File(fname);
				else 
					f = new File(Server.getLogDir(), fname);
				
				String path			= f.getCanonicalPath();
				LogOutputStream os	= new LogOutputStream(path);

				// remember this so it can be rotated and written to later
				openFiles.addElement(os);
				return os;
			}
			catch(Exception e)
			{
				JournalLogger.log(
				  9998, 
				  48, 
				  e);
			}
			// Any failure is logged and returns null without registering anything, so callers must
			// check for null.
			return null;
		}
	}

	public static LogWriter openLogWriter(String fname)
	{
		return openLogWriter(fname, null);
	}

	/**
	 * Opens a log of fields (a .csv file): a new or emptied file starts with the headers line.
	 * When append is false the file is emptied first.
	 */
	public static LogWriter openLogWriter(String fname, boolean encrypted, String headers, boolean append)
	{
		File f = new File(fname);
		try {
			if (!append || !f.exists() || f.length() == 0) {
				if (f.getParentFile() != null)
					f.getParentFile().mkdirs();
				java.nio.file.Files.write(f.toPath(), (headers + System.lineSeparator()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		} catch (java.io.IOException e) {
			JournalLogger.log(9998, 48, e);
			return null;
		}
		return openLogWriter(fname, null);
	}

	public static LogWriter openLogWriter(String fname, String encoding)
	{
		synchronized (openFiles)
		{
			try
			{
				File f				= null;
				
				// Unlike openLogFile, the name is never resolved against the log directory; a
				// relative name resolves against the working directory.
				f = new File(fname);
				
				String path			= f.getCanonicalPath();
				LogWriter lw;
				if (encoding == null) {
					lw = new LogBufferWriter(path);
				} else {
					lw = new LogBufferWriter(path, encoding);
				}

				// remember this so it can be rotated and written to later
				openFiles.addElement(lw);
				return lw;
			}
			catch(Exception e)
			{
				JournalLogger.log(
				  9998, 
				  48, 
				  e);
			}
			return null;
		}
	}
	
	/**
	* Cause all open logs to be rotated. This is used by
	* services that want to rotate logs on a daily basis.
	* The log files are rotated into a folder
	* named daily/yyyy/mm/dd/hh_mm under the log directory.
	*/
	public static File rotateDaily()
	{
		synchronized (openFiles)
		{
			Calendar cal = Calendar.getInstance();
			
			File dest = new File(Server.getLogDir(),
								"daily"+
								File.separator+
								cal.get(Calendar.YEAR)+
								File.separator+
								getPadNum(cal.get(Calendar.MONTH)+1)+
								File.separator+
								getPadNum(cal.get(Calendar.DAY_OF_MONTH))+
								File.separator+
								getPadNum(cal.get(Calendar.HOUR_OF_DAY))+
								"_"+
								getPadNum(cal.get(Calendar.MINUTE))
			);
			
			// create the folder. may already exist if this is called twice
			dest.mkdirs();
			
			// Each log is rotated in its own try block, so one failing log does not stop the
			// others from rotating.
			for(Enumeration e=openFiles.elements(); e.hasMoreElements();)
			{
				try
				{
					Object o = e.nextElement();
					if (o instanceof LogWriter)
						((LogWriter) o).rotate(dest);
					else 
						((LogOutputStream) o).rotate(dest);
				}
				catch(Exception ex)
				{
					 JournalLogger.log(
					  9998, 
					  48, 
					  ex);
				}
			}
			
			// let the statistics object clear its system error count
			// now that the logs have been rotated
			com.wm.app.b2b.server.stats.Statistics.clearSysErrors();

			// return the destination date folder
			return dest;
		}
	}
	
	/**
	* Cause all open logs to be rotated, using a flat
	* yyyyMMdd_HHmmss time stamp instead of a date folder.
	* Old statistics log files are pruned as well.
	*/
	public static String rotateDaily(boolean flat)
	{
		String dtstamp = null;
		synchronized (openFiles)
		{
			Calendar cal = Calendar.getInstance();
			
			// include seconds so that rotations within the same minute get distinct stamps
			dtstamp = 
					cal.get(Calendar.YEAR)+
					getPadNum(cal.get(Calendar.MONTH)+1)+
					getPadNum(cal.get(Calendar.DAY_OF_MONTH))+
					"_"+
					getPadNum(cal.get(Calendar.HOUR_OF_DAY))+
					getPadNum(cal.get(Calendar.MINUTE))+
					getPadNum(cal.get(Calendar.SECOND));

			for(Enumeration e=openFiles.elements(); e.hasMoreElements();)
			{
				try
				{
					Object o = e.nextElement();
					if (o instanceof LogWriter)
						((LogWriter) o).rotate(dtstamp);
					else 
						((LogOutputStream) o).rotate(dtstamp);
				}
				catch(Exception ex)
				{
					 JournalLogger.log(
					  9998, 
					  48, 
					  ex);
				}
				doStatLogPruning();
			}
			
			// let the statistics object clear its system error count
			// now that the logs have been rotated
			com.wm.app.b2b.server.stats.Statistics.clearSysErrors();

			// return the time stamp
			return dtstamp;
		}
	}
	
	/**
	* Pad month, day, hour, min from 1 to 01
	*/
	private static String getPadNum(int num)
	{
		// Pads to two digits: 7 becomes "07", 12 stays "12".
		return num < 10 ? "0"+num : Integer.toString(num);
	}
	
	/**
	* Close and dereference an open logfile
	*
	* @param os  the OutputStream
	*/
	public static void closeLogFile(OutputStream os)
	{
		synchronized (openFiles)
		{
			try
			{
				// The stream is unregistered before close, so it is removed even if close throws.
				openFiles.removeElement(os);
				os.close();
			}
			catch(Exception e)
			{
				JournalLogger.log(
				  9998, 
				  48, 
				  e);
			}
		}

	}
	
	/**
	* Close and dereference an open log writer
	*
	* @param writer  the Writer
	*/
	public static void closeLogFile(Writer writer)
	{
		synchronized (openFiles)
		{
			try
			{
				openFiles.removeElement(writer);
				writer.close();
			}
			catch(Exception e)
			{
				JournalLogger.log(
				  9998, 
				  48, 
				  e);
			}
		}

	}
	
	/**
	* Removes logfile from registered list without closing it
	*
	* @param Writer  the Writer
	*/
	public static void removeLogFile(Writer  Writer)
	{
		synchronized (openFiles)
		{
			try
			{
				openFiles.removeElement(Writer);
			}
			catch(Exception e)
			{
				JournalLogger.log(
				  9998, 
				  48, 
				  e);
			}
		}

	}
	/**
	* Removes logfile from registered list without closing it
	*
	* @param Stream  the Stream
	*/
	public static void removeLogFile(OutputStream  Stream)
	{
		synchronized (openFiles)
		{
			try
			{
				openFiles.removeElement(Stream);
			}
			catch(Exception e)
			{
				JournalLogger.log(
				  9998, 
				  48, 
				  e);
			}
		}

	}

	/**
	* Write a message to all opened log streams
	* in this manager.
	* 
	* @param msg the message to write
	*/
	public static void writeAll(String msg)
	{
		synchronized (openFiles)
		{
			for(Enumeration e=openFiles.elements(); e.hasMoreElements();)
			{
			    Object o = e.nextElement();
			    if (o instanceof LogOutputStream) {
			        ((LogOutputStream) o).write(msg); 
			    } else if (o instanceof LogWriter) {
			        ((LogWriter) o).write(msg);
			    }
			}
		}
	}

    public static String[] getLogBuffer(String fname, boolean reverse) {
        // Returns the buffer of the first LogBufferWriter whose path contains fname anywhere, or
        // null if none matches.
        synchronized (openFiles) {
        for (Enumeration e = openFiles.elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof LogBufferWriter && ((LogBufferWriter) o).getPath().indexOf(fname) > -1) {
                return (((LogBufferWriter) o).getBuffer(reverse));
            }
        }
        return null;
        }
    }
    
    /**
     * Remove old, date-stamped, statistics log files.
     * 
     * This method should be called each time a log rotation occurs.
     * 
     * If the number of rotated statistics log files reaches Statistics.maxFiles,
     * the oldest-named files are deleted. The limit is reduced by one to leave
     * room for the new log file, which has not been created yet.
     */
    static void doStatLogPruning() {
        // A limit of zero or less turns pruning off.
        if (Statistics.maxFiles <= 0) {
            return;
        }
        String path = "";
        // The first registered log is treated as the statistics log. firstElement throws if
        // nothing is registered.
        Object o = openFiles.firstElement();
        if (o instanceof LogWriter)
          path = ((LogWriter) o).getPath();
       else  //must be LogOutputStream
          path = ((LogOutputStream) o).path;
        
        File statsLog = new File(path);
        File logDir = statsLog.getParentFile();
        String logName = statsLog.getName();
        // For example, "stats.log" (9 characters) gives rotated names 24 characters long, matched
        // by the prefix "stats".
        int pruneTargetLength = logName.length() + 15; // rotated names carry a 15 character date-time stamp
        int inx = logName.lastIndexOf(".");
        // The check is inx > 0, not >= 0, so a name starting with its only dot keeps the whole
        // name as its prefix.
        if (inx > 0)
            logName = logName.substring(0, inx);
        String prefixName = logName;
        File[] statsLogs = logDir.listFiles( 
        		(File file) -> file.getName().startsWith(prefixName) && 
        		file.getName().length() == pruneTargetLength 
        		);
        // The stamps have a fixed width, so sorting by name puts the oldest files first.
        Arrays.sort(statsLogs);
             
        if (Statistics.maxFiles - 1 > statsLogs.length) {
            /* We have not yet reached the number limit. */
            return; 
        } 
        // For example, maxFiles 5 with 6 files deletes 6 - 5 + 1 = 2, leaving 4 plus the new one.
        // With exactly 4 files, filesToDelete is 0 and nothing is deleted.
        int filesToDelete = statsLogs.length - Statistics.maxFiles + 1;
        /* We should not have more files than we are allowed to have */
        for (File sLog :statsLogs) { 
            if (filesToDelete < 1) break;
            sLog.delete();
            filesToDelete--;
        }
    }
    
}
