package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The network: one worker thread sends the queued requests (Storable) to the server in one HTTP
 * POST and hands each reply to its request. Bundled-file tasks (FileLoadTask) run on the same
 * thread. A request marked immediate (isSelectable) is sent at once; the others wait up to
 * BATCH_MS for company. Listeners hear of each finished request and of each failure.
 *
 * <p>Envelope (our choice; part 2 fixes only the bodies). Request, Content-Type
 * application/binary:
 * <pre>
 *   short 1            protocol version
 *   long  cookie       the last cookie the server gave (kept in the settings store), 0 at first
 *   UTF   platformId
 *   UTF   clientId
 *   UTF   clientVersion
 *   UTF   parameters   "name=value&amp;..." in the order setParameter gave them (e.g. gzip=true)
 *   short count
 *   count x (short type; int length; length bytes written by writeState)
 * </pre>
 * Reply (HTTP 200):
 * <pre>
 *   short 1
 *   long  cookie
 *   short count
 *   count x (short type; int length; length bytes read by readState)
 * </pre>
 * A reply goes to the oldest sent request of its type; readState sees only its length bytes and
 * the unread rest is skipped. A request that returns false from readState, or gets no reply, is
 * queued again (at most three sends). Replies are never compressed: gzip is only advisory.
 *
 * <p>Failure types given to RequestListener.onRequestFailed: 0 no connection (I/O error), 1 HTTP status
 * other than 200 or 503, 2 unreadable reply, 3 network access denied, 5 server busy (503). The
 * requests stay queued and are sent again after a pause that grows from 5 s to 60 s.
 */
public final class Dispatcher implements Runnable {
    private static final int BATCH_MS = 3000;
    private static final int MAX_SENDS = 3;

    private static Dispatcher instance;

    private final String serverUrl;
    private final String platformId;
    private final String clientId;
    private final String clientVersion;

    /** Settings store keeping the cookie between runs. */
    public Strings settings;
    public long bytesSent;
    public long bytesReceived;

    private long cookie;
    private final Vector parameters = new Vector();
    private final Vector queue = new Vector();
    private final Vector tasks = new Vector();
    private final Hashtable sends = new Hashtable();
    private final Vector listeners = new Vector();
    private long firstQueued;
    private int failures;
    private long retryAt;
    private Thread worker;
    private volatile boolean running;

    private Dispatcher(String serverUrl, String platformId, String clientId, String clientVersion) {
        this.serverUrl = serverUrl;
        this.platformId = platformId;
        this.clientId = clientId;
        this.clientVersion = clientVersion;
    }

    public static synchronized Dispatcher create(String serverUrl, String platformId, String clientId,
            String clientVersion) {
        instance = new Dispatcher(serverUrl, platformId, clientId, clientVersion);
        return instance;
    }

    public static Dispatcher getInstance() {
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** Takes the cookie of the last run from the settings store. */
    public void prepare() {
        String saved = settings != null ? settings.getSetting("cookie") : null;
        cookie = 0;
        if (saved != null) {
            try {
                cookie = Long.parseLong(saved);
            } catch (NumberFormatException e) {
            }
        }
    }

    public synchronized void setParameter(String name, String value) {
        for (int i = 0; i < parameters.size(); i++) {
            String[] p = (String[]) parameters.elementAt(i);
            if (p[0].equals(name)) {
                p[1] = value;
                return;
            }
        }
        parameters.addElement(new String[] {name, value});
    }

    public void addListener(RequestListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    public synchronized void start() {
        if (worker == null) {
            running = true;
            worker = new Thread(this);
            worker.start();
        }
    }

    /** Ends the worker after the send in progress; queued requests are dropped. */
    public synchronized void stop() {
        running = false;
        worker = null;
        notifyAll();
    }

    public synchronized void submit(Storable request) {
        if (queue.isEmpty()) {
            firstQueued = System.currentTimeMillis();
        }
        queue.addElement(request);
        notifyAll();
    }

    public synchronized void submit(FileLoadTask task) {
        tasks.addElement(task);
        notifyAll();
    }

    /** True when the queue holds an immediate request or its oldest one waited BATCH_MS. */
    private boolean due(long now) {
        if (queue.isEmpty() || now < retryAt) {
            return false;
        }
        for (int i = 0; i < queue.size(); i++) {
            if (((Storable) queue.elementAt(i)).isSelectable()) {
                return true;
            }
        }
        return now - firstQueued >= BATCH_MS;
    }

    public void run() {
        while (running) {
            Runnable task = null;
            Storable[] batch = null;
            synchronized (this) {
                long now = System.currentTimeMillis();
                if (!tasks.isEmpty()) {
                    task = (Runnable) tasks.elementAt(0);
                    tasks.removeElementAt(0);
                } else if (due(now)) {
                    batch = new Storable[queue.size()];
                    queue.copyInto(batch);
                    queue.removeAllElements();
                } else {
                    long wait = 0;
                    if (!queue.isEmpty()) {
                        wait = Math.max(retryAt, firstQueued + BATCH_MS) - now;
                        if (wait <= 0) {
                            wait = 1;
                        }
                    }
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
            }
            if (task != null) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    EventLogger.logError("TASK", e);
                }
            } else {
                send(batch);
            }
        }
    }

    private void requeue(Storable[] requests, boolean[] done) {
        synchronized (this) {
            for (int i = requests.length - 1; i >= 0; i--) {
                if (done == null || !done[i]) {
                    queue.insertElementAt(requests[i], 0);
                }
            }
            firstQueued = System.currentTimeMillis();
        }
    }

    private void send(Storable[] batch) {
        byte[] body;
        try {
            body = buildRequest(batch);
        } catch (IOException e) {
            EventLogger.logError("REQUEST", e);
            return;
        }
        HttpConnection connection = null;
        InputStream in = null;
        int failure = -1;
        boolean[] done = new boolean[batch.length];
        try {
            connection = (HttpConnection) Connector.open(serverUrl);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/binary");
            connection.setRequestProperty("Content-Length", Integer.toString(body.length));
            OutputStream out = connection.openOutputStream();
            out.write(body);
            out.close();
            bytesSent += body.length;
            int status = connection.getResponseCode();
            if (status == HttpConnection.HTTP_UNAVAILABLE) {
                failure = 5;
            } else if (status != HttpConnection.HTTP_OK) {
                failure = 1;
            } else {
                in = connection.openInputStream();
                failure = readReply(new DataInputStream(in), batch, done);
            }
        } catch (SecurityException e) {
            failure = 3;
        } catch (IOException e) {
            failure = 0;
        } catch (RuntimeException e) {
            EventLogger.logError("REQUEST", e);
            failure = 2;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
        if (failure >= 0) {
            failures++;
            retryAt = System.currentTimeMillis() + Math.min(60000, 5000L << Math.min(failures - 1, 4));
            requeue(batch, done);
            boolean retry = failures < MAX_SENDS;
            RequestListener[] all = listeners();
            for (int i = 0; i < all.length; i++) {
                all[i].onRequestFailed(failure, retry);
            }
            return;
        }
        failures = 0;
        retryAt = 0;
        // Requests without a reply go again, up to MAX_SENDS sends each.
        Vector again = new Vector();
        for (int i = 0; i < batch.length; i++) {
            if (!done[i]) {
                Integer n = (Integer) sends.get(batch[i]);
                int count = n == null ? 1 : n.intValue() + 1;
                if (count < MAX_SENDS) {
                    sends.put(batch[i], new Integer(count));
                    again.addElement(batch[i]);
                } else {
                    sends.remove(batch[i]);
                }
            } else {
                sends.remove(batch[i]);
            }
        }
        if (!again.isEmpty()) {
            Storable[] rest = new Storable[again.size()];
            again.copyInto(rest);
            requeue(rest, null);
        }
    }

    private byte[] buildRequest(Storable[] batch) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeLong(cookie);
        out.writeUTF(platformId != null ? platformId : "");
        out.writeUTF(clientId != null ? clientId : "");
        out.writeUTF(clientVersion != null ? clientVersion : "");
        StringBuffer params = new StringBuffer();
        synchronized (this) {
            for (int i = 0; i < parameters.size(); i++) {
                String[] p = (String[]) parameters.elementAt(i);
                if (i > 0) {
                    params.append('&');
                }
                params.append(p[0]).append('=').append(p[1]);
            }
        }
        out.writeUTF(params.toString());
        out.writeShort(batch.length);
        for (int i = 0; i < batch.length; i++) {
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            batch[i].writeState(new DataOutputStream(part));
            out.writeShort(batch[i].getItemCount());
            out.writeInt(part.size());
            part.writeTo(out);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** Reads the reply into the requests; returns -1, or 2 when the reply cannot be read. */
    private int readReply(DataInputStream in, Storable[] batch, boolean[] done) throws IOException {
        if (in.readShort() != 1) {
            return 2;
        }
        long newCookie = in.readLong();
        bytesReceived += 12;
        if (newCookie != cookie) {
            cookie = newCookie;
            if (settings != null) {
                settings.setSetting("cookie", Long.toString(cookie));
            }
        }
        int count = in.readUnsignedShort();
        for (int r = 0; r < count; r++) {
            int type = in.readShort();
            int length = in.readInt();
            bytesReceived += 6 + length;
            int target = -1;
            for (int i = 0; i < batch.length; i++) {
                if (!done[i] && batch[i].getItemCount() == type) {
                    target = i;
                    break;
                }
            }
            LimitedInputStream part = new LimitedInputStream(in, length);
            if (target >= 0) {
                done[target] = batch[target].readState(new DataInputStream(part));
            }
            while (part.read() >= 0) {
                // Skips what the request left unread.
            }
            if (target >= 0 && done[target]) {
                RequestListener[] all = listeners();
                for (int i = 0; i < all.length; i++) {
                    all[i].onRequestDone(batch[target]);
                }
            }
        }
        return -1;
    }

    private RequestListener[] listeners() {
        synchronized (listeners) {
            RequestListener[] all = new RequestListener[listeners.size()];
            listeners.copyInto(all);
            return all;
        }
    }
}
