/*
 * Stand-in for the messaging realm server (the maker's message broker, a server that can't be
 * had) that the messaging client stand-in in this package connects to. A realm serves its URL's
 * port (for example nsp://localhost:9000) over plain sockets, in its own process (main) or started
 * inside a JVM, and holds named queues. A queue keeps its events in publishing order and hands
 * each to one reader whose selector matches it and whose window of uncommitted events is not full;
 * an event its reader does not commit before going away is delivered again. Stopping a realm
 * disconnects its sessions; starting it again on the same port lets them reconnect.
 *
 * Start: java com.pcbsys.nirvana.client.RealmServer <realm URL> [queue ...]   (port 0 picks one)
 *
 * Frames, both ways, are an op (UTF) and a long: a session sends init (user), find (queue),
 * publish (queue, events), reader (queue, reader ID, window, selector), commit (reader ID, event
 * ID, and earlier) and destroy (reader ID) under a request ID, and the realm answers reply (error
 * text, empty when done) under it; event (an event) goes to a reader under its ID.
 */
package com.pcbsys.nirvana.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class RealmServer {

    static final int DEFAULT_MAX_BUFFER_SIZE = 10 * 1024 * 1024;
    private static final Map<String, RealmServer> REALMS = new ConcurrentHashMap<>();

    final String url;
    final Map<String, QueueStore> queues = new ConcurrentHashMap<>();
    private final Set<Link> links = ConcurrentHashMap.newKeySet();
    private ServerSocket listener;

    private RealmServer(String url) {
        this.url = url;
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.err.println("Usage: RealmServer <realm URL> [queue ...]");
            System.exit(1);
        }
        RealmServer realm = start(args[0]);
        for (int i = 1; i < args.length; i++) {
            realm.createQueue(args[i]);
        }
        URI uri = URI.create(args[0].trim());
        System.out.println("Realm at " + uri.getScheme() + "://" + uri.getHost() + ":" + realm.listener.getLocalPort() + " with queues " + realm.queues.keySet());
        Thread.currentThread().join();
    }

    /** Starts (or starts again) the realm at this URL, listening on its port. */
    public static synchronized RealmServer start(String url) {
        RealmServer realm = REALMS.computeIfAbsent(key(url), RealmServer::new);
        if (realm.listener == null) {
            try {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(address(url));
                realm.listener = server;
                Thread t = new Thread(() -> realm.accept(server), "Realm " + url);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                throw new UncheckedIOException("Realm cannot listen at " + url, e);
            }
        }
        return realm;
    }

    public void stop() {
        synchronized (RealmServer.class) {
            try {
                if (listener != null) {
                    listener.close();
                }
            } catch (IOException ignored) {
                // closed anyway
            }
            listener = null;
        }
        for (Link link : links) {
            link.close();
        }
    }

    public void createQueue(String name) {
        queues.putIfAbsent(name, new QueueStore());
    }

    /** Events waiting on a queue, not counting those out to a reader. */
    public int getDepth(String name) {
        QueueStore store = queues.get(name);
        return store == null ? 0 : store.depth();
    }

    /** The host and port of a realm URL; 9000 when it names none. */
    static InetSocketAddress address(String url) {
        URI uri = URI.create(url.trim());
        return new InetSocketAddress(uri.getHost() == null ? "localhost" : uri.getHost(), uri.getPort() < 0 ? 9000 : uri.getPort());
    }

    private static String key(String url) {
        return url.trim().toLowerCase();
    }

    private void accept(ServerSocket server) {
        try {
            while (true) {
                Link link = new Link(server.accept());
                links.add(link);
                Thread t = new Thread(link, "Realm session " + link.socket.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // the realm stopped
        }
    }

    /** Writes one frame. */
    interface Frame {
        void write(DataOutputStream out) throws IOException;
    }

    /** One session's connection to the realm. */
    final class Link implements Runnable {

        final Socket socket;
        private final DataOutputStream out;
        private final Map<Long, Reader> readers = new ConcurrentHashMap<>();
        private String user;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (true) {
                    String op = in.readUTF();
                    long request = in.readLong();
                    String error = handle(op, in);
                    send(o -> {
                        o.writeUTF("reply");
                        o.writeLong(request);
                        o.writeUTF(error);
                    });
                }
            } catch (IOException e) {
                // the session went away
            } finally {
                close();
            }
        }

        private String handle(String op, DataInputStream in) throws IOException {
            switch (op) {
            case "init":
                user = in.readUTF();
                return "";
            case "find":
                return missing(in.readUTF());
            case "publish": {
                String name = in.readUTF();
                List<nConsumeEvent> events = new ArrayList<>();
                for (int n = in.readInt(); n > 0; n--) {
                    events.add(nConsumeEvent.read(in));
                }
                if (queues.containsKey(name)) {
                    queues.get(name).publish(events, user);
                }
                return missing(name);
            }
            case "reader": {
                String name = in.readUTF();
                long id = in.readLong();
                int window = in.readInt();
                Map<String, String> selector = new LinkedHashMap<>();
                for (int n = in.readInt(); n > 0; n--) {
                    selector.put(in.readUTF(), in.readUTF());
                }
                if (queues.containsKey(name)) {
                    Reader reader = new Reader(this, id, queues.get(name), selector, window);
                    readers.put(id, reader);
                    reader.store.addReader(reader);
                }
                return missing(name);
            }
            case "commit": {
                Reader reader = readers.get(in.readLong());
                long eventId = in.readLong();
                boolean andEarlier = in.readBoolean();
                if (reader != null) {
                    reader.store.commit(reader, eventId, andEarlier);
                }
                return "";
            }
            case "destroy": {
                Reader reader = readers.remove(in.readLong());
                if (reader != null) {
                    reader.store.removeReader(reader);
                }
                return "";
            }
            default:
                throw new IOException("Unknown request " + op);
            }
        }

        private String missing(String name) {
            return queues.containsKey(name) ? "" : "Queue " + name + " does not exist on " + url;
        }

        /** A frame that cannot be written closes the link; its reading thread then ends. */
        void send(Frame frame) {
            try {
                synchronized (out) {
                    frame.write(out);
                    out.flush();
                }
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closed anyway
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
            links.remove(this);
            for (Reader reader : readers.values()) {
                reader.store.removeReader(reader);
            }
            readers.clear();
        }
    }

    /** A session's transactional reader on a queue, as the realm sees it. */
    static final class Reader {

        final Link link;
        final long id;
        final QueueStore store;
        final Map<String, String> selector;
        final int window;
        /** Delivered and not committed; guarded by the store. */
        final Map<Long, nConsumeEvent> inFlight = new LinkedHashMap<>();

        Reader(Link link, long id, QueueStore store, Map<String, String> selector, int window) {
            this.link = link;
            this.id = id;
            this.store = store;
            this.selector = selector;
            this.window = Math.max(1, window);
        }

        boolean accepts(nConsumeEvent event) {
            if (inFlight.size() >= window || !event.isFor(link.user)) {
                return false;
            }
            for (Map.Entry<String, String> e : selector.entrySet()) {
                if (!e.getValue().equals(event.getProperties().getString(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }

        void deliver(nConsumeEvent event) {
            inFlight.put(event.getEventID(), event);
            link.send(o -> {
                o.writeUTF("event");
                o.writeLong(id);
                event.write(o);
            });
        }
    }

    static final class QueueStore {

        private final TreeMap<Long, nConsumeEvent> waiting = new TreeMap<>();
        private final List<Reader> readers = new ArrayList<>();
        private long nextId = 1;

        synchronized void publish(List<nConsumeEvent> events, String user) {
            for (nConsumeEvent event : events) {
                long id = nextId++;
                waiting.put(id, event.published(id, user));
            }
            dispatch();
        }

        synchronized void addReader(Reader reader) {
            readers.add(reader);
            dispatch();
        }

        /** The reader's uncommitted events wait again for delivery. */
        synchronized void removeReader(Reader reader) {
            readers.remove(reader);
            for (nConsumeEvent event : reader.inFlight.values()) {
                waiting.put(event.getEventID(), event);
            }
            reader.inFlight.clear();
            dispatch();
        }

        synchronized void commit(Reader reader, long eventId, boolean andEarlier) {
            if (andEarlier) {
                reader.inFlight.keySet().removeIf(id -> id <= eventId);
            } else {
                reader.inFlight.remove(eventId);
            }
            dispatch();
        }

        synchronized int depth() {
            return waiting.size();
        }

        synchronized void dispatch() {
            long now = System.currentTimeMillis();
            Iterator<nConsumeEvent> it = waiting.values().iterator();
            while (it.hasNext()) {
                nConsumeEvent event = it.next();
                if (event.isExpired(now)) {
                    it.remove();
                    continue;
                }
                for (Reader reader : readers) {
                    if (reader.accepts(event)) {
                        it.remove();
                        reader.deliver(event);
                        break;
                    }
                }
            }
        }
    }
}
