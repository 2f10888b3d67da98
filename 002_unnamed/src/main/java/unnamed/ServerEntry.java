/*
 * Holds server connection details and turns them into protocol messages. The login message carries
 * the credentials and port. The status message nests host, name and flags inside a record stamped
 * with the creation time. getInstance lazily creates one shared entry whose strings are null and
 * whose numbers are -1.
 */
package unnamed;

public final class ServerEntry {
	private final String serverHost;
	private final String serverName;
	private final int flags;
	private final int port;
	private final String userName;
	private final String password;
	private final long startTime;

	private ServerEntry(String serverHost, String name, int prioS, 
	    int port, int flags, String userName, String password) {
		
		this.serverHost = serverHost;
		this.serverName = name;
		
		
		this.port = port;
		this.flags = flags;
		this.userName = userName;
		this.password = password;
		// Set when the entry is built, so the status message reports when this entry was created,
		// not when it is sent.
		this.startTime = System.currentTimeMillis();
	}
	
	public final boolean isValid() {
		return false;
	}
	
    public final int hashCode() {
        return 0;
    }
    
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		return false;
	}
	
	private static ServerEntry instance;
	
	public static ServerEntry getInstance() {
		if (instance == null) {
			instance = new ServerEntry(null, null, -1, -1, -1, null, null);
		}
		
		return instance;
	}

	public final MessageBuffer toLoginMessage() {
		MessageBuffer login = new MessageBuffer(ProtocolSchemas.rewardRecord);

		// empty stays true only if no field was written, and the caller then gets null instead of
		// a message with nothing set. A port of -1 counts as unset.
		boolean empty = true;
		if (!StringUtil.isEmpty(userName)) {
			login.setString(1, userName);
			empty = false;
		}
		if (!StringUtil.isEmpty(password)) {
			login.setString(2, password);
			empty = false;
		}

		if (port != -1) {
			login.setInt(3, port);
			empty = false;
		}

		if (empty) {
			return null;
		}

		return login;
	}

	public final MessageBuffer toStatusMessage() {
		MessageBuffer root = new MessageBuffer(ProtocolSchemas.listRecord);
		root.setLong(1, this.startTime);
		
		MessageBuffer node = new MessageBuffer(ProtocolSchemas.tagRecord);
		node.setString(1, this.serverHost);
		node.setString(2, this.serverName);
		node.setInt(4, this.flags);
		
		root.setMessage(2, node);
		return root;
	}
}
