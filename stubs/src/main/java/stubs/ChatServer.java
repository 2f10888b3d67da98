/*
 * Stand-in for the chat server that the client of part 001 names (server.example:2222, with the
 * upload host it gives in XFR and the HTTP host of the language files), for tests and local runs.
 * Plain Java SE 8, no dependencies. Written from the client's code and gaps/001.md section 7 only.
 *
 * Three ports: chat (default 2222), picture upload (2223) and HTTP GET (8080) serving the uploaded
 * pictures under /files/, the language files under /lang/ (from <data>/lang/) and anything else
 * from <data>/www/. State (accounts, contact lists, profiles) is loaded from the accounts file at
 * start and then held in memory; every answer is made from that state and from what clients send.
 *
 * Accounts file: one item per line, '#' starts a comment line, fields split on white space.
 * Fields marked ~ are written as on the wire: a space is '+', '&' is "&amp;".
 *   user <email> <password> <nick~> [<personalMessage~>|#]   starts an account
 *   group <name~>                                          its contact groups, index 0, 1, ... in order
 *   contact <email> <groupIndex> <flags>                   flags: 1 forward list, 2 allowed, 4 blocked
 *   profile <alias~> <gender> <city> <age> <active> <photoFlag> <photoUrl> <country> <description~>
 * The reverse-list flag (8) is never stored: it is set when the other account has this one on its
 * forward list. Every account needs at least one group (the client puts add requests in group 0).
 *
 * Run: java -cp <classes> [-Dstubs.data=stubs/data] [-Dstubs.uploads=dir] [-Dstubs.version=v
 *      -Dstubs.versionText=text] stubs.ChatServer [chatPort] [uploadPort] [httpPort]
 * stdin: "sys <user> <text>" sends a system message; "ver <version> <text>" sets the current
 * version; "drop <user>" drops the user's connection; "quit" stops. Every line received and sent
 * is printed.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChatServer {
    /** List flags as the client tests them: (flags & 14) == 8 is "added you, not yet answered". */
    public static final int FL = 1, AL = 2, BL = 4, RL = 8;
    public static final int PAGE_SIZE = 5, MAX_UPLOAD = 20480, MAX_MSG = 65536;
    static final Set<String> STATUSES = new HashSet<String>(Arrays.asList(
            "NLN", "BSY", "BRB", "AWY", "PHN", "LUN", "IDL", "HDN"));
    static final String SAFE_NAME = "[A-Za-z0-9@_-][A-Za-z0-9@._-]*";

    /** A dating profile, text fields decoded. */
    public static final class Profile {
        public String alias = "", photoUrl = "http:", description = "";
        public int gender, city, age, photoFlag, country;
        public boolean active;

        Profile copy() {
            Profile p = new Profile();
            p.alias = alias; p.photoUrl = photoUrl; p.description = description; p.gender = gender;
            p.city = city; p.age = age; p.photoFlag = photoFlag; p.country = country; p.active = active;
            return p;
        }
    }

    static final class Contact {
        int group, flags;
        Contact(int group, int flags) { this.group = group; this.flags = flags; }
    }

    static final class Account {
        final String email, password;
        String nick, psm;                    // decoded; psm null = none
        final List<String> groups = new ArrayList<String>();
        final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        Profile profile;
        Account(String email, String password, String nick) { this.email = email; this.password = password; this.nick = nick; }
    }

    private final int[] ports = new int[3];
    private final File accountsFile, dataDir;
    private File uploadDir;
    private String publicHost = "server.example";
    private String currentVersion, versionText = "-";
    private boolean forcedUpdate;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final List<Session> allSessions = new ArrayList<Session>();
    private ServerSocket chatSocket, uploadSocket;
    private HttpServer http;
    private ExecutorService httpPool;
    private volatile boolean running;

    /** Ports may be 0 (any free port; read them back with the getters after start()). */
    public ChatServer(int chatPort, int uploadPort, int httpPort, File accountsFile, File dataDir) {
        ports[0] = chatPort; ports[1] = uploadPort; ports[2] = httpPort;
        this.accountsFile = accountsFile;
        this.dataDir = dataDir;
    }

    // ------------------------------------------------------------------ configuration and state

    /** Where uploads are stored (default: a new temporary directory made by start()). */
    public synchronized void setUploadDir(File dir) { uploadDir = dir; }
    /** Host name put into XFR and into upload URLs (default server.example). */
    public synchronized void setPublicHost(String host) { publicHost = host; }

    /**
     * A client whose CON version (decoded) differs from version gets "VER 1 text" (optional update)
     * or, if forced, "VER 2 text" and is closed. A null version turns the check off ("VER 0 -").
     */
    public synchronized void setCurrentVersion(String version, String text, boolean forced) {
        currentVersion = version; versionText = text == null || text.isEmpty() ? "-" : text; forcedUpdate = forced;
    }

    public int getChatPort() { return ports[0]; }
    public int getUploadPort() { return ports[1]; }
    public int getHttpPort() { return ports[2]; }
    public synchronized File getUploadDir() { return uploadDir; }

    public synchronized boolean isOnline(String user) { return sessions.containsKey(key(user)); }

    /** The status the user set ("HDN" included), or "FLN" when not connected. */
    public synchronized String status(String user) {
        Session s = sessions.get(key(user));
        return s == null ? "FLN" : s.status;
    }

    /** Whether the user's session gets offline contacts too (CON list mode ALL, or GLT). */
    public synchronized boolean listsAll(String user) {
        Session s = sessions.get(key(user));
        return s != null && s.all;
    }

    public synchronized String nick(String user) {
        Account a = accounts.get(key(user));
        return a == null ? null : a.nick;
    }

    /** The user's contacts in list order, each with its list flags as the client would get them. */
    public synchronized Map<String, Integer> contacts(String user) {
        Map<String, Integer> m = new LinkedHashMap<String, Integer>();
        Account a = accounts.get(key(user));
        if (a != null) for (String e : a.contacts.keySet()) m.put(e, flagsFor(a, e));
        return m;
    }

    /** A copy of the user's profile, or null. */
    public synchronized Profile profile(String user) {
        Account a = accounts.get(key(user));
        return a == null || a.profile == null ? null : a.profile.copy();
    }

    /** The stored upload, or null if there is none. */
    public File uploadedFile(String login, String fileName) {
        File f = new File(new File(getUploadDir(), key(login)), fileName);
        return f.isFile() ? f : null;
    }

    /** Sends "0 SYS <text~>" to the user if connected; returns whether it was sent. */
    public synchronized boolean sendSystemMessage(String user, String text) {
        Session s = sessions.get(key(user));
        if (s == null || text == null || text.trim().isEmpty()) return false;
        s.send("0 SYS " + enc(text.trim()));
        return true;
    }

    /** Drops the user's connection without a word, as a failing network does; true if it was open. */
    public synchronized boolean dropConnection(String user) {
        Session s = sessions.get(key(user));
        if (s != null) s.closeSocket();
        return s != null;
    }

    // ------------------------------------------------------------------ start / stop

    public synchronized void start() throws IOException {
        loadAccounts();
        if (uploadDir == null) uploadDir = Files.createTempDirectory("chatserver-uploads").toFile();
        chatSocket = listen(0);
        uploadSocket = listen(1);
        http = HttpServer.create(new InetSocketAddress(ports[2]), 16);
        ports[2] = http.getAddress().getPort();
        httpPool = Executors.newCachedThreadPool();
        http.setExecutor(httpPool);
        http.createContext("/", this::serveHttp);
        http.start();
        running = true;
        thread("chat-accept", () -> acceptLoop(chatSocket, true), false).start();
        thread("upload-accept", () -> acceptLoop(uploadSocket, false), false).start();
        log("chat port " + ports[0] + ", upload port " + ports[1] + ", http port " + ports[2]
                + ", " + accounts.size() + " accounts, uploads in " + uploadDir);
    }

    public void stop() {
        List<Session> open;
        synchronized (this) {
            running = false;
            closeQuietly(chatSocket);
            closeQuietly(uploadSocket);
            open = new ArrayList<Session>(allSessions);
        }
        for (Session s : open) s.closeSocket();
        if (http != null) http.stop(0);
        if (httpPool != null) httpPool.shutdownNow();
    }

    private ServerSocket listen(int i) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(ports[i]));
        ports[i] = ss.getLocalPort();
        return ss;
    }

    private void acceptLoop(ServerSocket ss, boolean chat) {
        while (running) {
            try {
                final Socket so = ss.accept();
                so.setTcpNoDelay(true);
                if (chat) {
                    Session s = new Session(so);
                    synchronized (this) { allSessions.add(s); }
                    thread("chat-" + so.getPort(), s, true).start();
                } else {
                    thread("upload-" + so.getPort(), () -> upload(so), true).start();
                }
            } catch (IOException e) {
                if (running) log("accept: " + e);
            }
        }
    }

    private static Thread thread(String name, Runnable r, boolean daemon) {
        Thread t = new Thread(r, name);
        t.setDaemon(daemon);
        return t;
    }

    // ------------------------------------------------------------------ accounts file

    private synchronized void loadAccounts() throws IOException {
        accounts.clear();
        Account cur = null;
        int n = 0;
        for (String raw : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            n++;
            String l = raw.trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            String[] t = l.split("\\s+");
            try {
                if (t[0].equals("user")) {
                    cur = new Account(key(t[1]), t[2], t.length > 3 ? dec(t[3]) : t[1]);
                    if (t.length > 4 && !t[4].equals("#")) cur.psm = dec(t[4]);
                    accounts.put(cur.email, cur);
                } else if (t[0].equals("group")) {
                    cur.groups.add(dec(t[1]));
                } else if (t[0].equals("contact")) {
                    cur.contacts.put(key(t[1]), new Contact(Integer.parseInt(t[2]), Integer.parseInt(t[3]) & 7));
                } else if (t[0].equals("profile")) {
                    Profile p = new Profile();
                    p.alias = dec(t[1]); p.gender = Integer.parseInt(t[2]); p.city = Integer.parseInt(t[3]);
                    p.age = Integer.parseInt(t[4]); p.active = !t[5].equals("0"); p.photoFlag = Integer.parseInt(t[6]);
                    p.photoUrl = t[7]; p.country = Integer.parseInt(t[8]);
                    p.description = t.length > 9 ? dec(join(t, 9, t.length, "+")) : "";
                    cur.profile = p;
                } else {
                    throw new IllegalArgumentException("unknown item");
                }
            } catch (RuntimeException e) {
                throw new IOException(accountsFile + ":" + n + ": not understood (" + e + "): " + raw);
            }
        }
        for (Account a : accounts.values())
            if (a.groups.isEmpty()) throw new IOException(accountsFile + ": " + a.email + " has no group");
    }

    // ------------------------------------------------------------------ chat sessions

    final class Session implements Runnable {
        final Socket socket;
        OutputStream out;
        Account acc;
        String status;
        boolean all;                                               // list mode ALL (else only online)
        final Map<String, Integer> sidOf = new HashMap<String, Integer>();
        final Map<Integer, String> emailOf = new HashMap<Integer, String>();
        final Set<String> listed = new HashSet<String>();          // contacts the client keeps by sid
        final Map<String, String> shown = new HashMap<String, String>(); // last status given per contact
        int nextSid = 1;

        Session(Socket socket) { this.socket = socket; }

        String name() { return acc != null ? acc.email : "#" + socket.getPort(); }

        int sid(String email) {
            Integer s = sidOf.get(email);
            if (s == null) {
                s = nextSid++;
                sidOf.put(email, s);
                emailOf.put(s, email);
            }
            return s;
        }

        void send(String line) { send(line, null); }

        synchronized void send(String line, byte[] body) {
            try {
                out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                if (body != null) out.write(body);           // a MSG body has no terminator
                out.flush();
                log(name() + " < " + line + (body == null ? "" : " [" + new String(body, StandardCharsets.UTF_8) + "]"));
            } catch (IOException e) {
                closeSocket();
            }
        }

        void closeSocket() { closeQuietly(socket); }

        public void run() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                if (login(in)) commandLoop(in);
            } catch (IOException e) {
                log(name() + " : " + e);
            } finally {
                ended(this);
            }
        }

        private boolean login(InputStream in) throws IOException {
            send("SKY");
            String l = readLine(in);
            if (l == null) return false;
            log(name() + " > " + l.trim());
            if (!l.trim().equals("This is key")) return false;
            synchronized (ChatServer.this) { send("XFR this " + publicHost + ":" + ports[1]); }
            if ((l = readLine(in)) == null) return false;
            String[] t = l.trim().split(" +");
            // CON <email> <password> <status> <listMode> <systemId> <clientInfo> <version> <language>
            log(name() + " > " + (t.length > 2 ? t[0] + " " + t[1] + " *** " + join(t, Math.max(3, t.length - 6), t.length, " ") : l.trim()));
            synchronized (ChatServer.this) {
                if (t.length < 9 || !t[0].equals("CON")) {
                    send("VER 0 -");
                    send("WRG");
                    return false;
                }
                String version = dec(t[t.length - 2]);
                if (currentVersion != null && !currentVersion.equals(version)) {
                    send("VER " + (forcedUpdate ? 2 : 1) + " " + versionText);
                    if (forcedUpdate) return false;
                } else {
                    send("VER 0 -");
                }
                Account a = accounts.get(key(t[1]));
                String password = join(t, 2, t.length - 6, " ");
                String st = t[t.length - 6];
                if (a == null || !a.password.equals(password) || !STATUSES.contains(st)) {
                    send("WRG");
                    return false;
                }
                Session old = sessions.get(a.email);
                if (old != null) {
                    old.send("0 OUT OTH");
                    old.closeSocket();
                }
                acc = a;
                status = st;
                all = t[t.length - 5].equals("ALL");
                sessions.put(a.email, this);
                send("OK");
                pushLogin(this);
                announce(a.email);
            }
            return true;
        }

        private void commandLoop(InputStream in) throws IOException {
            String l;
            while ((l = readLine(in)) != null) {
                l = l.trim();
                if (l.isEmpty()) continue;
                String[] t = l.split(" +");
                if (t.length >= 3 && t[1].equals("MSG")) {
                    int n = Integer.parseInt(t[2]);
                    if (n < 0 || n > MAX_MSG) throw new IOException("MSG length " + n);
                    byte[] body = readN(in, n);
                    if (body.length < n) return;
                    log(name() + " > " + l + " [" + new String(body, StandardCharsets.UTF_8) + "]");
                    synchronized (ChatServer.this) { relay(this, t[0], body); }
                    continue;
                }
                log(name() + " > " + l);
                if (t.length > 1 && t[1].equals("OUT")) {
                    // the client closes the connection itself; closing it here first would race its
                    // logout with a "connection lost" (and an automatic new login)
                    while (readLine(in) != null) { /* until the client closes */ }
                    return;
                }
                synchronized (ChatServer.this) { command(this, t, l); }
            }
        }
    }

    private synchronized void ended(Session s) {
        s.closeSocket();
        allSessions.remove(s);
        if (s.acc != null && sessions.get(s.acc.email) == s) {
            sessions.remove(s.acc.email);
            log(s.name() + " : logged out");
            announce(s.acc.email);
        }
    }

    /** What the client needs after OK: own nick, groups, contacts, their presence, own profile. */
    private void pushLogin(Session s) {
        Account a = s.acc;
        s.send("0 REA " + enc(a.nick));
        for (int i = 0; i < a.groups.size(); i++) s.send("0 LSG " + enc(a.groups.get(i)) + " " + i);
        for (String e : a.contacts.keySet())
            if (s.all || visibleStatus(e, a.email) != null) lst(s, e);
        for (Account o : accounts.values())           // "X added you" requests not yet answered
            if (o != a && !a.contacts.containsKey(o.email) && has(o, a.email, FL)) lst(s, o.email);
        for (String e : a.contacts.keySet()) showTo(s, e);
        if (a.profile != null) s.send(fst(a.profile));
    }

    private void command(Session s, String[] t, String line) {
        Account a = s.acc;
        String cmd = t.length > 1 ? t[1] : "";
        try {
            if (cmd.equals("PNG")) {
                s.send("0 QNG");
            } else if (cmd.equals("CHG") && t.length > 2 && STATUSES.contains(t[2])) {
                s.status = t[2];
                announce(a.email);
            } else if (cmd.equals("REA") && t.length > 2) {
                String nick = dec(line.substring(line.indexOf("REA ") + 4)).trim();
                if (!nick.isEmpty()) {
                    a.nick = nick;
                    s.send("0 REA " + enc(nick));
                }
            } else if (cmd.equals("ADD") && t.length > 2) {
                add(s, key(t[2]));
            } else if (cmd.equals("REM") && t.length > 2) {
                remove(s, s.emailOf.get(Integer.valueOf(t[2])));
            } else if (cmd.equals("CBL") && t.length > 2) {
                block(s, s.emailOf.get(Integer.valueOf(t[2])));
            } else if (cmd.equals("GLT")) {
                s.all = true;
                for (String e : a.contacts.keySet()) {
                    if (!s.sidOf.containsKey(e)) lst(s, e);
                    showTo(s, e);
                }
            } else if (cmd.equals("FSE")) {
                search(s, t);
            } else if (cmd.equals("FST") && t.length > 8) {
                Profile p = new Profile();
                p.alias = dec(t[2]); p.gender = Integer.parseInt(t[3]); p.city = Integer.parseInt(t[4]);
                p.age = Integer.parseInt(t[5]); p.photoFlag = Integer.parseInt(t[6]); p.photoUrl = dec(t[7]);
                p.country = Integer.parseInt(t[8]);
                p.description = t.length > 9 ? dec(join(t, 9, t.length, "+")) : "";
                p.active = true;
                a.profile = p;
            } else if (cmd.equals("FRE")) {
                if (a.profile != null) a.profile.active = false;
            }
        } catch (RuntimeException e) {
            log(s.name() + " : ignored (" + e + ")");
        }
    }

    private void add(Session s, String e) {
        Account a = s.acc;
        if (e.indexOf('@') < 1 || e.equals(a.email)) return;
        Contact c = a.contacts.get(e);
        if (c == null) a.contacts.put(e, c = new Contact(0, 0));
        int before = c.flags;
        c.flags |= FL;
        if ((c.flags & BL) == 0) c.flags |= AL;
        if (s.listed.contains(e)) {
            listChanges(s, e, before, c.flags);
        } else {
            lst(s, e);          // a new contact, or one the client may hold only as a request
        }
        showTo(s, e);
        Session o = sessions.get(e);
        if (o != null && (before & FL) == 0) {
            if (o.listed.contains(a.email)) o.send("0 ADD RL " + o.sid(a.email));
            else lst(o, a.email);           // "X added you" unless o has the user already
            showTo(o, a.email);
        }
    }

    private void remove(Session s, String e) {
        Account a = s.acc;
        Contact c = e == null ? null : a.contacts.get(e);
        if (c == null) return;
        int before = c.flags;
        c.flags &= ~(FL | AL);
        if (c.flags == 0) a.contacts.remove(e);
        if (s.listed.contains(e)) listChanges(s, e, before, c.flags);
        Session o = sessions.get(e);
        if (o != null && (before & FL) != 0 && o.listed.contains(a.email)) o.send("0 REM RL " + o.sid(a.email));
    }

    /** CBL toggles the block: blocked contacts see the user offline and cannot send to them. */
    private void block(Session s, String e) {
        Account a = s.acc;
        if (e == null) return;
        Contact c = a.contacts.get(e);
        if (c == null) a.contacts.put(e, c = new Contact(0, 0));
        int before = c.flags;
        if ((c.flags & BL) == 0) c.flags = (c.flags | BL) & ~AL;
        else c.flags = (c.flags & ~BL) | ((c.flags & FL) != 0 ? AL : 0);
        if (c.flags == 0) a.contacts.remove(e);
        if (s.listed.contains(e)) listChanges(s, e, before, c.flags);
        Session o = sessions.get(e);
        if (o != null) showTo(o, a.email);
    }

    /** Tells the client about list flags that changed: "0 REM <list> <sid>" then "0 ADD <list> <sid>". */
    private void listChanges(Session s, String e, int before, int after) {
        String[] names = {"FL", "AL", "BL"};
        for (int i = 0; i < 3; i++)
            if ((before & (1 << i)) != 0 && (after & (1 << i)) == 0) s.send("0 REM " + names[i] + " " + s.sid(e));
        for (int i = 0; i < 3; i++)
            if ((before & (1 << i)) == 0 && (after & (1 << i)) != 0) s.send("0 ADD " + names[i] + " " + s.sid(e));
    }

    private void relay(Session s, String sidText, byte[] body) {
        String to;
        try { to = s.emailOf.get(Integer.valueOf(sidText)); } catch (NumberFormatException e) { return; }
        Session r = to == null ? null : sessions.get(to);
        if (r == null || body.length == 0) {
            log(s.name() + " : MSG for " + (to == null ? "unknown sid " + sidText : to + ", not connected") + ", dropped");
            return;
        }
        String from = s.acc.email;
        Contact c = r.acc.contacts.get(from);
        if (c != null && (c.flags & BL) != 0) {
            log(s.name() + " : MSG for " + to + ", who blocks the sender, dropped");
            return;
        }
        if (!r.listed.contains(from) && c != null && (c.flags & FL) != 0) {
            lst(r, from);
            showTo(r, from);
        }
        r.send(r.sid(from) + " MSG " + body.length, body);
    }

    private void search(Session s, String[] t) {
        // 0 FSE <gender> <city> <minAge>-<maxAge> <page> <country> <photo>
        List<Account> hits = new ArrayList<Account>();
        int page;
        try {
            int gender = Integer.parseInt(t[2]), city = Integer.parseInt(t[3]);
            String[] ages = t[4].split("-");
            int min = Integer.parseInt(ages[0]), max = Integer.parseInt(ages[1]);
            page = Integer.parseInt(t[5]);
            int country = Integer.parseInt(t[6]);
            boolean photo = t.length > 7 && t[7].equals("1");
            for (Account o : accounts.values()) {
                Profile p = o.profile;
                if (o == s.acc || p == null || !p.active) continue;
                if (gender >= 0 && p.gender != gender) continue;
                if (country >= 0 && p.country != country) continue;
                if (city >= 0 && (p.country != 0 || p.city != city)) continue;   // cities are those of country 0
                if (p.age < min || p.age > max) continue;
                if (photo && p.photoFlag == 0) continue;
                hits.add(o);
            }
        } catch (RuntimeException e) {
            log(s.name() + " : FSE not understood (" + e + ")");
            hits.clear();
            page = 1;
        }
        if (hits.isEmpty()) {
            s.send("0 FSR 0 -1/-1");
            return;
        }
        int pages = (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        page = Math.max(1, Math.min(page, pages));
        s.send("0 FSR " + hits.size() + " " + page + "/" + pages);
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            Account o = hits.get(i);
            Profile p = o.profile;
            String alias = p.alias.isEmpty() ? o.email.substring(0, o.email.indexOf('@')) : p.alias;
            s.send("0 FSI " + o.email + " " + enc(alias) + " " + p.gender + " " + p.city + " " + p.age + " "
                    + p.photoFlag + " " + token(p.photoUrl, "http:") + " " + p.country
                    + (p.description.isEmpty() ? "" : " " + enc(p.description)));
        }
    }

    // ------------------------------------------------------------------ lists and presence

    private static boolean has(Account a, String email, int flag) {
        Contact c = a.contacts.get(email);
        return c != null && (c.flags & flag) != 0;
    }

    /** Flags of contact e in a's list as the client gets them: stored FL/AL/BL plus RL. */
    private int flagsFor(Account a, String e) {
        Contact c = a.contacts.get(e);
        int f = c == null ? 0 : c.flags & 7;
        Account o = accounts.get(e);
        if (o != null && has(o, a.email, FL)) f |= RL;
        return f;
    }

    /** The status of user as watcher may see it, or null for offline (not connected, hidden, blocking). */
    private String visibleStatus(String user, String watcher) {
        Session u = sessions.get(user);
        if (u == null || u.status.equals("HDN") || has(u.acc, watcher, BL)) return null;
        return u.status;
    }

    private void lst(Session s, String e) {
        Account a = s.acc;
        int f = flagsFor(a, e);
        Contact c = a.contacts.get(e);
        int g = c == null || c.group < 0 || c.group >= a.groups.size() ? 0 : c.group;
        Account o = accounts.get(e);
        s.send("0 LST " + s.sid(e) + " " + e + " " + enc(o == null ? e : o.nick) + " " + g + " " + f);
        if ((f & 14) != 8) s.listed.add(e);            // the client keeps it; otherwise it asks first
        s.shown.put(e, "FLN");
    }

    /** Gives watcher w the presence of u if u is on w's forward list (listing u first if needed). */
    private void showTo(Session w, String u) {
        if (!has(w.acc, u, FL)) return;
        String st = visibleStatus(u, w.acc.email);
        if (st == null) st = "FLN";
        if (!w.listed.contains(u)) {
            if (st.equals("FLN")) return;
            lst(w, u);
            if (!w.listed.contains(u)) return;
        }
        if (st.equals(w.shown.get(u))) return;
        w.shown.put(u, st);
        Account o = accounts.get(u);
        w.send("0 ILN " + st + " " + w.sid(u) + " " + (o == null || o.psm == null || st.equals("FLN") ? "#" : enc(o.psm)) + " " + flagsFor(w.acc, u));
    }

    private void announce(String user) {
        for (Session w : new ArrayList<Session>(sessions.values()))
            if (!w.acc.email.equals(user)) showTo(w, user);
    }

    private static String fst(Profile p) {
        return "0 FST " + (p.alias.isEmpty() ? "0" : enc(p.alias)) + " " + p.gender + " " + p.city + " " + p.age + " "
                + (p.active ? 1 : 0) + " " + p.photoFlag + " " + token(p.photoUrl, "http:") + " " + p.country + " "
                + (p.description.isEmpty() ? "0" : enc(p.description));
    }

    // ------------------------------------------------------------------ upload port

    /** "<login> <kind> <name>.jpg <size>" then OK <url>, the bytes, "file saved". */
    private void upload(Socket so) {
        try {
            so.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(so.getInputStream());
            OutputStream out = so.getOutputStream();
            String l = readLine(in);
            if (l == null) return;
            log("upload > " + l.trim());
            String[] t = l.trim().split(" +");
            String name = t.length > 2 ? t[2] : "-", err = null, reply;
            int size = -1;
            try { size = Integer.parseInt(t[3]); } catch (RuntimeException e) { err = "bad request"; }
            String login = key(t[0]);
            synchronized (this) {
                if (err != null) { /* already set */ }
                else if (!accounts.containsKey(login) || !login.matches(SAFE_NAME)) err = "unknown user";
                else if (!name.matches(SAFE_NAME) || !name.endsWith(".jpg")) err = "bad name";
                else if (size <= 0) err = "bad size";
                else if (size > MAX_UPLOAD) err = "too large";
                reply = err != null ? "WRG " + name + " " + err
                        : "OK http://" + publicHost + ":" + ports[2] + "/files/" + login + "/" + name;
            }
            out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            log("upload < " + reply);
            if (err != null) return;
            byte[] data = readN(in, size);
            if (data.length < size) { log("upload : only " + data.length + " of " + size + " bytes"); return; }
            File dir = new File(getUploadDir(), login);
            dir.mkdirs();
            Files.write(new File(dir, name).toPath(), data);
            out.write("file saved\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            log("upload < file saved (" + size + " bytes to " + new File(dir, name) + ")");
        } catch (IOException e) {
            log("upload : " + e);
        } finally {
            closeQuietly(so);
        }
    }

    // ------------------------------------------------------------------ HTTP

    /** GET /files/<login>/<name> (uploads), /lang/<file> (<data>/lang), anything else from <data>/www. */
    private void serveHttp(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();      // also right for absolute-form (proxy) requests
            File f = path == null ? null : resolve(path);
            boolean get = x.getRequestMethod().equals("GET"), head = x.getRequestMethod().equals("HEAD");
            if (f == null || !f.isFile() || !(get || head)) {
                x.sendResponseHeaders(404, -1);
                log("http > " + x.getRequestMethod() + " " + x.getRequestURI() + " < 404");
                return;
            }
            byte[] b = Files.readAllBytes(f.toPath());
            x.getResponseHeaders().set("Content-Type", contentType(f.getName()));
            if (head) {
                x.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
                x.sendResponseHeaders(200, -1);
            } else {
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
            }
            log("http > " + x.getRequestMethod() + " " + x.getRequestURI() + " < 200 " + b.length + " bytes");
        } finally {
            x.close();
        }
    }

    private File resolve(String path) throws IOException {
        File base;
        String rest;
        if (path.startsWith("/files/")) { base = getUploadDir(); rest = path.substring(7); }
        else if (path.startsWith("/lang/")) { base = new File(dataDir, "lang"); rest = path.substring(6); }
        else { base = new File(dataDir, "www"); rest = path.substring(1); }
        File f = new File(base, rest).getCanonicalFile();
        return f.getPath().startsWith(base.getCanonicalPath() + File.separator) ? f : null;
    }

    private static String contentType(String n) {
        n = n.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mid") || n.endsWith(".midi")) return "audio/midi";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ helpers

    static String key(String email) { return email == null ? "" : email.trim().toLowerCase(); }

    /** Wire form of a text field: one token, space as '+', '+' as "%2B", '&' as "&amp;", '%' as "%25". */
    static String enc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.trim().toCharArray()) {
            if (c == '&') b.append("&amp;");
            else if (c == '%') b.append("%25");
            else if (c == '+') b.append("%2B");
            else if (Character.isWhitespace(c)) b.append('+');
            else b.append(c);
        }
        return b.length() == 0 ? "-" : b.toString();
    }

    /** Reverse of enc (also takes %XX escapes). */
    static String dec(String s) {
        s = s.replace('+', ' ').replace("&amp;", "&");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    private static String token(String s, String dflt) {
        return s == null || s.isEmpty() || s.matches(".*\\s.*") ? dflt : s;
    }

    private static String join(String[] t, int from, int to, String sep) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) b.append(i > from ? sep : "").append(t[i]);
        return b.toString();
    }

    /** Bytes up to '\n' (not kept), decoded as UTF-8; null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0, r;
        while (off < n && (r = in.read(b, off, n - off)) >= 0) off += r;
        return off == n ? b : Arrays.copyOf(b, off);
    }

    private static void closeQuietly(java.io.Closeable c) {
        try { if (c != null) c.close(); } catch (IOException e) { /* closing anyway */ }
    }

    private static synchronized void log(String s) { System.out.println("[chat] " + s); }

    // ------------------------------------------------------------------ main

    public static void main(String[] args) throws Exception {
        int chat = args.length > 0 ? Integer.parseInt(args[0]) : 2222;
        int up = args.length > 1 ? Integer.parseInt(args[1]) : 2223;
        int web = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        File data = new File(System.getProperty("stubs.data", new File("stubs/data").isDirectory() ? "stubs/data" : "data"));
        ChatServer server = new ChatServer(chat, up, web, new File(data, "accounts.txt"), data);
        if (System.getProperty("stubs.uploads") != null) server.setUploadDir(new File(System.getProperty("stubs.uploads")));
        if (System.getProperty("stubs.version") != null)
            server.setCurrentVersion(System.getProperty("stubs.version"), System.getProperty("stubs.versionText"), false);
        server.start();
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String l;
        while ((l = r.readLine()) != null) {       // at end of input the server keeps running
            String[] t = l.trim().split(" +", 3);
            if (t[0].equals("sys") && t.length == 3) {
                log("sys " + t[1] + (server.sendSystemMessage(t[1], t[2]) ? ": sent" : ": not connected"));
            } else if (t[0].equals("ver") && t.length >= 2) {
                server.setCurrentVersion(t[1], t.length > 2 ? t[2] : null, false);
            } else if (t[0].equals("drop") && t.length >= 2) {
                log("drop " + t[1] + (server.dropConnection(t[1]) ? ": dropped" : ": not connected"));
            } else if (t[0].equals("quit")) {
                server.stop();
                System.exit(0);
            } else if (!t[0].isEmpty()) {
                log("commands: sys <user> <text> | ver <version> <text> | drop <user> | quit");
            }
        }
    }
}
