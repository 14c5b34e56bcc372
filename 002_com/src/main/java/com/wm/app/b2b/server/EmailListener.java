package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.FlagTerm;

import com.sun.mail.pop3.POP3Folder;

/**
 * An e-mail port: every interval seconds (default 60) it reads the new messages of the INBOX of
 * user at host:server_port over IMAP (POP3 when type is pop3) and runs a service with each, as
 * runuser (else the default user): gservice when set, else the service the subject names, else
 * dservice. The service gets the body as form values (urlEncodedBody yes, or a form, JSON or XML
 * body), else as contentStream and contentType; with break_mmsg yes it runs once per part.
 * Messages are deleted afterwards with remove yes, those naming no service with bad_remove yes.
 */
public class EmailListener extends ConfiguredListener {

    private final Values settings;
    private ScheduledExecutorService poller;
    /** The UIDs of the POP3 messages already read, as POP3 keeps no seen flag. */
    private final Set<String> seen = ConcurrentHashMap.newKeySet();

    public EmailListener(Values settings) {
        super(settings);
        this.settings = settings;
    }

    /** The mail server's port. */
    public int getPort() {
        return settings.getInt("server_port", 0);
    }

    public synchronized void startListening() throws IOException {
        if (poller != null)
            return;
        poller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "Email port " + getAlias());
            t.setDaemon(true);
            return t;
        });
        poller.scheduleWithFixedDelay(this::poll, 0, Math.max(1, settings.getInt("interval", 60)), TimeUnit.SECONDS);
        super.startListening();
    }

    public synchronized void stopListening() {
        if (poller != null)
            poller.shutdownNow();
        poller = null;
        super.stopListening();
    }

    private boolean yes(String key) {
        return "yes".equals(settings.getString(key));
    }

    /** Reads the mailbox once. */
    void poll() {
        boolean imap = !"pop3".equals(settings.getString("type"));
        try {
            Store store = Session.getInstance(new Properties()).getStore(imap ? "imap" : "pop3");
            store.connect(settings.getString("host"), settings.getInt("server_port", -1), settings.getString("user"), settings.getString("password"));
            try {
                Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_WRITE);
                Message[] messages = imap ? inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false)) : inbox.getMessages();
                for (Message m : messages) {
                    String uid = imap ? null : ((POP3Folder) inbox).getUID(m);
                    if (uid == null || seen.add(uid))
                        process(m);
                }
                inbox.close(true);
            } finally {
                store.close();
            }
        } catch (MessagingException | RuntimeException e) {
            JournalLogger.logError(1, 68, "Email port " + getAlias() + " could not read its mailbox: " + e.getMessage());
        }
    }

    private void process(Message m) throws MessagingException {
        NSName service = service(m.getSubject());
        m.setFlag(Flags.Flag.SEEN, true);
        if (service == null) {
            JournalLogger.logWarning(2, 68, "Email port " + getAlias() + ": the message \"" + m.getSubject() + "\" names no service");
            m.setFlag(Flags.Flag.DELETED, yes("bad_remove"));
            return;
        }
        InvokeState.setCurrentState(InvokeState.create());
        InvokeState.setCurrentListenerKey(getKey());
        String user = settings.getNonEmptyString("runuser");
        InvokeState.setCurrentUser(user != null ? UserManager.getUser(user) : UserManager.getDefaultUser());
        try {
            for (Part part : parts(m))
                Service.doInvoke(service, input(part));
        } catch (Exception e) {
            JournalLogger.logError(1, 68, "Email port " + getAlias() + ": " + service + " failed: " + e.getMessage());
        } finally {
            InvokeState.setCurrentState(null);
        }
        m.setFlag(Flags.Flag.DELETED, yes("remove"));
    }

    private NSName service(String subject) {
        String name = settings.getNonEmptyString("gservice");
        if (name == null && subject != null && !subject.trim().isEmpty() && Namespace.getService(NSName.create(subject.trim())) != null)
            name = subject.trim();
        if (name == null)
            name = settings.getNonEmptyString("dservice");
        return name == null ? null : NSName.create(name);
    }

    private List<Part> parts(Message m) throws Exception {
        List<Part> parts = new ArrayList<>();
        Object content = m.getContent();
        if (content instanceof Multipart) {
            Multipart mp = (Multipart) content;
            for (int i = 0; i < (yes("break_mmsg") ? mp.getCount() : Math.min(1, mp.getCount())); i++)
                parts.add(mp.getBodyPart(i));
        } else {
            parts.add(m);
        }
        return parts;
    }

    private IData input(Part part) throws Exception {
        ContentHandler handler = ContentHandlers.forType(yes("urlEncodedBody") ? ContentHandlers.FORM : part.getContentType());
        if (handler != null)
            return handler.getInputValues(part.getInputStream(), InvokeState.getCurrentState());
        Values in = new Values();
        in.put("contentStream", part.getInputStream());
        in.put("contentType", part.getContentType());
        return in;
    }
}
