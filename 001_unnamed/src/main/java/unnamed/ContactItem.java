package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import galmeVia.galmeVia_2;

/**
 * A contact row inside a ContactGroup: a coloured presence mark, the nick or the e-mail address
 * (group setting "kisiGoruntusu"), the presence label while selected, and the personal message on a
 * second line. It also owns the contact's conversation tab and delivers incoming messages to it.
 */
public final class ContactItem extends Widget
{
    /** List bits of the server's LST/ADD/REM: forward, allow, block and reverse list. */
    private static final int FL = 1, AL = 2, BL = 4, RL = 8;
    private static final int GAP = 20;

    /** The e-mail address. */
    public String email;
    public String nickname;
    public String presenceCode;
    public int sessionId;
    /** The index of the contact's group in the contact list. */
    public int groupIndex;
    /** The last field of the server's ILN line. */
    public int flags;
    /** FL 1, AL 2, BL 4, RL 8. */
    public int listFlags;
    /** The group that lists this row; set by ContactGroup.addItem. */
    ContactGroup group;

    private String personalMessage = "";
    private ConversationForm chatForm;
    private int scrollPos;
    private Timer scrollTimer;

    public ContactItem(String email, String nick, String presenceCode, int sessionId, int groupIndex, int listFlags, SoftKeyScreen parent)
    {
        super(sessionId, parent);
        this.email = email;
        this.nickname = nick == null ? "" : nick;
        this.presenceCode = presenceCode;
        this.sessionId = sessionId;
        this.groupIndex = groupIndex;
        this.listFlags = listFlags;
        updateHeight();
    }

    /**
     * True when the row is left out of its group: the contact is not on our forward list (never
     * added, or deleted), or it is offline while the group content setting is "only online" (NLN).
     */
    public boolean isHidden()
    {
        if ((listFlags & FL) == 0)
            return true;
        return "FLN".equals(presenceCode) && onlyOnlineShown();
    }

    private static boolean onlyOnlineShown()
    {
        SettingsForm settings = MainCanvas.instance.settingsForm;
        return settings != null && settings.groupPanel != null
                && "NLN".equals(settings.groupPanel.groupContent.getCurrentValue());
    }

    public boolean isBlocked()
    {
        return (listFlags & BL) != 0;
    }

    public void addFlag(String list)
    {
        listFlags |= listBit(list);
    }

    public void removeFlag(String list)
    {
        listFlags &= ~listBit(list);
    }

    private static int listBit(String list)
    {
        if ("FL".equals(list)) return FL;
        if ("AL".equals(list)) return AL;
        if ("BL".equals(list)) return BL;
        if ("RL".equals(list)) return RL;
        return 0;
    }

    public void setStatus(String code)
    {
        presenceCode = code;
    }

    public void setPersonalMessage(String message)
    {
        personalMessage = message == null ? "" : message.trim();
        updateHeight();
    }

    /** The nick or the e-mail address, as the group setting "kisiGoruntusu" asks. */
    String displayName()
    {
        SettingsForm settings = MainCanvas.instance.settingsForm;
        boolean mail = settings != null && settings.groupPanel != null
                && "mail".equals(settings.groupPanel.personDisplay.getCurrentValue());
        return mail || nickname.length() == 0 ? email : nickname;
    }

    /**
     * Creates the conversation tab on first use (without switching to it); with show, the tab is
     * selected and the contact list screen is shown.
     */
    public void openChatWindow(boolean show)
    {
        MainMenuScreen screen = MainCanvas.instance.mainMenuScreen;
        if (chatForm == null)
        {
            chatForm = new ConversationForm(this, screen.tabs);
            chatForm.tab = screen.tabs.addItem(displayName(), chatForm, true);
        }
        if (show)
        {
            screen.tabs.selectItem(chatForm.tab);
            if (MainCanvas.instance.currentScreen != screen)
                MainCanvas.instance.showScreen(screen);
            screen.repaintArea();
        }
    }

    /** Called by the conversation form when its tab is closed. */
    void chatClosed(ConversationForm form)
    {
        if (chatForm == form)
            chatForm = null;
    }

    /**
     * An incoming message: shown in the conversation tab (opened in the background if needed),
     * the group is highlighted, and the sound, vibration and chat log settings are applied. This
     * runs on the connection thread, so a failing alert must not escape.
     */
    public void receiveMessage(String text)
    {
        openChatWindow(false);
        chatForm.addMessage(true, text);
        if (group != null)
            group.markHighlighted();
        SettingsPage general = MainCanvas.instance.settingsForm.generalPanel;
        try
        {
            if (general.soundCheck.checked)
                galmeVia_2.playSound("/data/message.wav");
            if (general.vibrateCheck.checked)
                galmeVia_2.vibrate(300);
        }
        catch (Exception ignored)
        {
        }
        MainCanvas.instance.repaint();
    }

    private void updateHeight()
    {
        height = personalMessage.length() > 0 ? 2 * rowHeight : rowHeight;
    }

    /** Places the row; y is relative to the parent screen, as setPosition expects. */
    public void setBounds(int x, int y, int w)
    {
        setPosition(x, y);
        width = w;
        updateHeight();
    }

    public int getHeight()
    {
        updateHeight();
        return height;
    }

    private String firstLine()
    {
        String name = displayName();
        if (!selected)
            return name;
        Object label = MainCanvas.instance.loginPage.statusLabels.get(presenceCode);
        return label == null ? name : name + " (" + label + ")";
    }

    private int statusColor()
    {
        if ("NLN".equals(presenceCode)) return 0x00B000;
        if ("BSY".equals(presenceCode) || "PHN".equals(presenceCode)) return 0xE00000;
        if ("FLN".equals(presenceCode) || "HDN".equals(presenceCode)) return 0x909090;
        return 0xFF9900;
    }

    private int markSize()
    {
        int d = rowHeight - 8;
        return d < 4 ? 4 : d;
    }

    public void paintAt(Graphics g, int offX, int offY)
    {
        int x = posX + offX;
        int y = posY + offY;
        if (selected)
            paintFrame(g, x, y, width, height);
        int d = markSize();
        int markY = y + (rowHeight - d) / 2;
        g.setColor(statusColor());
        g.fillArc(x + 3, markY, d, d, 0, 360);
        if (isBlocked())
        {
            g.setColor(0xE00000);
            g.drawLine(x + 2, markY + d, x + 4 + d, markY - 1);
        }
        int textX = x + d + 7;
        int room = width - (textX - x) - 2;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(textX, y, room, height);
        g.setColor(selected ? colorFocusBottom : colorText);
        drawText(g, firstLine(), textX, y + 2, room);
        if (personalMessage.length() > 0)
        {
            g.setColor(selected ? colorFocusBottom : colorShade);
            drawText(g, personalMessage, textX, y + rowHeight, room);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** A line wider than the room scrolls while the row is selected, followed by a second copy. */
    private void drawText(Graphics g, String s, int x, int y, int room)
    {
        int w = defaultFont.stringWidth(s);
        if (scrollTimer == null || w <= room)
        {
            g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
            return;
        }
        int shift = scrollPos % (w + GAP);
        g.drawString(s, x - shift, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(s, x - shift + w + GAP, y, Graphics.LEFT | Graphics.TOP);
    }

    private boolean fits()
    {
        int room = width - markSize() - 9;
        return width == 0 || (defaultFont.stringWidth(firstLine()) <= room
                && defaultFont.stringWidth(personalMessage) <= room);
    }

    public void select()
    {
        super.select();
        if (!fits())
            startScrolling();
    }

    public void deselect()
    {
        super.deselect();
        stopScrolling();
    }

    /** Fire opens the conversation; other keys are left to the group. */
    public boolean handleKey(int key)
    {
        if (key == 500)
        {
            openChatWindow(true);
            return true;
        }
        return false;
    }

    /** Leaving the screen stops the scrolling text. */
    public void unload()
    {
        stopScrolling();
    }

    public void onEnter()
    {
        if (selected && !fits())
            startScrolling();
    }

    private void startScrolling()
    {
        stopScrolling();
        scrollPos = 0;
        scrollTimer = new Timer();
        scrollTimer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                scrollPos += 2;
                MainCanvas.instance.mainMenuScreen.repaintArea();
            }
        }, 300, 70);
    }

    private void stopScrolling()
    {
        if (scrollTimer != null)
            scrollTimer.cancel();
        scrollTimer = null;
        scrollPos = 0;
    }
}
