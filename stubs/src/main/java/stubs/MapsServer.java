/*
 * Stand-in for the maps server that the client of part 002 names (ServerURL in the JAD of part 002,
 * http://maps.example:8080/mobile), for tests and local runs. Plain Java SE 8, JDK only. Written
 * from the client's code only (Dispatcher, the Storable requests, MessageBuffer and the schema
 * classes); no client class is on its class path: it reads and writes the same wire formats itself
 * (class Msg below is the tagged message of MessageBuffer: varint key field << 3 | wire type, then
 * a varint, length-delimited bytes or a group).
 *
 * One HTTP POST on any path carries the envelope of Dispatcher: short 1, long cookie, UTF platform,
 * UTF client id, UTF version, UTF parameters, short n, n x (short type, int length, body). The
 * reply is short 1, long cookie (a new one when the client sent 0 or one unknown here), short n,
 * n x (short type, int length, body), one per request answered, in request order. A request of an
 * unknown type, or one whose body cannot be read, gets no reply (the client sends it again).
 *
 * Every answer is made from what is asked and what is held: a made-up world whose roads lie on a
 * grid of the world pixel plane of level 22 (2^29 pixels wide; lanes every 2^12, streets 2^14,
 * avenues 2^17, highways 2^20, named from their index), the places of <data>/maps/places.txt laid
 * into that world around the point asked about, and the web pages in <data>/maps/.
 *   26 tiles: PNG map tiles drawn from layer, zoom, x and y; layer 4 is the TRAF traffic of the
 *      tile's roads (speed by road, block, direction and the time of day)
 *   10 event log, 8 crash report: kept in memory (events(), crashReports())
 *   60 web fetch: the file named by the url's path or last segment (".html" tried too), else -1
 *   70 cell position: derived from cell id, area, country and network codes near the home point
 *   22 search: places and streets matching every word of the query (a street also by an address on
 *      it, number first), nearest the view centre first;
 *      a query that is the url of a .kml file held here gives the placemarks of that file
 *   21 directions: two straight legs (east-west, then north-south), or transit trips; an end that
 *      matches several places gets candidates, one that matches nothing an error
 *   40 panorama: one at each lane crossing, linked to its four neighbours, tiles drawn from its id
 *   50 address of a map point; 45 posted item, 25 properties, 49 cell report, 43 state blob
 *
 * Run: java -cp <classes> [-Dstubs.data=stubs/data] stubs.MapsServer [port, default 8090]
 * (maps.example is this machine with stubs/hosts; the JAD names port 8080).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class MapsServer {
    /** Finest zoom level the server says it has (first short of a tile reply). */
    public static final int MAX_LEVEL = 21;
    static final long WORLD = 1L << 29;
    static final int[] ROAD_SHIFT = {12, 14, 17, 20};
    static final String[] V_NAMES = {"Oak", "Elm", "Maple", "Cedar", "Pine", "Birch", "Willow", "Ash",
        "Chestnut", "Walnut", "Spruce", "Poplar", "Linden", "Hazel", "Alder", "Rowan"};
    static final String[] H_NAMES = {"Mill", "Bridge", "Church", "Market", "Station", "Park", "Lake",
        "Hill", "River", "Garden", "Harbor", "Meadow", "Forest", "Castle", "Spring", "Valley"};
    static final String[] PRE = {"North", "South", "East", "West", "Upper", "Lower", "Old", "New"};
    static final String[] SUF = {"field", "gate", "brook", "wood", "ford", "ton", "ham", "side"};

    /** One event of an uploaded event log (type 10); time = start of the log plus the delays. */
    public static final class Event {
        public final String client, label, aux; public final int id; public final long time;
        Event(String client, int id, long time, String label, String aux) {
            this.client = client; this.id = id; this.time = time; this.label = label; this.aux = aux;
        }
        public String toString() { return id + " " + label + " " + aux; }
    }

    /** A crash report (type 8): the tag line, the exception class and the exception text. */
    public static final class CrashReport {
        public final String client, tag, exceptionClass, text;
        CrashReport(String client, String tag, String exceptionClass, String text) {
            this.client = client; this.tag = tag; this.exceptionClass = exceptionClass; this.text = text;
        }
        public String toString() { return tag + " " + exceptionClass + " " + text; }
    }

    static final class Session {
        final long cookie; String platform, client, version, params;
        Session(long cookie) { this.cookie = cookie; }
    }

    static final class PlaceDef {
        final int index; final String name, words, phone, web, kml;
        PlaceDef(int index, String name, String words, String phone, String web, String kml) {
            this.index = index; this.name = name; this.words = words; this.phone = phone; this.web = web; this.kml = kml;
        }
    }

    /** A place or street found, at world pixel x, y, dist metres from where it was looked for. */
    static final class Found {
        String name, address, note, phone, web, key, panoId, kml; long x, y; int kind;
        double dist;
    }

    private final int requestedPort;
    private final File mapsDir;
    private HttpServer server;
    private ExecutorService executor;
    private final Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private final List<CrashReport> crashes = Collections.synchronizedList(new ArrayList<CrashReport>());
    private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> cellReports = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> properties = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<Long, Session> sessions = new HashMap<Long, Session>();
    private final List<PlaceDef> places = new ArrayList<PlaceDef>();
    private final Random random = new Random();
    private int homeLat = 47376900, homeLon = 8541700;
    /** World x, y of the last view centre a search named. */
    private volatile long[] lastCentre;
    public volatile boolean verbose;

    /** dataDir: the stubs data directory (its maps/ subdirectory is used) or that maps directory. */
    public MapsServer(int port, File dataDir) {
        this.requestedPort = port; File maps = new File(dataDir, "maps");
        this.mapsDir = maps.isDirectory() ? maps : dataDir;
        loadPlaces(new File(mapsDir, "places.txt"));
    }

    /**
     * places.txt: "center lat,lon" sets the home point (cell positions, routes without a known point);
     * other lines are "name | search words | phone | web address" (empty phone or web: made up).
     */
    private void loadPlaces(File file) {
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("center ")) {
                    String[] p = line.substring(7).trim().split(",");
                    homeLat = (int) Math.round(Double.parseDouble(p[0].trim()) * 1e6);
                    homeLon = (int) Math.round(Double.parseDouble(p[1].trim()) * 1e6);
                    continue;
                }
                String[] f = (line + " | | | | ").split("\\|");
                places.add(new PlaceDef(places.size(), f[0].trim(), (f[0] + " " + f[1]).toLowerCase(), f[2].trim(), f[3].trim(), f[4].trim()));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("places file " + file + ": " + e);
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(requestedPort), 0);
        executor = Executors.newCachedThreadPool(); server.setExecutor(executor);
        server.createContext("/", this::handle); server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0); executor.shutdownNow(); server = null;
    }

    public synchronized int getPort() { return server == null ? requestedPort : server.getAddress().getPort(); }
    public List<Event> events() { synchronized (events) { return new ArrayList<Event>(events); } }
    public List<CrashReport> crashReports() { synchronized (crashes) { return new ArrayList<CrashReport>(crashes); } }

    /** Items posted (type 45), as "text @ position". */
    public List<String> postedItems() { synchronized (posted) { return new ArrayList<String>(posted); } }

    /** Cell reports (type 49), as "mcc/mnc/lac/cell text @ position". */
    public List<String> cellReports() { synchronized (cellReports) { return new ArrayList<String>(cellReports); } }

    /** Properties sent with type 25, the last value of each key. */
    public Map<String, String> properties() { synchronized (properties) { return new LinkedHashMap<String, String>(properties); } }
    public int requestCount(int type) { synchronized (counts) { Integer n = counts.get(type); return n == null ? 0 : n; } }
    public Map<Integer, Integer> requestCounts() { synchronized (counts) { return new TreeMap<Integer, Integer>(counts); } }
    public int sessionCount() { synchronized (sessions) { return sessions.size(); } }
    private void log(String text) { if (verbose) System.out.println("[maps] " + text); }

    // ---- HTTP and envelope

    private void handle(HttpExchange ex) throws IOException {
        try {
            boolean post = "POST".equals(ex.getRequestMethod()); byte[] reply; int status = 200;
            try {
                reply = post ? answer(readAll(ex.getRequestBody()))
                        : ("maps stand-in; requests so far " + requestCounts() + "\n").getBytes(StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                log("bad envelope: " + e);
                reply = ("bad request: " + e + "\n").getBytes(StandardCharsets.UTF_8);
                status = 400;
            }
            ex.getResponseHeaders().set("Content-Type", post && status == 200 ? "application/binary" : "text/plain; charset=utf-8");
            ex.sendResponseHeaders(status, reply.length); OutputStream out = ex.getResponseBody();
            out.write(reply); out.close();
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream(); byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** Answers one request envelope (public for tests that skip HTTP). */
    public byte[] answer(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int version = in.readShort();
        if (version != 1) throw new IOException("protocol version " + version);
        Session s = session(in.readLong());
        s.platform = in.readUTF(); s.client = in.readUTF(); s.version = in.readUTF(); s.params = in.readUTF();
        int n = in.readUnsignedShort(), answered = 0;
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(parts);
        for (int i = 0; i < n; i++) {
            int type = in.readShort(), length = in.readInt();
            if (length < 0 || length > in.available()) throw new IOException("request length " + length);
            byte[] request = new byte[length]; in.readFully(request);
            synchronized (counts) { counts.put(type, requestCount(type) + 1); }
            byte[] reply;
            try {
                reply = reply(type, new DataInputStream(new ByteArrayInputStream(request)), s);
            } catch (IOException | RuntimeException e) {
                log("type " + type + ": unreadable request (" + e + "), not answered");
                reply = null;
            }
            if (reply == null) continue;
            out.writeShort(type); out.writeInt(reply.length); out.write(reply);
            answered++;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(bytes);
        head.writeShort(1); head.writeLong(s.cookie); head.writeShort(answered);
        parts.writeTo(bytes);
        return bytes.toByteArray();
    }

    private Session session(long cookie) {
        synchronized (sessions) {
            Session s = cookie == 0 ? null : sessions.get(cookie);
            if (s != null) return s;
            long c;
            do {
                c = random.nextLong() & Long.MAX_VALUE;
            } while (c == 0 || sessions.containsKey(c));
            sessions.put(c, s = new Session(c));
            return s;
        }
    }

    private byte[] reply(int type, DataInputStream in, Session s) throws IOException {
        switch (type) {
            case 26: return tiles(in);
            case 10: return eventLog(in, s);
            case 8: {
                CrashReport r = new CrashReport(s.client, in.readUTF(), in.readUTF(), in.readUTF());
                crashes.add(r); log("crash report: " + r);
                return new byte[0];
            }
            case 60: return fetch(in.readUTF());
            case 70: return cellPosition(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
            case 22: return search(readMsg(in));
            case 21: return directions(readMsg(in));
            case 40: return panorama(readMsg(in));
            case 50: return pointAddress(readMsg(in));
            case 45: {
                Msg item = readMsg(in).msg(1); posted.add(item.str(2) + " @ " + item.str(3));
                log("posted: " + item.str(2) + " @ " + item.str(3));
                return framed(new Msg().put(1, posted.size()));
            }
            case 25: {
                for (int i = in.readUnsignedByte(); i > 0; i--) properties.put(in.readUTF(), in.readUTF());
                return new byte[0];
            }
            case 43: {
                readMsg(in);
                return framed(new Msg().put(1, sessionCount()).put(2, System.currentTimeMillis() / 1000));
            }
            case 49: return cellReport(readMsg(in));
            default:
                log("type " + type + ": unknown, not answered");
                return null;
        }
    }

    static Msg readMsg(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > in.available()) throw new IOException("message length " + n);
        byte[] b = new byte[n]; in.readFully(b);
        return Msg.parse(b);
    }

    /** int length, then the message. */
    static byte[] framed(Msg m) throws IOException {
        byte[] b = m.bytes(); ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(b.length); out.write(b);
        return out.toByteArray();
    }

    /** Type 10: short count, long start, count x (short id, short delay in 100 ms, UTF label, UTF aux). */
    private byte[] eventLog(DataInputStream in, Session s) throws IOException {
        int count = in.readShort(); long time = in.readLong();
        List<Event> read = new ArrayList<Event>();
        for (int i = 0; i < count && in.available() > 0; i++) {
            int id = in.readShort(); time += in.readUnsignedShort() * 100L;
            read.add(new Event(s.client, id, time, in.readUTF(), in.readUTF()));
        }
        events.addAll(read); log("events: " + read);
        return new byte[0];
    }

    // ---- geometry of the made-up world (world pixels of level 22)

    static long lonToX(int lonE6) { return ((long) lonE6 + 180000000L) * WORLD / 360000000L; }

    static long latToY(int latE6) {
        double phi = Math.toRadians(Math.max(-85051128, Math.min(85051128, latE6)) / 1e6);
        return (long) ((1 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / Math.PI) / 2 * WORLD);
    }

    static int xToLon(long x) { return (int) (x * 360000000L / WORLD - 180000000L); }
    static int yToLat(long y) { return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / WORLD)))) * 1e6); }

    /** Metres between two world points, as the client's GeoPoint.distanceTo reckons them. */
    static double metres(long x1, long y1, long x2, long y2) {
        int lat1 = yToLat(y1), lat2 = yToLat(y2);
        double dLon = (xToLon(x2) - (double) xToLon(x1)) * Math.cos(Math.toRadians((lat1 + (double) lat2) / 2e6));
        double dLat = lat2 - (double) lat1;
        return Math.sqrt(dLon * dLon + dLat * dLat) * 0.1113195;
    }

    static int hash(long... values) {
        long h = 0x9E3779B97F4A7C15L;
        for (long v : values) {
            h = (h ^ v) * 0xC2B2AE3D27D4EB4FL; h ^= h >>> 29;
        }
        return (int) (h ^ (h >>> 32)) & 0x7FFFFFFF;
    }

    /** Road class of the grid line with lane index i: 0 lane, 1 street, 2 avenue, 3 highway. */
    static int roadClass(long i) { return i % 256 == 0 ? 3 : i % 32 == 0 ? 2 : i % 4 == 0 ? 1 : 0; }

    /** Name of the grid line with lane index i, running north-south (vertical) or east-west. */
    static String streetName(long i, boolean vertical) {
        String[] words = vertical ? V_NAMES : H_NAMES;
        switch (roadClass(i)) {
            case 3: return (vertical ? "Highway " : "Route ") + (i / 256 % 90 + 1);
            case 2: return words[(int) (i / 32 % 16)] + (vertical ? " Avenue" : " Boulevard");
            case 1: return vertical ? ordinal(i / 4 % 60 + 1) + " Street" : words[(int) (i / 4 % 16)] + " Road";
            default: return words[(int) (i * 7 % 16)] + (vertical ? " Lane" : " Close");
        }
    }

    static String ordinal(long n) {
        return n + (n % 100 / 10 == 1 ? "th" : n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th");
    }

    static String district(long x, long y) {
        int h = hash(x >> 17, y >> 17, 7);
        return PRE[h % 8] + SUF[h / 8 % 8];
    }

    /** {"number street", "near cross street, district"} of the nearest road to world pixel x, y. */
    static String[] address(long x, long y) {
        long iv = Math.round(x / 4096.0), ih = Math.round(y / 4096.0);
        boolean vertical = Math.abs(x - iv * 4096) <= Math.abs(y - ih * 4096);
        boolean side = vertical ? x >= iv * 4096 : y >= ih * 4096;
        long number = (((vertical ? y : x) & 0x3FFF) >> 5) * 2 + (side ? 2 : 1);
        return new String[] {number + " " + streetName(vertical ? iv : ih, vertical),
            "near " + streetName(vertical ? ih : iv, !vertical) + ", " + district(x, y)};
    }

    static String street(long x, long y) { return address(x, y)[0].replaceFirst("^\\d+ ", ""); }

    // ---- type 26: map tiles and traffic

    private byte[] tiles(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort(); in.readShort(); int size = in.readShort(); in.readLong();
        if (size < 16 || size > 512) size = 128;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(MAX_LEVEL); out.writeByte(0); out.writeShort(n);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < n; i++) {
            int layer = in.readByte(), z = in.readByte(), x = in.readInt(), y = in.readInt();
            byte[] data = layer == 4 ? traffic(z, x, y, size) : png(drawTile(layer, z, x, y, size, true));
            if (data.length > 65535) data = png(drawTile(layer, z, x, y, size, false));
            out.writeByte(layer); out.writeByte(z); out.writeInt(x); out.writeInt(y);
            out.writeShort(data.length); out.write(data);
            keys.append(' ').append(layer).append('/').append(z).append('/').append(x).append('/').append(y);
        }
        log("tiles" + keys);
        return bytes.toByteArray();
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(); ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Pixels between the grid lines of road class c on a tile of zoom z and the given size. */
    static long spacing(int c, int z, int size) { return (1L << ROAD_SHIFT[c]) * size >> (29 - z); }

    /** Layer 0 the map, any other layer an aerial-looking view of the same ground. */
    static BufferedImage drawTile(int layer, int z, int x, int y, int size, boolean detail) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics(); boolean photo = layer != 0;
        if (z < 1 || z > 22 || y < 0 || y >= (1 << z)) {
            g.setColor(new Color(0xD8D8D8)); g.fillRect(0, 0, size, size);
            tinyText(img, 2, size - 7, z + "/" + x + "/" + y, 0x808080);
            return img;
        }
        x = Math.floorMod(x, 1 << z); long span = 1L << (29 - z), wx = x * span, wy = y * span;
        g.setColor(new Color(photo ? 0x4E6140 : 0xF2EFE9)); g.fillRect(0, 0, size, size);
        // Lakes on the 2^20 grid; parks, ponds (and field shades) on the street blocks of 2^14.
        for (int shift : new int[] {20, 14}) {
            if (span >> shift > 16 || shift == 14 && !detail) continue;
            for (long bx = wx >> shift; bx <= (wx + span - 1) >> shift; bx++) {
                for (long by = wy >> shift; by <= (wy + span - 1) >> shift; by++) {
                    int h = hash(bx, by, shift);
                    int rgb = shift == 20 ? (h % 13 == 0 ? 0xAAD3DF : -1) : h % 11 == 0 ? (photo ? 0x3B5A2E : 0xC8E6C0)
                            : h % 29 == 0 ? 0xAAD3DF : photo ? 0x4E6140 + h % 5 * 0x060504 : -1;
                    if (rgb < 0) continue;
                    int x0 = (int) (((bx << shift) - wx) * size / span), y0 = (int) (((by << shift) - wy) * size / span);
                    int w = (int) ((1L << shift) * size / span), inset = shift == 20 ? w / 8 : Math.max(1, w / 10);
                    g.setColor(new Color(rgb));
                    g.fillRect(x0 + inset, y0 + inset, w - 2 * inset, w - 2 * inset);
                }
            }
        }
        int[] fill = {0xFFFFFF, 0xFFFFFF, 0xFFE68A, 0xF4A340}, cap = {3, 5, 7, 9};
        for (int c = 0; c < 4; c++) {
            long step = spacing(c, z, size), s = 1L << ROAD_SHIFT[c];
            if (step < (c == 3 ? 6 : 12)) continue;
            int w = (int) Math.max(c / 2 + 1, Math.min(cap[c], step / 10));
            for (int axis = 0; axis < 2; axis++) {
                long w0 = axis == 0 ? wx : wy;
                for (long k = (w0 + s - 1) / s; k * s < w0 + span; k++) {
                    int p = (int) ((k * s - w0) * size / span);
                    if (!photo && w >= 3) {
                        g.setColor(new Color(0xC8C0B4)); fillLine(g, axis, p, w + 2, size);
                    }
                    g.setColor(new Color(photo ? 0x9A978C : fill[c]));
                    fillLine(g, axis, p, w, size);
                }
            }
        }
        long k = (wy + 4095) / 4096;
        if (detail && !photo && z >= 15 && k * 4096 < wy + span) {
            try { // the name of the tile's first east-west road, along it
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
                g.setColor(new Color(0x505050));
                g.drawString(streetName(k, false), 4, Math.max(10, (int) ((k * 4096 - wy) * size / span) - 3));
            } catch (Throwable e) {
                // no fonts here: the tile goes without the name
            }
        }
        tinyText(img, 2, size - 7, z + "/" + x + "/" + y, photo ? 0xE0E0E0 : 0x9A9A9A);
        g.dispose();
        return img;
    }

    static void fillLine(Graphics2D g, int axis, int p, int w, int size) {
        if (axis == 0) g.fillRect(p - w / 2, 0, w, size);
        else g.fillRect(0, p - w / 2, size, w);
    }

    /** 3x5 glyphs, one octal digit per row from the top: digits, '/', '-', E N P S W. */
    static final String GLYPH_CHARS = "0123456789/-ENPSW";
    static final int[] GLYPHS = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071222, 075757,
        075717, 011244, 000700, 074647, 057775, 065644, 074717, 055775};

    /** Draws text in the built-in 3x5 glyphs (no font needed); other characters are spaces. */
    static void tinyText(BufferedImage img, int x, int y, String text, int rgb) {
        for (int i = 0; i < text.length(); i++, x += 4) {
            int gi = GLYPH_CHARS.indexOf(text.charAt(i));
            for (int bit = 0; gi >= 0 && bit < 15; bit++) {
                int px = x + bit % 3, py = y + bit / 3;
                if ((GLYPHS[gi] >> (14 - bit) & 1) != 0 && px >= 0 && py >= 0 && px < img.getWidth() && py < img.getHeight()) {
                    img.setRGB(px, py, rgb);
                }
            }
        }
    }

    /**
     * TRAF payload of a traffic tile: both directions of every highway and avenue (and street from
     * zoom 15) that crosses it, a point every 32 pixels; empty (no traffic) when none crosses it.
     */
    static byte[] traffic(int z, int x, int y, int size) throws IOException {
        if (z < 1 || z > 22 || y < 0 || y >= (1 << z)) return new byte[0];
        x = Math.floorMod(x, 1 << z);
        long span = 1L << (29 - z), wx = x * span, wy = y * span, bucket = System.currentTimeMillis() / 300000;
        int[] free = {0, 40, 60, 100};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes); int count = 0;
        for (int c = 3; c >= (z >= 15 ? 1 : 2); c--) {
            if (spacing(c, z, size) < 12) continue;
            long s = 1L << ROAD_SHIFT[c];
            for (int axis = 0; axis < 2; axis++) {
                long w0 = axis == 0 ? wx : wy;
                for (long k = (w0 + s - 1) / s; k * s < w0 + span; k++) {
                    if (roadClass(k * s >> 12) != c) continue;
                    int p = (int) ((k * s - w0) * size / span), points = size / 32 + 1;
                    for (int dir = 0; dir < 2; dir++, count++) {
                        boolean forward = dir == 0;
                        out.writeUTF(streetName(k * s >> 12, axis == 0));
                        out.writeUTF(axis == 0 ? (forward ? "southbound" : "northbound") : (forward ? "eastbound" : "westbound"));
                        out.writeBoolean(forward); out.writeShort(points);
                        for (int j = 0; j < points; j++) {
                            int q = Math.min(size, j * 32), jam = hash(k, ((axis == 0 ? wy : wx) + q * span / size) >> 14, dir, bucket) % 10;
                            out.writeShort(axis == 0 ? p : q); out.writeShort(axis == 0 ? q : p);
                            out.writeShort(axis == 0 ? (forward ? 180 : 0) : (forward ? 90 : 270));
                            out.writeByte(Math.min(127, jam < 2 ? free[c] / 5 : jam < 4 ? free[c] / 2 : free[c]));
                        }
                    }
                }
            }
        }
        if (count == 0) return new byte[0];
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(payload);
        d.writeBytes("TRAF"); d.writeShort(count); bytes.writeTo(d);
        return payload.toByteArray();
    }

    // ---- type 60: web pages and resources

    private byte[] fetch(String url) throws IOException {
        File file = resolve(url); ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] data = url.contains("reviews.html?cid=") ? reviews(url) : file == null ? null : Files.readAllBytes(file.toPath());
        out.writeInt(data == null ? -1 : data.length);
        if (data != null) out.write(data);
        log("fetch " + url + " -> " + (data == null ? "not found" : file == null ? data.length + " bytes" : file.getName()));
        return bytes.toByteArray();
    }

    /**
     * The reviews page of a place's bubble ("reviews.html?cid=x,y,index", x and y its point in world
     * pixels): the place found there, with the made-up ratings its search result carried.
     */
    private byte[] reviews(String url) {
        String[] cid = url.replaceFirst("^.*[?&]cid=", "").replaceFirst("[&#].*$", "").split(",");
        List<Found> near = find(null, Long.parseLong(cid[0]), Long.parseLong(cid[1]));
        if (near.isEmpty() || near.get(0).dist > 50) return null;
        Found f = near.get(0); int h = hash(f.key.hashCode());
        StringBuilder b = new StringBuilder("<html><head><title>Reviews</title></head><body><h3>Reviews of " + f.name + "</h3>");
        for (int star = 4; star >= 0; star--) b.append("<p>" + (star + 1) + " stars: " + (h >> (star * 3) & 7) + " reviews</p>");
        return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The file for a url: its path under the maps dir, else its last path segment; ".html" tried too. */
    File resolve(String url) throws IOException {
        String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*$", "").replaceFirst("^/+", "");
        String last = path.substring(path.lastIndexOf('/') + 1), root = mapsDir.getCanonicalPath() + File.separator;
        for (String name : new String[] {path, path + ".html", last, last + ".html", path.isEmpty() ? "index.html" : ""}) {
            File f = new File(mapsDir, name);
            if (!name.isEmpty() && !name.contains("..") && f.isFile() && f.getCanonicalPath().startsWith(root)) return f;
        }
        return null;
    }

    // ---- type 70 and 49: cells

    /** {latE6, lonE6, accuracy}: an area point from country, network and area code, the cell near it. */
    private long[] cellPoint(int cellId, int lac, int mcc, int mnc) {
        int area = hash(mcc, mnc, lac), cell = hash(cellId, lac, 70);
        return new long[] {homeLat + area % 200001 - 100000 + cell % 20001 - 10000,
            homeLon + area / 200001 % 200001 - 100000 + cell / 20001 % 20001 - 10000, 300 + cell % 1200};
    }

    private byte[] cellPosition(int cellId, int lac, int mcc, int mnc, int radio) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        boolean found = cellId > 0 && cellId != Integer.MAX_VALUE && lac >= 0;
        out.writeBoolean(found); long[] p = cellPoint(cellId, lac, mcc, mnc);
        for (int i = 0; found && i < 3; i++) out.writeInt((int) p[i]);
        log("cell " + mcc + "/" + mnc + "/" + lac + "/" + cellId + " radio " + radio + (found ? " found" : " not found"));
        return bytes.toByteArray();
    }

    /** Type 49: {1 {2 {3 area, 4 level}}, 2 {3 text, 4 "lat,lon", 6 mcc, 7 mnc, 8 cell}} gets {1 found, 2 {1, 2 {3 image, 4 label}}, 3 {4}}. */
    private byte[] cellReport(Msg req) throws IOException {
        Msg area = req.msg(1) == null ? null : req.msg(1).msg(2), cell = req.msg(2);
        if (cell == null) return framed(new Msg().put(1, false));
        String lac = area == null ? "" : area.str(3);
        cellReports.add(cell.str(6) + "/" + cell.str(7) + "/" + lac + "/" + cell.str(8) + " " + cell.str(3) + " @ " + cell.str(4));
        long[] p = cellPoint(toInt(cell.str(8)), toInt(lac), toInt(cell.str(6)), toInt(cell.str(7)));
        long x = lonToX((int) p[1]), y = latToY((int) p[0]);
        byte[] image = png(drawTile(0, 14, (int) (x >> 15), (int) (y >> 15), 64, false));
        return framed(new Msg().put(1, true).put(2, new Msg().put(1, p[2]).put(2, new Msg().put(3, image)
                .put(4, "Cell " + cell.str(8) + ": " + address(x, y)[0]))).put(3, new Msg().put(4, p[2])));
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- finding places and streets (search, directions, map point)

    private long[] home() { return new long[] {lonToX(homeLon), latToY(homeLat)}; }

    /**
     * Places (places.txt, laid into about a third of the 2^15 cells around the point) and streets
     * (within 64 lanes) matching every word of the query, nearest first; a null query finds every
     * place and no street; "lat,lon" finds that point.
     */
    List<Found> find(String query, long cx, long cy) {
        List<Found> found = new ArrayList<Found>();
        String q = query == null ? "" : query.trim().toLowerCase();
        if (query != null && q.isEmpty()) return found;
        if (q.matches("-?[0-9.]+\\s*,\\s*-?[0-9.]+")) {
            String[] ll = q.split(",");
            Found f = at(lonToX((int) Math.round(Double.parseDouble(ll[1].trim()) * 1e6)),
                    latToY((int) Math.round(Double.parseDouble(ll[0].trim()) * 1e6)), cx, cy);
            f.name = query.trim(); found.add(f);
            return found;
        }
        if (q.endsWith(".kml")) return kmlPlaces(query.trim(), cx, cy);
        String[] words = query == null ? new String[0] : q.split("\\s+");
        for (PlaceDef def : places) {
            if (!matches(def.words, words)) continue;
            for (long i = (cx >> 15) - 2; i <= (cx >> 15) + 2; i++) {
                for (long j = (cy >> 15) - 2; j <= (cy >> 15) + 2; j++) {
                    int h = hash(def.index, i, j);
                    if (h % 3 != 0) continue;
                    Found f = at(((i << 15) + (h >> 2 & 0x7FFF)) / 4096 * 4096 + 300, (j << 15) + (h >> 16 & 0x7FFF), cx, cy);
                    f.name = def.name; f.kind = 1 + def.index % 7;
                    f.key = "place:" + def.index + ":" + i + ":" + j;
                    f.phone = def.phone.isEmpty() ? String.format("+1 555 01%02d %04d", h % 100, h / 100 % 10000) : def.phone;
                    f.web = def.web.isEmpty() ? "http://www." + def.name.toLowerCase().replaceAll("[^a-z0-9]+", "") + ".example/" : def.web;
                    f.kml = def.kml.isEmpty() ? null : def.kml;
                    found.add(f);
                }
            }
        }
        Map<String, Found> streets = new LinkedHashMap<String, Found>();
        if (words.length > 1 && words[0].matches("\\d+")) words = Arrays.copyOfRange(words, 1, words.length);  // "2 Elm Lane": the street
        for (int axis = 0; axis < 2 && query != null; axis++) {
            long mid = Math.round((axis == 0 ? cx : cy) / 4096.0);
            for (long k = mid - 64; k <= mid + 64; k++) {
                String name = streetName(k, axis == 0);
                if (!matches(name.toLowerCase(), words)) continue;
                Found f = axis == 0 ? at(k * 4096, cy, cx, cy) : at(cx, k * 4096, cx, cy), old = streets.get(name);
                f.name = name; f.key = "street:" + axis + ":" + k;
                if (old == null || f.dist < old.dist) streets.put(name, f);
            }
        }
        found.addAll(streets.values());
        Collections.sort(found, (a, b) -> Double.compare(a.dist, b.dist));
        return found;
    }

    static boolean matches(String text, String[] words) {
        for (String w : words) if (!text.contains(w)) return false;
        return true;
    }

    static Found at(long x, long y, long cx, long cy) {
        Found f = new Found(); f.x = x; f.y = y;
        String[] a = address(x, y); f.name = f.address = a[0]; f.note = a[1];
        f.key = "point:" + yToLat(y) + "," + xToLon(x); f.dist = metres(x, y, cx, cy);
        f.panoId = panoNear(x, y);
        return f;
    }

    static Msg point(long x, long y) { return new Msg().put(1, yToLat(y)).put(2, xToLon(x)); }
    static long[] xy(Msg point) { return point == null ? null : new long[] {lonToX(point.i(2)), latToY(point.i(1))}; }

    // ---- type 22: search

    private byte[] search(Msg req) throws IOException {
        Msg element = req.msg(1), key = element == null ? null : element.msg(3), view = key == null ? null : key.msg(7);
        String query = key == null ? "" : key.str(5);
        int offset = key == null ? 0 : Math.max(0, key.i(4));
        long[] c = view == null ? null : xy(view.msg(1));
        if (c != null) lastCentre = c;
        else c = lastCentre != null ? lastCentre : home();
        List<Found> all = find(query, c[0], c[1]);
        Msg results = new Msg().put(1, query).put(3, "Made-up map data of the stand-in server").put(5, query)
                .put(6, element == null ? 0 : element.i(2)).put(12, offset).put(14, point(c[0], c[1]));
        long minX = c[0], maxX = c[0], minY = c[1], maxY = c[1];
        int end = Math.min(all.size(), offset + 10);
        for (int i = offset; i < end; i++) {
            Found f = all.get(i);
            Msg p = new Msg().put(1, f.name).put(2, point(f.x, f.y)).put(3, f.kind).put(5, (long) hash(f.key.hashCode()))
                    .put(6, f.address).put(7, f.note).put(12, f.web).put(18, f.phone).put(20, f.address + ", " + district(f.x, f.y))
                    .put(28, f.panoId).put(40, i).put(44, query).put(50, String.valueOf((char) ('A' + i - offset))).put(51, f.key);
            if (f.phone != null) p.put(19, f.phone.replaceAll("[^0-9+]", ""));
            if (f.web != null) {                            // a place (category 1): its web page (flag 16: details), made-up ratings
                int h = hash(f.key.hashCode()), reviews = 0; Msg ratings = new Msg();
                for (int star = 0; star < 5; star++) { int n = h >> (star * 3) & 7; ratings.add(5, n); reviews += n; }
                p.put(21, 16).put(43, 1).put(29, 1 + h % 5).put(118, ratings.put(4, reviews)).put(119, f.key);
            }
            p.put(23, f.kml);
            results.add(11, p);
            minX = Math.min(minX, f.x); maxX = Math.max(maxX, f.x); minY = Math.min(minY, f.y); maxY = Math.max(maxY, f.y);
        }
        int zoom = 18;
        while (zoom > 2 && Math.max(maxX - minX, maxY - minY) >> (22 - zoom) > 200) zoom--;
        results.put(2, all.isEmpty() ? "No results for \u201c" + query + "\u201d near the map view" : offset >= end
                ? "No more results for \u201c" + query + "\u201d" : (offset + 1) + "-" + end + " of " + all.size() + " results for \u201c" + query + "\u201d")
                .put(8, (long) Math.max(200, metres(minX, minY, maxX, maxY))).put(9, zoom);
        log("search \"" + query + "\" at " + yToLat(c[1]) + "," + xToLon(c[0]) + ": " + all.size() + " found");
        return framed(new Msg().put(1, 0).group(2, new Msg().put(3, all.isEmpty() ? 1 : 0).put(4, results.bytes())));
    }

    /** A KML overlay (a search for the url of a .kml file held here): its placemarks (name, Point "lon,lat"). */
    List<Found> kmlPlaces(String url, long cx, long cy) {
        List<Found> found = new ArrayList<Found>();
        try {
            File file = resolve(url);
            String kml = file == null ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<Placemark>.*?<name>(.*?)</name>.*?<coordinates>\\s*([-0-9.]+),([-0-9.]+).*?</Placemark>",
                    java.util.regex.Pattern.DOTALL).matcher(kml);
            while (m.find()) {
                Found f = at(lonToX((int) Math.round(Double.parseDouble(m.group(2)) * 1e6)), latToY((int) Math.round(Double.parseDouble(m.group(3)) * 1e6)), cx, cy);
                f.name = m.group(1).trim(); f.key = "kml:" + file.getName() + ":" + found.size(); found.add(f);
            }
        } catch (IOException | RuntimeException e) {
            log("kml " + url + ": " + e);
        }
        return found;
    }

    // ---- type 21: directions

    /**
     * An end of a route (KEY_ELEMENT {3 kind, 4 text, 5 point, 6 place}): its point when it has one,
     * else the place or street its text names near the other end; candidates when several lie
     * within 3 km, an error text when none is found.
     */
    private Object resolveEnd(Msg key, long[] near) {
        Msg place = key.msg(6);
        long[] p = key.has(5) || place == null ? xy(key.msg(5)) : xy(place.msg(7));
        String text = key.str(4), label = place == null ? "" : !place.str(2).isEmpty() ? place.str(2) : place.str(3);
        if (p != null) {
            // A listed place standing at the point keeps its contact.
            for (Found f : find(label.isEmpty() ? text : label, p[0], p[1])) if (f.dist < 1) return f;
            Found f = at(p[0], p[1], p[0], p[1]);
            f.name = !label.isEmpty() ? label : !text.isEmpty() ? text : f.address;
            return f;
        }
        List<Found> found = find(text, near[0], near[1]), close = new ArrayList<Found>();
        for (Found f : found) if (f.dist < 3000 && close.size() < 5) close.add(f);
        return found.isEmpty() ? "No place matches \u201c" + text + "\u201d" : close.size() > 1 ? close : found.get(0);
    }

    static Msg placeMsg(Found f, String text) {
        return new Msg().put(1, 5).put(2, f.name).put(3, f.name).put(4, text.isEmpty() ? f.name : text)
                .put(5, f.address + ", " + district(f.x, f.y)).put(6, f.key).put(7, point(f.x, f.y));
    }

    private byte[] directions(Msg req) throws IOException {
        Msg element = req.msg(1);
        if (element == null || element.count(2) < 2) throw new IOException("directions without two ends");
        Msg options = element.msg(8), index = element.msg(99), a = element.msg(2, 0), b = element.msg(2, 1);
        String mode = options == null ? "dd" : options.str(1);
        int direction = index == null ? 0 : index.i(2), routeIndex = Math.max(0, (index == null ? 0 : index.i(1)) + direction);
        long[] pa = xy(a.msg(5)), pb = xy(b.msg(5)), ref = pb != null ? pb : lastCentre != null ? lastCentre : home();
        Object start = resolveEnd(a, ref);
        Object end = resolveEnd(b, start instanceof Found ? new long[] {((Found) start).x, ((Found) start).y} : pa != null ? pa : ref);
        Msg route = new Msg().put(4, 0).put(25, direction != 0 ? 6 : options == null ? 0 : options.i(2));
        int status = 0;
        if (start instanceof String || end instanceof String) {
            status = 3; route.put(7, start instanceof String ? start : end);
        } else if (start instanceof List || end instanceof List) {
            for (int s = 0; s < 2; s++) {
                Object e = s == 0 ? start : end;
                for (Object f : e instanceof List ? (List<?>) e : Collections.emptyList()) route.add(20 + s, placeMsg((Found) f, (s == 0 ? a : b).str(4)));
            }
        } else if (metres(((Found) start).x, ((Found) start).y, ((Found) end).x, ((Found) end).y) < 5) {
            status = 5;
        } else {
            buildRoute(route, mode, options, (Found) start, (Found) end, routeIndex, a.str(4), b.str(4));
            // Ends that are listed places: their contacts (field 22, flag 23), named by the first and last step (12)
            // of the route and of each trip.
            for (Found f : new Found[] {(Found) start, (Found) end}) {
                if (f.phone == null) continue;
                for (int k = -1; k < route.count(14); k++) {
                    Msg r = k < 0 ? route : route.msg(14, k);
                    r.msg(13, f == start ? 0 : r.count(13) - 1).put(12, route.count(22));
                }
                route.add(22, new Msg().put(1, f.name).put(2, f.phone).put(3, f.web)).put(23, true);
            }
        }
        log("directions " + mode + " from \"" + a.str(4) + "\" to \"" + b.str(4) + "\": status " + status);
        return framed(new Msg().put(1, status).group(2, new Msg().put(3, status).put(4, route.bytes())));
    }

    static Msg time(long seconds) { return new Msg().put(1, seconds).put(2, 0); }

    static Msg step(int kind, Found at, int first, int flags, String title, long metres, String label, long dep, long arr, int number, int wait) {
        Msg info = new Msg().put(1, title).put(2, at.address).put(5, metres);
        if (dep > 0) info.put(6, time(dep)).put(7, time(arr)).put(8, (int) (arr - dep));
        return new Msg().put(1, kind).put(2, point(at.x, at.y)).put(3, first).put(4, flags).put(5, number).put(6, wait)
                .put(7, kind == 2 && dep > 0 ? metres : 0).put(8, info).put(9, label).put(10, point(at.x, at.y)).put(13, at.address);
    }

    /** Two straight legs through the corner (east-west, then north-south); transit: walk, ride(s), walk, for each trip. */
    private void buildRoute(Msg route, String mode, Msg options, Found from, Found to, int routeIndex, String fromText, String toText) {
        boolean transit = "dt".equals(mode), walk = "dw".equals(mode);
        int avoidHighways = 0, preference = 0; Msg chosen = options == null ? null : options.msg(5);
        for (int i = 0; chosen != null && i < chosen.count(1); i++) {
            Msg o = chosen.msg(1, i);
            if (o != null && o.i(1) == 1) avoidHighways = o.i(2);
            if (o != null && o.i(1) == 3) preference = o.i(2);
        }
        Found corner = at(to.x, from.y, to.x, from.y);
        double leg1 = metres(from.x, from.y, to.x, from.y), leg2 = metres(to.x, from.y, to.x, to.y), total = leg1 + leg2;
        int walkA = (int) Math.min(400, leg1 / 4) / (preference == 2 ? 2 : 1), walkB = (int) Math.min(400, leg2 / 4) / (preference == 2 ? 2 : 1);
        // Transit: the first ride leaves from a stop of its own, walkA along the first leg (each step its own first point).
        Found stop = at(from.x + (long) ((to.x - from.x) * (walkA / leg1)), from.y, from.x, from.y);
        ByteArrayOutputStream pts = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(pts);
        for (Found p : transit ? new Found[] {from, stop, corner, to} : new Found[] {from, corner, to}) {
            try {
                d.writeInt(yToLat(p.y)); d.writeInt(xToLon(p.x));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        route.put(1, from.name + " to " + to.name).put(2, (long) total).put(8, placeMsg(from, fromText)).put(9, placeMsg(to, toText))
                .put(10, from.address + ", " + district(from.x, from.y)).put(11, to.address + ", " + district(to.x, to.y)).put(12, pts.toByteArray());
        String street1 = street(from.x, from.y), street2 = streetName(Math.round(to.x / 4096.0), true);
        if (!transit) {
            String turn = (to.x >= from.x) == (to.y >= from.y) ? "right" : "left";
            route.put(3, (int) (total / (walk ? 1.4 : avoidHighways == 1 ? 9.0 : 13.0))).put(15, walk ? new long[0] : new long[] {1, 2});
            route.add(13, step(0, from, 0, 2, "Head " + (to.x >= from.x ? "east" : "west") + " on " + street1, (long) leg1, "1.", 0, 0, 1, 0));
            route.add(13, step(turn.equals("right") ? 3 : 2, corner, 1, 0, "Turn " + turn + " onto " + street2, (long) leg2, "2.", 0, 0, 2, 0));
            route.add(13, step(4, to, 2, 1 | 64, "Arrive at " + to.name, 0, "3.", 0, 0, 3, 0));
            if (avoidHighways == 1) route.put(5, "Avoiding highways");
            return;
        }
        // Walk to a stop, one ride (two with a change at the corner when long), walk on; a trip every 10 min.
        Msg when = options == null ? null : options.msg(4);
        long base = when != null && when.has(1) ? when.num(1) : System.currentTimeMillis() / 1000;
        boolean change = total > 3000 && preference != 1;
        int ride1 = (int) ((change ? leg1 - walkA : total - walkA - walkB) / 7), ride2 = change ? (int) ((leg2 - walkB) / 7) : 0;
        int duration = (int) ((walkA + walkB) / 1.3) + ride1 + ride2 + (change ? 300 : 0);
        long first = ((options != null && options.flag(3) ? base - duration - 600 : base) / 600 + 1) * 600;
        String line1 = "Line " + (hash(from.y >> 14) % 90 + 1), line2 = "Line " + (hash(to.x >> 14) % 90 + 1);
        for (int t = 0; t < 3; t++) {
            long dep = first + (routeIndex + t) * 600L;
            Msg trip = new Msg().put(1, "Departs " + clock(dep) + ", arrives " + clock(dep + duration))
                    .add(2, new Msg().put(1, 2).put(3, walkA).put(4, (int) (walkA / 1.3)).put(5, "Walk"))
                    .add(2, new Msg().put(1, 1).put(2, 1).put(3, (int) (change ? leg1 - walkA : total - walkA - walkB)).put(4, ride1).put(5, line1));
            if (change) trip.add(2, new Msg().put(1, 1).put(2, 1).put(3, (int) (leg2 - walkB)).put(4, ride2).put(5, line2));
            route.add(14, trip.add(2, new Msg().put(1, 2).put(3, walkB).put(4, (int) (walkB / 1.3)).put(5, "Walk")));
        }
        route.put(3, duration).put(15, new long[] {3}).put(16, true);
        // The route's index, times and steps are those of its first trip; each trip of the list carries its own.
        for (int k = -1; k < route.count(14); k++) {
            Msg r = k < 0 ? route : route.msg(14, k);
            long t = first + (routeIndex + Math.max(k, 0)) * 600L;
            r.put(17, routeIndex + Math.max(k, 0)).put(18, "Departs " + clock(t)).put(19, time(t + duration));
            r.add(13, step(2, from, 0, 2, "Walk to " + street1 + " stop", walkA, clock(t), t, t += (int) (walkA / 1.3), 0, 0));
            if (change) {
                r.add(13, step(1, stop, 1, 8 | 16, "Take " + line1 + " towards " + district(to.x, from.y), (int) (leg1 - walkA), clock(t), t, t += ride1, 1, 0));
                r.add(13, step(1, corner, 2, 4 | 8 | 16, "Change to " + line2 + " at " + street2, (int) (leg2 - walkB), clock(t + 300), t + 300, t += 300 + ride2, 1, 300));
            } else {
                r.add(13, step(1, stop, 1, 8 | 16, "Take " + line1 + " to " + street2 + " stop", (int) (total - walkA - walkB), clock(t), t, t += ride1, 1, 0));
            }
            r.add(13, step(2, to, 3, 1 | 64, "Walk to " + to.name, walkB, clock(t), t, t + (int) (walkB / 1.3), 0, 0));
        }
    }

    static String clock(long seconds) {
        long m = seconds / 60 % 1440;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    // ---- type 40: panoramas, one at each lane crossing

    static final int PANO_LEVELS = 3, PANO_W = 1024, PANO_H = 512;

    /** Id of the panorama within 150 m of world pixel x, y, or null. */
    static String panoNear(long x, long y) {
        long i = Math.round(x / 4096.0), j = Math.round(y / 4096.0);
        return metres(x, y, i * 4096, j * 4096) <= 150 ? "P" + i + "-" + j : null;
    }

    /**
     * Request {1 id (or a "lat,lon" text) | 2 point, 17 (tiles wanted), 33 {35 tile size, 36 level}}; reply {2 id ("" for
     * none), 3 {4 id, 5 point, 6 width, 7 height, 8 levels, 9 tile size, 10 heading of the image
     * centre, 11 links {12 heading, 13 id}, 14 blank, 15 source, 16 header}, 17 {19 level, 22 tiles
     * {23 column, 24 row, 25 PNG}}}.
     */
    private byte[] panorama(Msg req) throws IOException {
        long[] p = xy(req.msg(2));
        String asked = req.str(1);
        if (asked.matches("-?[0-9.]+,-?[0-9.]+")) {
            // A route step's place as "lat,lon" text (the street-view pager): the panorama nearest it.
            String[] ll = asked.split(",");
            p = new long[] {lonToX((int) Math.round(Double.parseDouble(ll[1]) * 1e6)), latToY((int) Math.round(Double.parseDouble(ll[0]) * 1e6))};
            asked = "";
        }
        String id = !asked.isEmpty() || p == null ? asked : panoNear(p[0], p[1]);
        if (id == null || !id.matches("P\\d{1,6}-\\d{1,6}") || Long.parseLong(id.substring(1, id.indexOf('-'))) >= WORLD >> 12
                || Long.parseLong(id.substring(id.indexOf('-') + 1)) >= WORLD >> 12) {
            log("panorama " + (p != null ? "near " + yToLat(p[1]) + "," + xToLon(p[0]) : id) + ": none");
            return framed(new Msg().put(2, ""));
        }
        long i = Long.parseLong(id.substring(1, id.indexOf('-'))), j = Long.parseLong(id.substring(id.indexOf('-') + 1));
        Msg d = new Msg().put(4, id).put(5, point(i * 4096, j * 4096)).put(6, PANO_W).put(7, PANO_H).put(8, PANO_LEVELS)
                .put(9, 64).put(10, 49152).put(14, false).put(15, "made-up imagery " + district(i * 4096, j * 4096));
        // Headings as the client's (IntMath.angle, Path.decode): 0 east, a quarter turn towards +y (south);
        // the image's centre column looks north.
        for (long[] l : new long[][] {{49152, 0, -1}, {0, 1, 0}, {16384, 0, 1}, {32768, -1, 0}}) {
            d.add(11, new Msg().put(12, l[0]).put(13, "P" + (i + l[1]) + "-" + (j + l[2])));
        }
        // Projection header for the client's panorama warp (Path.decode), at the finest level: word 0
        // the view's vertical extent, byte 2 the focal length (pixels per radian), word 2 pixels per turn.
        d.put(16, new byte[] {0, 120, (byte) (PANO_W / 6.2832), 0, (byte) (PANO_W >> 8), (byte) PANO_W});
        Msg reply = new Msg().put(2, id).put(3, d), opts = req.msg(33);
        if (req.has(17) || opts != null) {
            int level = Math.max(0, Math.min(PANO_LEVELS - 1, opts == null ? 0 : opts.i(36)));
            int size = opts == null || opts.i(35) <= 0 ? 64 : Math.min(256, opts.i(35));
            int w = PANO_W >> (PANO_LEVELS - 1 - level), h = PANO_H >> (PANO_LEVELS - 1 - level);
            Msg tiles = new Msg().put(19, level);
            for (int row = 0; row * size < h; row++) {
                for (int col = 0; col * size < w; col++) {
                    tiles.add(22, new Msg().put(23, col).put(24, row).put(25, png(panoTile(id, level, col, row, size, w, h))));
                }
            }
            reply.put(17, tiles);
        }
        log("panorama " + id + (opts != null ? " with tiles" : ""));
        return framed(reply);
    }

    /** A tile of the panorama: sky, houses whose heights come from the id, a road towards each link. */
    static BufferedImage panoTile(String id, int level, int col, int row, int size, int w, int h) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int horizon = h / 2;
        for (int i = 0; i < size; i++) {
            int px = col * size + i;
            double heading = ((double) px / w - 0.5) * 360 + 360, toRoad = Math.abs((heading % 90 + 45) % 90 - 45);
            int hh = hash(id.hashCode(), (int) (heading / 6) % 60), top = toRoad < 12 ? horizon : horizon - h / 10 - hh % (h / 5);
            for (int j = 0; j < size; j++) {
                int py = row * size + j, rgb;
                if (py < top) {
                    rgb = 0x6FA8DC + Math.min(0x30, py * 0x30 / horizon) * 0x010100;
                } else if (py < horizon) {
                    boolean window = px / Math.max(2, w / 256) % 4 == 1 && py / Math.max(2, h / 64) % 3 == 1;
                    rgb = window ? 0xDDE6EE : 0x8C7B6B + hh % 6 * 0x0A0806;
                } else {
                    double road = (double) (py - horizon) / (h - horizon) * 30 + 4;
                    rgb = toRoad < road ? (toRoad < 0.6 && py / 4 % 2 == 0 ? 0xF0F0F0 : 0x5A5A5A) : 0x7F9A5A;
                }
                img.setRGB(i, j, rgb);
            }
        }
        tinyText(img, 2, 2, id, 0xFFFFFF);
        tinyText(img, 2, 9, level + "/" + col + "/" + row, 0xFFFFFF);
        for (int k = 0; k < 4; k++) {
            int px = (int) ((k / 4.0 + 0.5) * w) % w - col * size;
            if (px >= 0 && px < size && row * size <= horizon && horizon < (row + 1) * size) {
                tinyText(img, Math.min(size - 4, px), Math.max(0, horizon - row * size - 8), "NESW".substring(k, k + 1), 0xFFFF00);
            }
        }
        return img;
    }

    // ---- type 50: what is at a map point (STATE_OUT {1 point in 1e-7 degrees, 3 view, 4})

    private byte[] pointAddress(Msg req) throws IOException {
        Msg p = req.msg(1);
        if (p == null || Math.abs(p.i(1) / 10) > 85051128) return framed(new Msg().put(1, 1));
        int lat = p.i(1) / 10, lon = p.i(2) / 10; long x = lonToX(lon), y = latToY(lat);
        String[] a = address(x, y);
        Msg reply = new Msg().put(1, 0).add(2, new Msg().put(1, new Msg().put(1, hash(x >> 5, y >> 5) % 1000000)).add(2, a[0]).add(2, a[1]));
        List<Found> near = find(null, x, y);
        if (!near.isEmpty() && near.get(0).dist < 500) {
            Found f = near.get(0);
            reply.add(2, new Msg().put(1, new Msg().put(1, hash(f.key.hashCode()) % 1000000)).add(2, f.name).add(2, f.address));
        }
        log("address of " + lat + "," + lon + ": " + a[0]);
        return framed(reply);
    }

    // ---- the tagged message of MessageBuffer

    /**
     * Fields by number, each a list of values: Long (varint), String or byte[] (length-delimited),
     * Msg (length-delimited, or a group when its field is in groups). Parsed length-delimited values
     * stay bytes until read as a string or a message; groups are parsed as they come.
     */
    static final class Msg {
        final TreeMap<Integer, List<Object>> fields = new TreeMap<Integer, List<Object>>();
        final Set<Integer> groups = new HashSet<Integer>();

        /** Adds a value to the field (a repeated field gets one more); null adds nothing. */
        Msg add(int field, Object value) {
            if (value == null) return this;
            if (!fields.containsKey(field)) fields.put(field, new ArrayList<Object>());
            fields.get(field).add(value instanceof Integer ? Long.valueOf((Integer) value)
                    : value instanceof Boolean ? Long.valueOf((Boolean) value ? 1 : 0) : value);
            return this;
        }

        /** Sets the field to the value (a long[] sets a repeated field); null leaves it unset. */
        Msg put(int field, Object value) {
            fields.remove(field);
            if (!(value instanceof long[])) return add(field, value);
            for (long v : (long[]) value) add(field, v);
            return this;
        }

        Msg group(int field, Msg value) {
            groups.add(field);
            return put(field, value);
        }

        Object get(int field, int i) {
            List<Object> list = fields.get(field);
            return list == null || i >= list.size() ? null : list.get(i);
        }

        boolean has(int field) { return fields.containsKey(field); }
        int count(int field) { return fields.containsKey(field) ? fields.get(field).size() : 0; }
        long num(int field) { Object v = get(field, 0); return v instanceof Long ? (Long) v : 0; }
        int i(int field) { return (int) num(field); }
        boolean flag(int field) { return num(field) != 0; }

        String str(int field) {
            Object v = get(field, 0);
            return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v instanceof String ? (String) v : "";
        }

        Msg msg(int field) { return msg(field, 0); }

        Msg msg(int field, int i) {
            Object v = get(field, i);
            try {
                if (v instanceof byte[]) fields.get(field).set(i, v = parse((byte[]) v));
            } catch (IOException e) {
                return null;
            }
            return v instanceof Msg ? (Msg) v : null;
        }

        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream(); write(out);
            return out.toByteArray();
        }

        void write(ByteArrayOutputStream out) {
            for (Map.Entry<Integer, List<Object>> e : fields.entrySet()) {
                int f = e.getKey();
                for (Object v : e.getValue()) {
                    if (v instanceof Long) {
                        varint(out, f << 3); varint(out, (Long) v);
                    } else if (v instanceof Msg && groups.contains(f)) {
                        varint(out, f << 3 | 3); ((Msg) v).write(out); varint(out, f << 3 | 4);
                    } else {
                        byte[] b = v instanceof Msg ? ((Msg) v).bytes() : v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
                        varint(out, f << 3 | 2); varint(out, b.length); out.write(b, 0, b.length);
                    }
                }
            }
        }

        static void varint(ByteArrayOutputStream out, long v) {
            for (; (v & ~0x7FL) != 0; v >>>= 7) out.write((int) (v & 0x7F) | 0x80);
            out.write((int) v);
        }

        static Msg parse(byte[] data) throws IOException {
            Msg m = new Msg();
            m.parse(data, new int[] {0}, -1);
            return m;
        }

        /** Reads fields up to the end, or inside a group up to the end-group key of that field. */
        private void parse(byte[] d, int[] pos, int group) throws IOException {
            while (pos[0] < d.length) {
                long key = varint(d, pos); int field = (int) (key >>> 3);
                switch ((int) key & 7) {
                    case 0: add(field, varint(d, pos)); break;
                    case 1: add(field, fixed(d, pos, 8)); break;
                    case 5: add(field, (long) (int) fixed(d, pos, 4)); break;
                    case 2: {
                        int len = (int) varint(d, pos);
                        if (len < 0 || pos[0] + len > d.length) throw new IOException("bad length " + len);
                        add(field, Arrays.copyOfRange(d, pos[0], pos[0] += len));
                        break;
                    }
                    case 3: {
                        Msg nested = new Msg(); nested.parse(d, pos, field); groups.add(field);
                        add(field, nested);
                        break;
                    }
                    case 4:
                        if (field == group) return;
                        throw new IOException("unexpected end of group " + field);
                    default:
                        throw new IOException("bad wire type " + (key & 7));
                }
            }
            if (group != -1) throw new IOException("unterminated group " + group);
        }

        static long varint(byte[] d, int[] pos) throws IOException {
            long v = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos[0] >= d.length) throw new IOException("truncated varint");
                int b = d[pos[0]++]; v |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return v;
            }
            throw new IOException("bad varint");
        }

        static long fixed(byte[] d, int[] pos, int n) throws IOException {
            if (pos[0] + n > d.length) throw new IOException("truncated value");
            long v = 0;
            for (int i = 0; i < n; i++) v |= (long) (d[pos[0]++] & 0xFF) << (8 * i);
            return v;
        }
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(System.getProperty("stubs.data", new File("stubs/data").isDirectory() ? "stubs/data" : "data"));
        MapsServer server = new MapsServer(port, data); server.verbose = true; server.start();
        System.out.println("[maps] listening on port " + server.getPort() + ", data " + server.mapsDir);
    }
}
