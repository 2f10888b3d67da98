package javax.wireless.messaging;

/**
 * Stand-in for the device API (JSR-120 Wireless Messaging): a message with a destination address.
 * Only the member the program calls is declared.
 */
public interface Message {

    /** Sets the destination, an "sms://+number" URL. */
    void setAddress(String address);
}
