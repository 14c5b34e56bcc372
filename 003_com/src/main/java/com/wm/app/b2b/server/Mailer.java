/*
 * Sends one plain-text email to one or more recipients, either by a direct call or as a Runnable.
 * The constructors only store the SMTP host, optional port, addresses, text, credentials and TLS
 * settings. run calls sendMail, which hands these settings to mailto and then always asks
 * Scheduler.cron to interrupt and reschedule. mailto checks the host and the recipients, builds an
 * SmtpClient through makeSmtpClient with the configured charset and sends the message, building
 * and sending once more with UTF-8 if the first attempt throws.
 */
package com.wm.app.b2b.server;

import com.wm.net.email.SmtpClient;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

/**
 * This class is to be used for sending single mail message to the
 * specified list of addresses
 */
public class Mailer implements Runnable
{

	public static final int MAILER0001 = 0x000001;

	public static final int MAILER0002 = 0x000002;
	
	public static final int MAILER0003	= 0x000003;

	String smtp,to,from,subject,msg,tlsSettings, trustStore, userName, password;
	Boolean useJSSE;

	// optional SMTP port
	String port=null;

	/**
	 * Constructor 
	 * @param smtp	SMTP host name
	 * @param to	The recipient name
	 * @param from	sender
	 * @param subject	Subject	
	 * @param msg	message
	 * @param tlsSettings tls settings
	 * @param trustStore
	 * @param useJSSE
	 */

	public Mailer(String smtp, String to, String from, String subject, String msg, String userName, String password, String tlsSettings, String trustStore, Boolean useJSSE)
	{
		// Passes a null port and keeps the given JSSE flag, while the port-taking overload below
		// fixes that flag to false.
		this(smtp, null, to, from, subject, msg, userName, password, tlsSettings, trustStore, useJSSE);
	}

	/** With the SMTP port, not using JSSE. */
	public Mailer(String smtp, String port, String to, String from, String subject, String msg, String userName, String password, String tlsSettings, String trustStore)
	{
		this(smtp, port, to, from, subject, msg, userName, password, tlsSettings, trustStore, Boolean.FALSE);
	}

	public Mailer(String smtp, String port, String to, String from, String subject, String msg, String userName, String password, String tlsSettings, String trustStore, Boolean useJSSE)
	{
		this.smtp		= smtp;
		this.to			= to;
		this.from		=from;
		this.subject	= subject;
		this.msg		= msg;
		this.port		= port;
		this.tlsSettings = tlsSettings;
		this.trustStore = trustStore;
		this.useJSSE = useJSSE;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public void run()
	{
		sendMail();
	}

	protected void sendMail()
	{
		try {
			mailto(smtp,port,to,from,subject,msg,userName,password,tlsSettings,trustStore,useJSSE);
		} catch(Exception e) {
			return;
		} finally {
			// reschedule whether or not sending succeeded
			Scheduler.cron.interruptAndReschedule(null);
		}
	}

	protected void sendMail(String[] toList)
	{
		try {
			mailto(smtp,port,toList,from,subject,msg,userName,password,tlsSettings,trustStore,useJSSE);
		} catch(Exception e) {
			return;
		} finally {
			// reschedule whether or not sending succeeded
			Scheduler.cron.interruptAndReschedule(null);
		}
	}

	/**
	 * Wraps the single address in a one-element array, so both entry points share the array-based
	 * checks and send path.
	 */
	void mailto(String smtp,String port,String to,String from,String subject,String msg,final String userName,final String password,String tlsSettings,String trustStore,Boolean useJSSE)
	{
		String[] tolist=new String[]{to};

		mailto(smtp,port,tolist,from,subject,msg,userName,password,tlsSettings,trustStore,useJSSE);

	}

	private final SmtpClient makeSmtpClient(String smtp, String port, String from, String[] to, String subject,
			String msg, String charset, final String userName, final String password, String tlsSettings,
			String trustStore, Boolean useJSSE) throws Exception {
		// -1 is passed when the JVM property mail.smtp.timeout is set; otherwise 15000 is used.
		int timeout = -1;
		if ( System.getProperty("mail.smtp.timeout") == null) {
			// if jvm setting not set, set to default
			timeout = 15000;
		} 
		
		SmtpClient smtpClient = null;		
		// Any non-empty tlsSettings other than "none" (in any case) gets the TLS-capable client
		// with trust store and JSSE flag. "none" gets the credentialed client with "None", no
		// trust store and JSSE off. A null or empty value uses the short constructor, so no user
		// name or password is sent.
		if (tlsSettings != null && !tlsSettings.isEmpty() && !tlsSettings.equalsIgnoreCase("none")) {
			smtpClient = new SmtpClient(smtp, port, null, timeout, userName, password, null, tlsSettings, trustStore, useJSSE.booleanValue());
		} else if (tlsSettings != null && !tlsSettings.isEmpty() && tlsSettings.equalsIgnoreCase("none")) {
			smtpClient = new SmtpClient(smtp, port, null, timeout, userName, password, null, "None", null, false);
		} else {
			smtpClient = new SmtpClient(smtp, port, timeout);
		}
		
		// The charset is fixed here for both the client and the text/plain content, which is why
		// the retry builds a whole new client.
		smtpClient.setCharset(charset);
		smtpClient.setFrom(from);
		smtpClient.setTo(to);
		smtpClient.setSubject(subject);
		smtpClient.setContent(msg, "text/plain", null, charset);
		
		return smtpClient;
	}
	
	void mailto(String smtp, String port, String[] to, String from, String subject, String msg, final String userName,
			final String password, String tlsSettings, String trustStore, Boolean useJSSE) {
		// This setting is read on every send. If it is unset it is null, and a failed first
		// attempt is still retried with UTF-8.
		String charset = Config.getProperty("watt.server.email.charset");

		// With no host, nothing is sent and only a debug entry is logged; the caller sees no
		// error.
		if ( smtp == null ) {
			JournalLogger.logDebugPlus(3, 1, 56);	
			return;
		}

		if(to==null || to.length==0) {
			JournalLogger.logError(2, 56);	
			return;
		}

		try {
			SmtpClient smtpClient = makeSmtpClient(smtp, port, from, to, subject, msg, charset, userName, password, tlsSettings, trustStore, useJSSE);
			smtpClient.send();
		} catch (Exception e) {
			// retry with UTF-8 encoding if the configured charset failed
			if (!"utf-8".equalsIgnoreCase(charset)) {
				// Example: with the charset ISO-8859-1, if the first send throws, the message is
				// rebuilt and sent as utf-8, and a debug entry records the switch.
				try {
					SmtpClient smtpClient = makeSmtpClient(smtp, port, from, to, subject, msg, "utf-8", userName, password, tlsSettings, trustStore, useJSSE);
					smtpClient.send();
					JournalLogger.logDebugPlus(1, 2, 77, charset, "utf-8");
				} catch (Exception f) {
					// Only the retry's failure message is logged; the first exception is dropped.
					JournalLogger.log(3, 56, f.getMessage());
				}
			} else
				JournalLogger.log(3, 56, e.getMessage());
		}
	}

}
