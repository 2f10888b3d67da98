package javax.wireless.messaging;

import java.io.IOException;

/**
 * Stand-in for the device API (JSR-120 Wireless Messaging): the connection that
 * Connector.open("sms://...") returns. Only the members the program calls are declared; close()
 * comes from javax.microedition.io.Connection.
 */
public interface MessageConnection extends javax.microedition.io.Connection {

    /** The message type of a TextMessage. */
    String TEXT_MESSAGE = "text";

    /**
     * A new empty message of the given type ("text"), addressed to this connection's URL.
     */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
