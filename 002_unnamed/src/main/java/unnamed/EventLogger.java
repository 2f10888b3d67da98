/*
 * Keeps a small binary event log in persistent storage and sends it, along with exception reports,
 * to the server through the Dispatcher. The log starts with a 2-byte event count and an 8-byte
 * start time written by writeEventHeader. appendEvent adds records after that header and hands the
 * log to uploadEventLog once it grows too big or too old. logError and logException report through
 * reportToServer, and logError also keeps a short error text that takeLastError hands out once.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class EventLogger {
    private static final String STORE_NAME = "EVENT_LOG";
    /**
     * Largest gap in ms that one record can hold: 6553500 / 100 = 65535, the top of an unsigned
     * 16-bit count of tenths of a second.
     */
    private static final long MAX_EVENT_TIME = 6553500L;
    private static final int MAX_STORE_BYTES = 600;
    /**
     * Cap on reports from reportToServer; errorCount is not reset anywhere in this class.
     */
    private static final int MAX_ERRORS = 10;
    private static final Object LOCK = new Object();
    private static String lastError = null;
    private static int errorCount = 0;
    /**
     * Set whenever a header or event is written. It starts at 0, so the first appendEvent of a run
     * sees a gap over MAX_EVENT_TIME and uploads any stored log first.
     */
    private static long lastEventTime = 0;

    static {
        System.currentTimeMillis();
        new Vector(150);
        new Hashtable();
        new Vector();
        new StringBuffer(256);
    }

    /** Uploads the stored event log, if there is one, and starts a new log. */
    public static EventUpload uploadEvents(boolean queue, Object listener) {
        return uploadEventLog(queue, listener, System.currentTimeMillis());
    }

    /**
     * Prints the exception and reports it to the server.
     */
    public static void logException(String tag, Throwable e) {
        e.printStackTrace();
        reportToServer(tag, e, true);
    }

    /**
     * Passes empty strings rather than null because appendEvent writes both with writeUTF.
     */
    public static boolean logEvent(short eventID, String label) {
        return appendEvent(eventID, label, "");
    }

    public static boolean logEvent(short eventID) {
        return appendEvent(eventID, "", "");
    }

    /**
     * Returns the last application error and clears it.
     */
    public static String takeLastError() {
        synchronized (LOCK) {
            String error = lastError;
            lastError = null;
            return error;
        }
    }

    /**
     * Wraps each item in bars after StringUtil.replaceAll runs on it with a bar and an empty
     * string. For example, {"a","b"} gives "|a|b|", and an empty array gives "" rather than "|".
     */
    public static String escapeAndJoin(String[] itemList) {
        if (itemList.length == 0) return "";
        int iter = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("|");
        while (iter < itemList.length) {
            StringBuffer currString = new StringBuffer(itemList[iter]);
            StringUtil.replaceAll("|", "", currString);
            sb.append(currString);
            sb.append("|");
            iter++;
        }
        return sb.toString();
    }

    /**
     * Reports an application exception and appends it to the last error text,
     * which is kept to at most 300 characters.
     */
    public static void logError(String tag, Throwable e) {
        e.printStackTrace();
        String error = tag + ": " + e.toString();
        if (error != null) {
            synchronized (LOCK) {
                if (lastError != null)
                    lastError += "\n" + error;
                else
                    lastError = error;
                // Keeps the oldest text: 290 stored characters plus a newline and a 20-character
                // error make 311, which is cut back to 300, so most of the new error is lost.
                if (lastError.length() > 300)
                    lastError = lastError.substring(0, 300);
            }
        }
        reportToServer(tag, e, false);
    }

    /**
     * Replaces the whole stored log with a count of 0 and the start time, 10 bytes in all, and
     * moves lastEventTime so the next gap is measured from here.
     */
    private static void writeEventHeader(long now) {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        DataOutputStream dstream = new DataOutputStream(bstream);
        try {
            dstream.writeShort(0);
            dstream.writeLong(now);
            lastEventTime = now;
        }
        catch (IOException e) { return; }
        finally {
            getStore().write(STORE_NAME, bstream.toByteArray());
        }
    }

    private static Storage getStore() {
        return Strings.getInstance().getStorage();
    }


    /**
     * Submits the stored bytes as upload type 10 when there is more than the 2-byte count. A fresh
     * header is written afterwards in every case, so events already sent are not sent again.
     * Returns null when nothing was submitted.
     */
    private static EventUpload uploadEventLog(boolean queue, Object listener, long now) {
        EventUpload upload = null;
        byte[] fileData = getStore().read(STORE_NAME);

        if (fileData != null && fileData.length > 2) {
            new StringBuffer().append("Uploading events: ").append(fileData.length).toString();
            upload = new EventUpload(10, fileData, queue, false, listener);
            Dispatcher.getInstance().submit(upload);
        }

        writeEventHeader(now);
        return upload;
    }

    private static void reportToServer(String tag, Throwable e, boolean fromLogException) {
        Dispatcher dispatcher = Dispatcher.getInstance();
        // errorCount only grows once a dispatcher exists and the tag is not REQUEST, so at most
        // MAX_ERRORS reports leave this process.
        if (dispatcher == null || "REQUEST".equals(tag) || ++errorCount > MAX_ERRORS) {
            return;
        }

        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        DataOutputStream dstream = new DataOutputStream(bstream);
        try {
            // The body is three UTF strings: the tag with a fixed number and a Q flag (Y only when
            // called from logException), the exception class, and its text.
            String qFlag = fromLogException ? " Q=Y" : " Q=N";
            dstream.writeUTF(new StringBuffer().append(tag).append(" #").
                    append(2360).append(qFlag).toString());
            dstream.writeUTF(e.getClass().toString());
            dstream.writeUTF(e.toString());
        }
        catch (IOException ioe) {
            throw new RuntimeException(ioe.toString());
        }

        dispatcher.submit(new EventUpload(8, bstream.toByteArray(), true, false, null));
    }


    /**
     * Each record is the event ID, the gap in tenths of a second (2 bytes each), then label and
     * aux as UTF strings. The whole log is rewritten with its count raised by one and every byte
     * after the count copied unchanged.
     */
    public static boolean appendEvent(short eventID, String label, String aux) {
        long now = System.currentTimeMillis();
        Storage store = getStore();
        byte[] storeBuf = store.read(STORE_NAME);
        // A missing store only gets a header. A log over 600 bytes, or one whose last event is too
        // old, is uploaded, and that also writes a header. The store is then read again so
        // storeBuf holds the new header.
        if (storeBuf == null || storeBuf.length > MAX_STORE_BYTES || (now - lastEventTime) > MAX_EVENT_TIME) {
            if (storeBuf == null) {
                writeEventHeader(now);
            } else {
                uploadEventLog(false, null, now);
            }
            storeBuf = store.read(STORE_NAME);
        }

        short eventCounter = 0;
        // Read big-endian, as writeShort stored it: bytes 0x01 0x02 give 258. Since the count is a
        // short, it turns negative after 32767.
        if (storeBuf.length > 2) {
            int high = (storeBuf[0] & 0xff) << 8;
            int low = storeBuf[1] & 0xff;
            eventCounter = (short) (high | low);
        }

        eventCounter++;

        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        DataOutputStream dstream = new DataOutputStream(bstream);

        try {
            dstream.writeShort(eventCounter);
            dstream.write(storeBuf, 2, storeBuf.length - 2);

            dstream.writeShort(eventID);

            // Clamped so the tenths fit in 16 bits: a 2500 ms gap writes 25, and any gap over
            // 6553500 ms writes 65535.
            long diff = Math.min(now - lastEventTime, MAX_EVENT_TIME);
            dstream.writeShort((int) (diff / 100));

            dstream.writeUTF(label);
            dstream.writeUTF(aux);
            getStore().write(STORE_NAME, bstream.toByteArray());

            lastEventTime = now;
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
