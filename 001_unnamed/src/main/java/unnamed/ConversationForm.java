package unnamed;

import javax.microedition.lcdui.Graphics;

import galmeVia.galmeVia_2;

/**
 * The conversation with one contact, shown as a closable tab of the contact list screen: the
 * message log above a text input. Fire sends the typed text; the left soft key opens the menu
 * (send, emoticon, template, picture, help, close chat).
 */
public final class ConversationForm extends Form implements MenuListener, DataListener, UploadListener
{
    /** The log keeps about this many characters, dropping whole lines from the front. */
    private static final int LOG_CHARS = 4000;

    /** The tab that shows this form; set by ContactItem once the tab is added. */
    public TabButton tab;
    private final ContactItem contact;
    private final StatusItem log;
    private final T9TextInput input;
    private final OptionMenu menu;
    private final StringBuffer logText = new StringBuffer();
    /** The address the upload server gave for the picture being sent. */
    private String imageUrl;

    /** Takes the page area below the tab row of the stack, as the contacts tab does. */
    public ConversationForm(ContactItem contact, CardStack stack)
    {
        super(11, stack.posX, stack.posY + stack.tabHeight + 2, stack.width,
                stack.height - stack.tabHeight - CardStack.margin - 4 + SoftKeyScreen.bottomBarHeight, 0xFFFFFF);
        this.contact = contact;
        // The screen that shows the tab: the input's cursor blinks while it is the current screen.
        parent = MainCanvas.instance.mainMenuScreen;

        input = new T9TextInput(2, this, 2, 0, width - 4);
        input.setPosition(2, height - input.getHeight() - 2);
        log = new StatusItem(1, this, 2, 2, width - 4, height - input.getHeight() - 6);
        log.configure(Graphics.LEFT, Graphics.TOP, Graphics.BOTTOM);
        // The length is bounded here, line by line.
        log.maxChars = Integer.MAX_VALUE;
        // Up from the input goes to the log, down from the log back to the input.
        input.setNeighbors(-1, -1, 1, -1);
        log.setNeighbors(-1, -1, -1, 2);
        // The first child gets the focus when the tab is entered.
        addChild(input);
        addChild(log);
        defaultFocus = input;
        setLabels(text("menu"), text("geri"));

        // The onCommand cases follow this order.
        menu = new OptionMenu(101, this, true);
        menu.addItem(text("gonder"));
        menu.addItem(text("ifadeEkle"));
        menu.addItem(text("sablonKullan"));
        menu.addItem(text("resimGonder"));
        menu.addItem(text("yardim"));
        menu.addItem(text("sohbetKapat"));
        menu.listener = this;
    }

    /** A missing language key shows as the key itself rather than failing to draw. */
    private static String text(String key)
    {
        String s = LanguageManager.getString(key);
        return s == null ? key : s;
    }

    public void onLeftSoftKey()
    {
        optionMenu = menu;
        showOptionMenu();
    }

    /** Back to the contacts tab; the conversation stays open. */
    public void onRightSoftKey()
    {
        MainMenuScreen screen = MainCanvas.instance.mainMenuScreen;
        screen.tabs.selectIndex(0);
        screen.repaintArea();
    }

    /** Fire sends. */
    public void onFireKey()
    {
        send();
    }

    /** Tab menus are handed to the screen that holds the tabs, never to a form. */
    public void handleResult(OptionMenu menu, String value)
    {
    }

    public void onCommand(int id)
    {
        MainCanvas canvas = MainCanvas.instance;
        switch (id)
        {
            case 0:
                send();
                break;
            case 1:
                canvas.emoticonPicker.target = input;
                canvas.showScreen(canvas.emoticonPicker);
                break;
            case 2:
                canvas.templateScreen.target = input;
                canvas.showScreen(canvas.templateScreen);
                break;
            case 3:
                CameraScreen.setListener(this);
                canvas.showScreen(canvas.cameraScreen);
                break;
            case 4:
                canvas.helpScreen.showHelp(HelpScreen.chatHelp + "\n" + HelpScreen.emoticonHelp + "\n"
                        + HelpScreen.pictureHelp, canvas.mainMenuScreen);
                break;
            case 5:
                // The menu was opened from this tab, so it is the selected one that gets closed.
                tab.onAction();
                canvas.mainMenuScreen.repaintArea();
                break;
        }
    }

    private void send()
    {
        String message = input.text.trim();
        if (message.length() == 0)
            return;
        galmeVia_2.pollThread.sendMessage(contact.sessionId, message);
        addMessage(false, message);
        input.setTextAtEnd("");
    }

    /**
     * Appends a line in the incoming or outgoing colour of the message settings, after the
     * preview chosen there (time, e-mail, nick or none), and keeps the chat log if it is on.
     */
    void addMessage(boolean incoming, String message)
    {
        ChatColorScreen settings = MainCanvas.instance.settingsForm.messagePanel;
        String color = (incoming ? settings.incomingColor : settings.outgoingColor).getCurrentValue();
        String prefix = preview(settings.previewBox.getCurrentIndex(), incoming);
        synchronized (logText)
        {
            // Goes on from the text shown, which keeps the notices of pictures that failed.
            logText.setLength(0);
            logText.append(log.getText());
            if (logText.length() > 0)
                logText.append('\n');
            logText.append(Widget.colorMarkup(parseColor(color)));
            if (prefix.length() > 0)
                logText.append(prefix).append(": ");
            logText.append(message);
            if (logText.length() > LOG_CHARS)
            {
                String s = logText.toString();
                int cut = s.indexOf('\n', s.length() - LOG_CHARS);
                if (cut >= 0)
                    logText.delete(0, cut + 1);
            }
            log.setText(logText.toString());
        }
        if (MainCanvas.instance.settingsForm.generalPanel.chatLogCheck.checked)
            saveLog(galmeVia_2.currentTime() + " " + (incoming ? contact.email : ownMail()) + ": " + message);
        repaintArea();
    }

    /** Preview kinds in the order of the settings box: 0 time, 1 e-mail, 2 nick, 3 none ("hic"). */
    private String preview(int kind, boolean incoming)
    {
        switch (kind)
        {
            case 0:
                return galmeVia_2.currentTime();
            case 1:
                return incoming ? contact.email : ownMail();
            case 2:
                if (incoming)
                    return contact.nickname.length() > 0 ? contact.nickname : contact.email;
                String nick = galmeVia_2.pollThread.nickName;
                return nick != null && nick.length() > 0 ? nick : ownMail();
            default:
                return "";
        }
    }

    private static String ownMail()
    {
        String mail = galmeVia_2.pollThread.userLogin;
        return mail == null ? "" : mail;
    }

    /** "0xRRGGBB" as the colour boxes store it. */
    private static int parseColor(String value)
    {
        try
        {
            return Integer.parseInt(value.substring(2), 16);
        }
        catch (Exception e)
        {
            return Widget.colorText;
        }
    }

    /** Appends the line to the RMS blob "chatLog<e-mail>", keeping about LOG_CHARS characters. */
    private void saveLog(String line)
    {
        String name = "chatLog" + contact.email;
        try
        {
            byte[] old = galmeVia_2.recordStore.read(name);
            String s = (old == null ? "" : new String(old, "UTF-8")) + line + "\n";
            if (s.length() > LOG_CHARS)
            {
                int cut = s.indexOf('\n', s.length() - LOG_CHARS);
                if (cut >= 0)
                    s = s.substring(cut + 1);
            }
            galmeVia_2.recordStore.write(name, s.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** The camera's picture: back to the conversation, and the upload starts. */
    public void onDataReceived(byte[] jpeg)
    {
        MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
        imageUrl = null;
        galmeVia_2.pollThread.sendImage(contact.email, jpeg, this);
    }

    /** "OK <url>" from the upload server (with trailing NULs, which trim removes). */
    public void onResponse(String line)
    {
        imageUrl = line.startsWith("OK") ? line.substring(3).trim() : null;
    }

    /** The picture is stored: its address goes to the contact as an image tag. */
    public void onSaved(String line)
    {
        if (imageUrl == null || imageUrl.length() == 0)
            return;
        String tag = "<img#src=\"" + imageUrl + "\"/>";
        imageUrl = null;
        galmeVia_2.pollThread.sendMessage(contact.sessionId, tag);
        addMessage(false, tag);
    }

    /** The tab is closed: timers stop and the contact opens a new conversation next time. */
    public void onTabClosed()
    {
        super.onTabClosed();
        contact.chatClosed(this);
    }
}
