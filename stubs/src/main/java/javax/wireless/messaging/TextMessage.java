package javax.wireless.messaging;

/**
 * Stand-in for the device API (JSR-120 Wireless Messaging): a message whose payload is text.
 * Only the member the program calls is declared.
 */
public interface TextMessage extends Message {

    void setPayloadText(String text);
}
