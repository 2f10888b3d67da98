package unnamed;

// Keeps the platform key in persistent storage.
public final class PlatformKeyStore {

    private static String platformKey;
    private static Storage storage;
    static {
        storage = Strings.getInstance().getStorage();
    }

    // Stores a new, non-blank key for the platform.
    public static synchronized void setPlatformKey(String key) {
        // Blank keys are ignored, so a stored key is never replaced by a blank one.
        if (StringUtil.isBlank(key)) {
            return;
        }

        // An unchanged key skips the storage write.
        if (!key.equals(platformKey)) {
            storage.write("GlsPlatformKey", key.getBytes());
            storage.flush();
            // The cache is updated only after commit returns.
            platformKey = key;
        }
    }

    // Gets the stored platform key, or an empty string if none is stored.
    public static synchronized String getPlatformKey() {
        if (platformKey == null) {
            byte[] bytes = storage.read("GlsPlatformKey");
            if (bytes != null) {
                // Uses the platform default charset, as getBytes does on write.
                platformKey = new String(bytes);
            } else {
                // Caching an empty string means a missing key is read from storage only once.
                platformKey = "";
            }
        }
        return platformKey;
    }
}
