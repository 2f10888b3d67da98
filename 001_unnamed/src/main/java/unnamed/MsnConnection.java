/*
 * Runs one line-based chat session over a TCP socket on a dedicated thread. run sleeps until
 * setCredentials supplies login data, or until a 5 s pause after a dropped session asks for a
 * retry. connect then performs the handshake, follows server redirects and logs in. It then enters
 * receiveLoop, which reads lines, appends byte-counted MSG payloads and routes each line through
 * dispatchCommand to the contact list, search and profile screens. Outgoing commands from any
 * thread go through writeCommand, which serialises writes on the output stream and restarts a 90 s
 * ping timer. disconnect tears the session down once, and its reconnect flag decides whether run
 * tries again on its own.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import galmeVia.galmeVia_2;

public final class MsnConnection extends Thread {
    /**
     * Host:port to dial. A redirect in the handshake overwrites it, so later reconnects start at
     * the last redirected server.
     */
    private String primaryServer;
    /**
     * Replaced by the address the accepting server names in its XFR line; it is used only to build
     * the ImageSender.
     */
    private String uploadServer;
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private String password;
    private String status;
    private String mode;
    /**
     * Fields of the most recently dispatched line, split on spaces.
     */
    public String[] tokens;
    public String nickName;
    /**
     * These three flags are volatile because the UI, the ping timer and this thread all read or
     * set them. closing makes disconnect act once per session, and reconnectPending tells run to
     * retry after a pause.
     */
    public volatile boolean aborted;
    public volatile boolean closing;
    public volatile boolean reconnectPending;
    /**
     * Created only when the handshake is accepted; until then the image upload methods do nothing.
     */
    private ImageSender uploader;
    public String userLogin;
    private Timer pingTimer;
    /**
     * Milliseconds of outgoing silence before a ping is sent: 90000 ms is 90 s.
     */
    private int pingInterval;

    public MsnConnection() {
        primaryServer = "server.example:2222";
        uploadServer = "server.example:2223";
        aborted = false;
        closing = false;
        reconnectPending = false;
        uploader = null;
        pingInterval = 90000;
    }

    /**
     * Static entry used by the ping TimerTask, so the anonymous class can reach the private
     * writeCommand.
     */
    public static void sendRaw(MsnConnection conn, String cmd) {
        conn.writeCommand(cmd);
    }

    /**
     * Only alias, photo URL and description are URL-encoded, so spaces in them cannot split the
     * command; the other fields are sent as given.
     */
    public final void sendProfile(String alias, String gender,
            String city, int age, int photoFlag, String photoUrl,
            String country, String description) {
        writeCommand("0 FST " + urlEncode(alias) + " " + gender + " "
                + city + " " + age + " " + photoFlag + " "
                + urlEncode(photoUrl) + " " + country + " " + urlEncode(description)
                + "\r\n");
    }

    public final void sendAdd(String handle) {
        writeCommand("0 ADD " + handle + "\r\n");
    }

    /**
     * Commands are matched by the first three characters of the second field: for "0 ADD bob 3",
     * tokens[1] is "ADD" and addToList gets 3 and "bob". Unmatched commands have no effect. A
     * second field too short for the characters examined throws StringIndexOutOfBoundsException,
     * which receiveLoop treats as a lost connection.
     */
    private void dispatchCommand(String line) {
        tokens = split(line, ' ');
        switch (tokens[1].charAt(0)) {
            case 'M': {
                switch (tokens[1].charAt(1)) {
                    case 'S': {
                        switch (tokens[1].charAt(2)) {
                            case 'G':
                                // The text is everything after the third field, taken from the
                                // original line so that inner spaces survive. For "7 MSG 5 hello"
                                // the offset is 1+1+3+1+1+1 = 8, giving "hello", and 7 is passed
                                // as the session id.
                                galmeVia_2.deliverMessage(Integer.parseInt(tokens[0]), line.substring(tokens[0].length() + 1 + tokens[1].length() + 1 + tokens[2].length() + 1, line.length()));
                                break;
                        }
                    }
                    break;
                }
            }
            break;

            case 'O': {
                switch (tokens[1].charAt(1)) {
                    case 'U': {
                        switch (tokens[1].charAt(2)) {
                            case 'T':
                                // An OTH argument ends the session without automatic reconnect;
                                // any other OUT reconnects only if auto login is checked.
                                if (tokens.length > 2 && tokens[2].equals("OTH")) {
                                    disconnect(LanguageManager.getString("baskaOturumAcildi"), false);


                                } else {
                                    disconnect(LanguageManager.getString("sunucuBaglantisiKoptu"), MainCanvas.instance.settingsForm.generalPanel.autoLoginCheck.checked);
                                }
                                break;
                        }
                    }
                    break;
                }
            }
            break;

            case 'R': {
                switch (tokens[1].charAt(1)) {
                    case 'E': {
                        switch (tokens[1].charAt(2)) {
                            case 'A':
                                // The server echoes a rename. The decoded name updates both the
                                // status form and nickName, so sendRename later compares against
                                // what the server confirmed.
                                MainCanvas.instance.statusSettingsForm.nameField.setTextAtEnd(urlDecode(tokens[2]));
                                nickName = urlDecode(tokens[2]);
                                break;
                            case 'M':
                                MainCanvas.instance.mainMenuScreen.contactList.removeFromList(Integer.parseInt(tokens[3]), tokens[2]);
                                galmeVia_2.repaintMain();
                                break;
                        }
                    }
                    break;
                }
            }
            break;

            case 'A': {
                switch (tokens[1].charAt(1)) {
                    case 'D': {
                        switch (tokens[1].charAt(2)) {
                            case 'D':
                                MainCanvas.instance.mainMenuScreen.contactList.addToList(Integer.parseInt(tokens[3]), tokens[2]);
                                galmeVia_2.repaintMain();
                                break;
                        }
                    }
                    break;
                }
            }
            break;

            case 'I': {
                switch (tokens[1].charAt(1)) {
                    case 'L': {
                        switch (tokens[1].charAt(2)) {
                            case 'N':
                                MainCanvas.instance.mainMenuScreen.contactList.updateEntryPresence(Integer.parseInt(tokens[3]), tokens[2], urlDecode(tokens[4]), Integer.parseInt(tokens[5]));
                                galmeVia_2.repaintMain();
                                break;
                        }
                    }
                    break;
                }
            }
            break;

            case 'P': {
                switch (tokens[1].charAt(1)) {
                    case 'N': {
                        switch (tokens[1].charAt(2)) {
                            case 'G':
                                // Answers a server ping at once with QNG.
                                writeCommand("0 QNG\r\n");
                                break;
                        }
                    }
                    break;
                }
            }
            break;
            case 'F': {
                switch (tokens[1].charAt(1)) {
                    case 'S': {
                        switch (tokens[1].charAt(2)) {
                            case 'I': {
                                // With ten or more fields, fields 10 onward are joined back, each
                                // prefixed by a space, as the description. Shorter lines get fixed
                                // defaults for the last four arguments.
                                if (tokens.length > 9) {
                                    String msg = "";
                                    for (int i = 10;
                                            i < tokens.length;
                                            i++) {
                                        msg += " " + tokens[i];
                                    }
                                    MainCanvas.instance.findFriendsScreen.resultsPanel.addResult(tokens[2], tokens[3], Integer.parseInt(
                                            tokens[4]), Integer.parseInt(tokens[5]), Integer.parseInt(tokens[6]),
                                            Integer.parseInt(tokens[7]), tokens[8], Integer.parseInt(tokens[9]),
                                            msg);
                                } else {
                                    MainCanvas.instance.findFriendsScreen.resultsPanel.addResult(tokens[2],
                                            tokens[3],
                                            Integer.parseInt(tokens[4]),
                                            Integer.parseInt(tokens[5]),
                                            Integer.parseInt(tokens[6]),
                                            0, "", 1, "Açıklama Yok");
                                }
                            }
                            break;

                            case 'T': {
                                System.out.println(line);
                                String msg = "";
                                for (int i = 10;
                                        i < tokens.length;
                                        i++) {
                                    msg += " " + tokens[i];
                                }
                                // Unlike the search result, this joined description is
                                // URL-decoded, and urlDecode's trim drops the leading space the
                                // join adds.
                                MainCanvas.instance.findFriendsScreen.profilePanel.applyProfile(urlDecode(tokens[2]), Integer.parseInt(tokens[3]), Integer.parseInt(tokens[4]), Integer.parseInt(tokens[5]), Integer.parseInt(tokens[6]), Integer.parseInt(tokens[7]), tokens[8], Integer.parseInt(tokens[9]), urlDecode(msg));
                            }
                            break;

                            case 'R': {
                                MainCanvas.instance.findFriendsScreen.resultsPanel.setPageInfo(Integer.
                                        parseInt(tokens[2]), tokens[3]);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            break;

            case 'L': {
                switch (tokens[1].charAt(1)) {
                    case 'S': {
                        switch (tokens[1].charAt(2)) {
                            case 'G':
                                galmeVia_2.addGroup(urlDecode(tokens[2]), Integer.parseInt(tokens[3]));
                                galmeVia_2.repaintMain();
                                break;

                            case 'T':
                                // Each listed contact starts with the fixed status string "FLN";
                                // presence changes arrive later as ILN lines.
                                galmeVia_2.addContact(tokens[3], urlDecode(tokens[4]), "FLN", Integer.parseInt(tokens[2]), Integer.parseInt(tokens[5]), Integer.parseInt(tokens[6]));
                                galmeVia_2.repaintMain();
                                break;
                        }

                    }
                    break;
                }
            }
            break;

            case 'S': {
                switch (tokens[1].charAt(1)) {
                    case 'Y': {
                        switch (tokens[1].charAt(2)) {
                            case 'S':
                                galmeVia_2.showWithBack(urlDecode(tokens[2]), MainCanvas.instance.mainMenuScreen);
                                break;
                        }
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * The closing guard lets the first caller act, and any later call, for example from a write
     * failing during teardown, returns at once. connect clears the flag for the next session.
     */
    public final void disconnect(String msg, boolean waitAndReconnect) {
        if (closing) {
            return;
        }

        closing = true;

        try {
            stopPing();
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (socket != null) {
                socket.close();
            }
            aborted = true;
            // run reads this after connect returns: true makes it wait 5 s and connect again,
            // while false makes it wait for the next setCredentials.
            reconnectPending = waitAndReconnect;

            // An empty message closes silently; otherwise the notice returns to the login page.
            if (msg.equals("") == false) {
                MainCanvas.instance.helpScreen.showMessage(msg, MainCanvas.instance.loginPage, LanguageManager.getString("tamam"), "");
            }
            return;
        } catch (IOException e) {

            return;
        }

    }

    public final void sendBlockList(int sessionId) {
        writeCommand("0 CBL " + sessionId + "\r\n");
    }

    /**
     * Sends only when the status actually changes, so repeating the current status costs no
     * traffic.
     */
    public final void sendStatusChange(String stat) {
        if (status.equals(stat) == false) {
            writeCommand("0 CHG " + stat + "\r\n");
            status = stat;
        }
    }

    /**
     * Expects userLogin, password, status and mode to have been set by setCredentials. It returns
     * false when the handshake lines are not the expected ones, and true otherwise, including
     * after failed logins and network errors once a message is shown. run ignores the value.
     */
    private boolean connect() {
        galmeVia_2.clearContactList();
        boolean retval;
        aborted = false;
        closing = false;

        try {
            if (aborted) {
                MainCanvas.instance.showScreen(MainCanvas.instance.loginPage);
                return false;
            }

            boolean accepted = false;
            String xfrConfirmation = "";
            // the server either accepts this connection ("this") or names another server to try
            do {
                socket = (SocketConnection) Connector.open("socket://" + primaryServer);
                input = socket.openDataInputStream();
                output = socket.openDataOutputStream();

                xfrConfirmation = readLine(input).trim();
                // The first line from the server must be exactly SKY after trimming, or the
                // attempt ends without a message.
                if (xfrConfirmation.compareTo("SKY") != 0) {
                    disconnect("", false);
                    return false;
                }

                writeCommand("This is key\r\n");

                xfrConfirmation = readLine(input).trim();
                System.out.println(xfrConfirmation);

                if (xfrConfirmation.startsWith("XFR") == false) {
                    disconnect("", false);
                    return false;
                }
                // For "XFR this h:p", field 1 starts with "this" and field 2 names the upload
                // server. For any other field 1, that value becomes the next server to dial and
                // this socket is closed before looping.
                String switchBoard = split(xfrConfirmation, ' ')[1];
                if (switchBoard.startsWith("this")) {
                    accepted = true;
                    uploadServer = split(xfrConfirmation, ' ')[2];
                    uploader = new ImageSender(uploadServer);
                } else {
                    primaryServer = switchBoard;

                    input.close();
                    output.close();
                    socket.close();

                }
            } while (accepted == false);

            // One space-separated line. Client info and version are URL-encoded so that spaces in
            // them cannot split it; login, password, status and mode are sent as they are.
            String conCommand = "CON " + userLogin + " " + password + " " + status + " " + mode + " " + galmeVia_2.systemId + " " + urlEncode(galmeVia_2.clientInfo) + " " + urlEncode(galmeVia_2.version) + " " + galmeVia_2.language + "\r\n";
            System.out.println(conCommand);
            writeCommand(conCommand);

            String raw = readLine(input).trim();

            System.out.println(raw);
            // For "VER 1 text", charAt(4) is '1' and substring(6) is "text": a notice that leads
            // to the main menu. '2' shows the notice over the login page and drops the connection.
            // This line is consumed in every case, so the login result is always read from the
            // next line.
            if (raw.startsWith("VER")) {
                if (raw.charAt(4) == '1') {
                    galmeVia_2.showWithBack(raw.substring(6), MainCanvas.instance.mainMenuScreen);
                } else if (raw.charAt(4) == '2') {
                    galmeVia_2.showWithBack(raw.substring(6), MainCanvas.instance.loginPage);
                    disconnect("", false);
                }
            }


            raw = readLine(input).trim();
            System.out.println(raw);
            // On OK, receiveLoop then blocks this thread until the session ends, so connect
            // returns only afterwards.
            if (raw.compareTo("OK") == 0) {
                // a VER 1 notice stays up; its "geri" leads to the main menu
                if (MainCanvas.instance.currentScreen != MainCanvas.instance.helpScreen)
                    MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
                startPing();
                receiveLoop();
                retval = true;
            } else if (raw.compareTo("WRG") == 0) {
                MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("yanlisKullaniciAdi"), MainCanvas.instance.loginPage, LanguageManager.getString("geri"), "");
                retval = true;
            } else {
                MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("oturumAcilmadi") + " : " + raw, MainCanvas.instance.loginPage, LanguageManager.getString("geri"), "");
                retval = true;
            }

        } catch (ConnectionNotFoundException e) {
            disconnect(LanguageManager.getString("baglantiYok") + "\nConnectionNotFoundException: \n" + e.getMessage(), false);
            System.out.println("Serverdan oturum acilirken hata olustu: " + e.getMessage());
            retval = true;

        } catch (IOException e) {
            disconnect(LanguageManager.getString("baglantiYok") + "\n" + e.getMessage(), false);
            retval = true;
        } catch (SecurityException e) {
            disconnect(LanguageManager.getString("erisimIzniUyarisi"), false);
            retval = true;

        }
        return retval;
    }

    public final void sendFreRequest() {
        writeCommand("0 FRE" + "\r\n");
    }

    public final void requestList() {
        // Sets the mode locally only; it reaches the server in the CON line of the next login.
        mode = "ALL";
        writeCommand("0 GLT" + "\r\n");
    }

    /**
     * Synchronized because notify needs this object's monitor; it wakes run, which waits in wait()
     * for these values.
     */
    public final synchronized void setCredentials(String handle, String password,
            String status, String listMode) {

        this.userLogin = handle;
        this.password = password;
        this.status = status;
        mode = listMode;
        notify();
    }

    /**
     * Every command except the client's own ping restarts the ping timer, so a PNG goes out only
     * after pingInterval of outgoing silence. The synchronized block stops the timer thread and UI
     * threads from interleaving bytes of two commands. A write failure ends the session, which
     * reconnects only if auto login is checked.
     */
    private void writeCommand(String cmd) {
        System.out.println(cmd);
        try {
            byte[] raw = cmd.getBytes("UTF-8");
            if (cmd.startsWith("0 PNG") == false) {
                startPing();
            }
            synchronized (output) {
                output.write(raw);
                output.flush();
            }
            MainCanvas.instance.mainMenuScreen.addBytes(raw.length);
        } catch (IOException e) {
            disconnect(LanguageManager.getString("baglantiHatasiOlustu"), MainCanvas.instance.settingsForm.generalPanel.autoLoginCheck.checked);
        }
    }

    /**
     * The input is trimmed and then cut at each delimiter, so n delimiters give n + 1 fields and
     * adjacent delimiters give empty ones. For example, "0 ADD  bob" becomes "0", "ADD", "",
     * "bob". Input with no delimiter gives a one-element array.
     */
    private static String[] split(String input, char delimiter) {
        String[] retval = null;
        int count = 0;
        int index;
        String rest = input.trim();
        for (int i = 0; i < rest.length(); i++) {
            if (rest.charAt(i) == delimiter) {
                count++;
            }
        }
        retval = new String[++count];
        for (int i = 0; i < (retval.length - 1); i++) {
            index = rest.indexOf(delimiter);
            retval[i] = rest.substring(0, index);
            rest = rest.substring(index + 1, rest.length());
        }
        retval[retval.length - 1] = rest;
        return retval;
    }

    /**
     * A MSG header carries the payload byte count in field 2. That many bytes are read after the
     * header line and appended with a space, so "7 MSG 5" followed by "hello" reaches
     * dispatchCommand as "7 MSG 5 hello".
     */
    private void receiveLoop() {
        String raw = null;
        boolean run = true;
        while (run) {
            try {
                raw = readLine(input).trim();

                String[] payloadData = split(raw, ' ');
                if (payloadData[1].compareTo("MSG") == 0) {
                    int lengthToRead = Integer.parseInt(payloadData[2]);
                    raw = raw + " " + readBytes(input, lengthToRead).trim();
                }
                dispatchCommand(raw);

            } catch (IOException e) {
                run = false;
                disconnect(LanguageManager.getString("baglantiKoptu"), MainCanvas.instance.settingsForm.generalPanel.autoLoginCheck.checked);
            } catch (RuntimeException e) {
                // a line that cannot be read (too few fields, a field that is no number) ends the
                // session as a lost connection does, so the thread lives on for the next login
                run = false;
                disconnect(LanguageManager.getString("baglantiKoptu"), MainCanvas.instance.settingsForm.generalPanel.autoLoginCheck.checked);
            }
        }

    }

    /**
     * Reads bytes up to, but not including, '\n' or end of stream; a '\r' before the newline stays
     * and is removed by the callers' trim. At end of stream it can return an empty string, whose
     * split has one field, so payloadData[1] throws and receiveLoop disconnects.
     */
    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream(1024);
        int ch = 0;
        try {
            while ((ch = input.read()) != '\n' && ch != -1) {
                lineBuffer.write(ch);
            }
            MainCanvas.instance.mainMenuScreen.addBytes(lineBuffer.size());
        } catch (IOException e) {
            throw e;
        }
        byte[] buffer = lineBuffer.toByteArray();
        try {
            // Decodes as UTF-8, falling back to the platform default encoding if UTF-8 is
            // unsupported.
            return new String(buffer, "UTF-8");
        } catch (Exception ex) {
            return new String(buffer);
        }
    }

    /**
     * Reads at most numBytes bytes and stops early at end of stream. The count is in bytes,
     * matching the UTF-8 byte length that sendMessage puts in its header.
     */
    private static String readBytes(InputStream input, int numBytes) throws IOException {
        int read = 0;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        try {

            for (read = 0; read < numBytes; read++) {
                int b = input.read();
                if (b == -1) {
                    break;
                }
                payload.write(b);
            }
            MainCanvas.instance.mainMenuScreen.addBytes(read);

        } catch (IOException e) {
            throw e;
        }
        byte[] buffer = payload.toByteArray();
        try {
            return new String(buffer, "UTF-8");
        } catch (Exception ex) {
            return new String(buffer);
        }
    }

    public final void sendRemoveContact(int sessionId) {
        writeCommand("0 REM " + sessionId + "\r\n");
    }

    /**
     * Searches from the start of the updated string on each pass until src no longer occurs:
     * replaceAll("a+b+c", "+", " ") gives "a b c".
     */
    private static String replaceAll(String org, String src, String dest) {
        int start = 0;
        int end = 0;
        String result = org;
        while ((start = result.indexOf(src)) != -1) {
            end = start + src.length();
            result = result.substring(0, start) + dest + result.substring(end, result.length());
        }
        return result;
    }

    /**
     * Holds this object's monitor, which wait releases while idle. After connect returns, a
     * pending reconnect waits up to 5000 ms (a notify wakes it sooner), clears the flag, shows a
     * blocking notice and reconnects. Otherwise it waits for setCredentials. An interrupt skips
     * the wait and connects at once.
     */
    public final synchronized void run() {
        while (true) {
            try {
                if (reconnectPending) {
                    wait(5000);
                    reconnectPending = false;
                    MainCanvas.instance.blockScreen.showMessage(LanguageManager.getString("yenidenBaglantiDeneniyor"));
                } else {
                    wait();
                }
            } catch (InterruptedException e) {
            }
            connect();
        }
    }

    public final void sendSearch(String gender, String city,
            String country, String ageRange, int photoFlag, int page) {
        // Wire order differs from parameter order: ageRange and page come before country and photo
        // flag.
        writeCommand("0 FSE " + gender + " " + city + " "
                + ageRange + " " + page + " " + country + " " + photoFlag
                + "\r\n");
    }

    public final void sendImage(String to, byte[] image, UploadListener listener) {
        if (uploader != null) {
            uploader.send(userLogin, to, "image", image, listener);
        }
    }

    /**
     * Sends a header "id MSG n \r\n" followed by the text with no terminator. n is the UTF-8 byte
     * count because writeCommand encodes in UTF-8, so "şu" gives 3. The fallback uses the
     * character count.
     */
    public final void sendMessage(int sessionId, String text) {
        String msg = null;
        try {
            msg = sessionId + " MSG " + (text.getBytes("UTF-8").length)
                    + " \r\n" + text;
        } catch (UnsupportedEncodingException ex) {
            msg = sessionId + " MSG " + (text.length()) + " \r\n" + text;
        }

        writeCommand(msg);
    }

    public final void sendProfilePhoto(byte[] image, UploadListener listener) {
        if (uploader != null) {
            // The current time in milliseconds fills the recipient field for profile uploads.
            uploader.send(userLogin, "" + System.currentTimeMillis(), "profile",
                    image, listener);
        }
    }
    public final void sendRename(String nick) {
        // Sends only a non-empty name that differs from nickName, which is updated here before the
        // server echoes REA.
        if (nick != null && nick.compareTo("") != 0 && (nickName == null || nickName.compareTo(nick) != 0)) {
            nickName = nick;
            writeCommand("0 REA " + nick + "\r\n");
        }
    }

    public final void logOut() {
        // OUT is written before the teardown, and disconnect gets false, so no automatic reconnect
        // follows.
        writeCommand("0 OUT" + "\r\n");
        disconnect(LanguageManager.getString("izninizleBaglantiSonlandirildi"), false);
    }

    /**
     * Cancels any earlier timer first, so at most one ping timer exists. The first ping fires
     * pingInterval after this call and then every pingInterval.
     */
    private void startPing() {
        stopPing();

        final MsnConnection conn = this;
        TimerTask timerTask = new TimerTask() {
            public void run() {
                // Goes through writeCommand, whose PNG check keeps the ping from restarting its
                // own timer.
                sendRaw(conn, "0 PNG" + "\r\n");
            }
        };

        pingTimer = new Timer();
        pingTimer.scheduleAtFixedRate(timerTask, pingInterval, pingInterval);
    }

    private void stopPing() {
        if (pingTimer != null) {
            pingTimer.cancel();
        }
        pingTimer = null;
    }

    /**
     * Reverses urlEncode. '+' becomes a space before %XX escapes are decoded, so an encoded plus
     * survives: "a%2Bb+c" gives "a+b c". Each escape becomes the single char with that byte value,
     * for example "%41" gives 'A'.
     */
    public static String urlDecode(String res) {
        String org = res;
        org = replaceAll(org, "+", " ");
        org = replaceAll(org, "&amp;", "&");

        org = org.trim();
        for (int i = 0; i < org.length(); i++) {
            int idx = org.indexOf("%", i);
            if (idx != -1) {
                // a '%' not followed by two hex digits starts no escape and stays as it is
                if (idx + 3 > org.length() || Character.digit(org.charAt(idx + 1), 16) < 0 || Character.digit(org.charAt(idx + 2), 16) < 0) {
                    i = idx;
                    continue;
                }
                char decoded = (char) Integer.parseInt(org.substring(idx + 1, idx + 3),
                        16);
                if (idx + 3 < org.length()) {
                    org = org.substring(0, idx) + decoded + org.substring(idx + 3,
                            org.length());
                } else {
                    org = org.substring(0, idx) + decoded;
                }
                // the next search starts right after the decoded character
                i = idx;
            } else {
                break;
            }
        }
        // repair Turkish letters whose UTF-8 bytes were decoded one byte per character
        org = replaceAll(org, "Ã¼", "ü");
        org = replaceAll(org, "Ã¶", "ö");
        org = replaceAll(org, "Ã§", "ç");
        org = replaceAll(org, "Ä±", "ı");
        org = replaceAll(org, "Ä°", "İ");
        org = replaceAll(org, "\u00c4\u009f", "\u011f");
        org = replaceAll(org, "\u00c4\u009e", "\u011e");
        org = replaceAll(org, "\u00c5\u009f", "\u015f");
        org = replaceAll(org, "\u00c5\u009e", "\u015e");
        org = replaceAll(org, "\u00c3\u0087", "\u00c7");
        org = replaceAll(org, "\u00c3\u0096", "\u00d6");
        org = replaceAll(org, "\u00c3\u009c", "\u00dc");
        System.out.println(org);
        return org;
    }

    /**
     * Escapes only &, + and %, and turns spaces into '+'; every other character, non-ASCII
     * included, is copied unchanged. For example, "a b&c" becomes "a+b&amp;c". A null input
     * returns null.
     */
    public static String urlEncode(String org) {
        if (org == null) {
            return org;
        }

        // Only an initial size; the buffer grows if "&amp;" replacements exceed it.
        StringBuffer retval = new StringBuffer(org.length()
                * 3);
        char ch;
        try {
            for (int i = 0; i < org.length(); i++) {
                ch = org.charAt(i);
                if (ch == '&') {
                    retval.append("&amp;");
                } else if (ch == '+') {
                    retval.append("%2B");
                } else if (ch == '%') {
                    retval.append("%25");
                } else {
                    if (ch == ' ') {
                        retval.append('+');
                    } else {
                        retval.append(ch);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return retval.toString();
    }
}
