package unnamed;

/**
 * Contact of a place on a route: name, phone number and web address.
 */
public final class ContactPin {
    public final String displayName;
    public final String phone;
    public final String url;

    public ContactPin(String displayName, String phone, String url) {
        this.displayName = displayName;
        this.phone = phone;
        this.url = url;
    }
}
