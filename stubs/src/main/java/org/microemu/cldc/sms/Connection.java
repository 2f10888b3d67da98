package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the device API (JSR-120 SMS sending). MicroEmulator opens
 * Connector.open("sms://...") through the class org.microemu.cldc.sms.Connection; this one gives a
 * MessageConnection that sends nothing over the air: each sent text message is kept in
 * {@link #sent} and printed as one line.
 */
public class Connection implements ClosedConnection, MessageConnection {

    /**
     * Every message sent through any sms connection, oldest first; each element is a String[2]:
     * { address, text }.
     */
    public static final Vector sent = new Vector();

    private final String url;
    private boolean closed;

    /** Used by MicroEmulator, which then calls open(). */
    public Connection() {
        this(null);
    }

    private Connection(String url) {
        this.url = url;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (name == null || !name.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms URL: " + name);
        }
        return new Connection(name);
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type: " + type);
        }
        Text message = new Text();
        message.setAddress(url);
        return message;
    }

    public void send(Message message) throws IOException {
        if (closed || url == null) {
            throw new IOException("connection closed");
        }
        if (!(message instanceof Text)) {
            throw new IllegalArgumentException("not a message of this connection");
        }
        Text text = (Text) message;
        if (text.address == null || !text.address.startsWith("sms://")) {
            throw new IllegalArgumentException("bad address: " + text.address);
        }
        String payload = text.payload == null ? "" : text.payload;
        sent.addElement(new String[] { text.address, payload });
        System.out.println("SMS to " + text.address + ": " + payload);
    }

    public void close() throws IOException {
        closed = true;
    }

    /** The text message this connection creates. */
    private static final class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
