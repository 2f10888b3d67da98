/*
 * Single-line text field widget driven by phone keypad codes, where repeated presses of one digit
 * key cycle through that key's characters in keyTable and a one-second commit timer ends the
 * cycle. Every edit goes through setText, which rebuilds text, its split at the cursor
 * (textBefore/textAfter and their masked copies), textPixelWidth and cursorX. paintAt then draws
 * from those fields, with updateScroll keeping the cursor in view. Two java.util.Timer threads
 * share state with the key handler: the commit timer clears multiTapActive and restarts blinking,
 * and the blink timer toggles cursorVisible and requests repaints. select and deselect swap the
 * parent's soft-key labels and start or stop blinking.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class T9TextInput extends Widget {
    /**
     * Toggled by the blink task on its timer thread; stopBlink forces it false, so the cursor
     * stays hidden while a multi-tap character is pending.
     */
    private boolean cursorVisible;
    /**
     * True while the character just before the cursor can still be replaced by pressing the same
     * key again; cleared by the commit timer, key codes 300 and 400, deletion, appendText,
     * setTextAtEnd and deselect.
     */
    private boolean multiTapActive;
    private int lastKey;
    /**
     * Position of the pending character within keyTable[lastKey][mode], wrapped by modulo in
     * pressKey.
     */
    public int charIndex;
    /**
     * Rows 0-9 belong to digit keys; columns 0 and 1 are the sets cycled in modes 0 and 1, and
     * column 2 is the single digit inserted in mode 2. Row 10 holds the mode labels drawn by
     * drawModeLabel.
     */
    private String keyTable[][];
    public String savedLeftLabel = "";
    public String savedRightLabel = "";
    public boolean labelsSaved;
    /**
     * Advanced by key code 900 through 0..3: modes 0 and 1 pick a keyTable column for multi-tap,
     * mode 2 inserts digits directly, mode 3 hands editing to textBox. setInputMode forces 2 for
     * NUMERIC.
     */
    private int mode;
    private Timer commitTimer;
    private Timer blinkTimer;
    /**
     * PASSWORD makes widths and drawing use the masked strings; NUMERIC blocks mode switching and
     * the symbol picker.
     */
    public int constraints = TextField.ANY;
    public int maxLength;
    public int highlightColor;
    public String title;
    /**
     * Separate editor opened with the current text whenever a digit key is pressed in mode 3.
     */
    public TextInputBox textBox;
    //Text input state
    public String text = "";
    public String maskedText = "";
    /**
     * Pixel offset subtracted from every text and cursor x in paintAt; recomputed on each paint.
     */
    public int scrollX = 0;
    public int visibleWidth = 0;
    /**
     * The text split at cursor; paintAt draws the cursor line between the two halves.
     */
    private String textBefore = "", textAfter = "";
    private String maskedBefore = "", maskedAfter = "";
    /**
     * Includes the width of one '|' character, leaving room for the cursor after the last
     * character.
     */
    public int textPixelWidth;
    /**
     * Pixel width of textBefore, or of maskedBefore in password mode, which is the cursor's offset
     * from the text's left edge.
     */
    private int cursorX = 0;
    /**
     * Character index of the insertion point, from 0 to text.length().
     */
    private int cursor = 0;
    //Options
    private int blinkInterval = 400;

    /**
     * Height is one row plus 8 px; setTitle raises it to two rows when a title is set. textBox is
     * built before any title is assigned, so it receives the null title and the empty text.
     */
    public T9TextInput(int id, SoftKeyScreen parent, int x, int y, int w) {
        super(id, parent);
        this.maxLength = 300;
        this.highlightColor = Widget.colorPressed;
        super.setBounds(x, y, w, 1 * rowHeight + 8);
        textBox = new TextInputBox(parent, this, this.title, this.text, this.maxLength, this.constraints);
        this.visibleWidth = super.width - 10;
        // Eleven rows: one per digit key plus a final row of mode labels.
        keyTable = new String[11][3];
        //Multi-tap symbols  
        keyTable[0][0] = " 0";
        keyTable[0][1] = " 0";
        keyTable[0][2] = "0";
        keyTable[1][0] = ".,?!'\"1-()@/:_";
        keyTable[1][1] = ".,?!'\"1-()@/:_";
        keyTable[1][2] = "1";
        keyTable[2][0] = "abc" + (char) 231 + "2";
        keyTable[2][1] = "ABC" + (char) 199 + "2";
        keyTable[2][2] = "2";
        keyTable[3][0] = "def3";
        keyTable[3][1] = "DEF3";
        keyTable[3][2] = "3";
        keyTable[4][0] = "g" + (char) 287 + "h" + (char) 305 + "i4";
        keyTable[4][1] = "G" + (char) 286 + "HI" + (char) 304 + "4";
        keyTable[4][2] = "4";
        keyTable[5][0] = "jkl5";
        keyTable[5][1] = "JKL5";
        keyTable[5][2] = "5";
        keyTable[6][0] = "mno" + (char) 246 + "6";
        keyTable[6][1] = "MNO" + (char) 214 + "6";
        keyTable[6][2] = "6";
        keyTable[7][0] = "pqrs" + (char) 351 + "7";
        keyTable[7][1] = "PQRS" + (char) 350 + "7";
        keyTable[7][2] = "7";
        keyTable[8][0] = "tu" + (char) 252 + "v8";
        keyTable[8][1] = "TU" + (char) 220 + "V8";
        keyTable[8][2] = "8";
        keyTable[9][0] = "wxyz9";
        keyTable[9][1] = "WXYZ9";
        keyTable[9][2] = "9";
        keyTable[10][0] = "abc";//small case
        keyTable[10][1] = "ABC";//capital case
        keyTable[10][2] = "123";
    }

    /**
     * Static accessors let the anonymous TimerTasks read and write the private flags; the setters
     * return the value they assign.
     */
    public static boolean getCursorVisible(T9TextInput input) {
        return input.cursorVisible;
    }

    public static boolean setCursorVisible(T9TextInput input, boolean value) {
        return input.cursorVisible = value;
    }

    public static boolean setMultiTapActive(T9TextInput input, boolean value) {
        return input.multiTapActive = value;
    }

    /**
     * Same key while a cycle is pending: advance charIndex and replace the character before the
     * cursor. In mode 0 key 3 uses "def3", so presses give d, e, f, 3, then 4 % 4 = 0 wraps back
     * to d. A different key, or no pending cycle, leaves the previous character in place and
     * inserts the new key's first character after it.
     */
    private void pressKey(int keyCode) {
        if (multiTapActive && this.lastKey == keyCode) {
            this.charIndex++;
            this.charIndex = this.charIndex % keyTable[keyCode][this.mode].length();
            // Stopping first means the restart below gives a full second from this press.
            stopCommitTimer();
            // Decrements cursor and rebuilds textBefore without the pending character, so the
            // insertion below reuses the same position.
            this.removeCharBeforeCursor();
            this.cursor++;
            setText(this.textBefore + keyTable[keyCode][this.mode].charAt(charIndex) + this.textAfter, false);
            startCommitTimer();
        } else {
            charIndex = 0;
            lastKey = keyCode;
            charIndex = 0;
            multiTapActive = true;
            cursorVisible = false;
            stopBlink();
            // cursor is bumped before setText so the new split lands just after the inserted
            // character.
            this.cursor++;
            setText(this.textBefore + keyTable[keyCode][mode].charAt(charIndex) + this.textAfter, false);
            startCommitTimer();
        }
    }

    /**
     * Inserts s at the cursor, ends any pending multi-tap cycle and leaves the cursor after s.
     */
    public void appendText(String s) {
        stopCommitTimer();
        multiTapActive = false;
        startBlink();
        this.cursor += s.length();
        setText(this.textBefore + s + this.textAfter, false);
    }

    /**
     * Returns true when the key is consumed; unconsumed codes reach super.handleKey. For codes 300
     * and 400 the first press with a pending character only commits it; later presses move the
     * cursor one step, and at either end the code falls through to super.
     */
    public boolean handleKey(int key) {
        if (key == 300) {
            if (multiTapActive) {
                stopCommitTimer();
                multiTapActive = false;
                startBlink();
                return true;
            }
            if (this.cursor != 0) {
                moveCursor(--this.cursor);
                return true;
            }
        }
        if (key == 400) {
            if (multiTapActive) {
                stopCommitTimer();
                multiTapActive = false;
                startBlink();
                return true;
            }
            if (this.cursor < this.text.length()) {
                moveCursor(++this.cursor);
                return true;
            }
        }
        // With NUMERIC constraints code 900 is not consumed here and ends up in super.handleKey.
        if (key == 900) {
            if (this.constraints != TextField.NUMERIC) {
                mode++;
                mode %= 4;
                return true;
            }
        }
        // Each digit branch below works the same way: mode 3 opens textBox, mode 2 inserts the
        // bare digit from column 2 without starting a multi-tap cycle, and other modes go through
        // pressKey.
        if (key == '0') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[0][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(0);
                return true;
            }
        }
        if (key == '1') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[1][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(1);
                return true;
            }
        }
        if (key == '2') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[2][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(2);
                return true;
            }
        }
        if (key == '3') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[3][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(3);
                return true;
            }
        }
        if (key == '4') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[4][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(4);
                return true;
            }
        }
        if (key == '5') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[5][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(5);
                return true;
            }
        }
        if (key == '6') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[6][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(6);
                return true;
            }
        }
        if (key == '7') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[7][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(7);
                return true;
            }
        }
        if (key == '8') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[8][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(8);
                return true;
            }
        }
        if (key == '9') {
            if (this.mode == 3) {
                textBox.showWithText(this.text);
                return true;
            } else if (this.mode == 2) {
                this.cursor++;
                setText(this.textBefore + keyTable[9][2] + this.textAfter, false);
                return true;
            } else {
                pressKey(9);
                return true;
            }
        }
        // Codes 600 and -8 delete the character before the cursor; a non-zero cursorX means there
        // is text before it. The code is consumed even when nothing is deleted.
        if (key == 600 || key == -8) {
            if (this.cursorX != 0) {
                removeLastChar();
                stopCommitTimer();
                multiTapActive = false;
                startBlink();
            }
            return true;
        }
        // Hands this widget to the symbol picker as its target and shows that screen.
        if (key == 800) {
            if (this.constraints != TextField.NUMERIC) {
                MainCanvas.instance.symbolPicker.target = this;
                MainCanvas.instance.showScreen(MainCanvas.instance.symbolPicker);
                return true;
            }
        }
        return super.handleKey(key);
    }

    /**
     * Restarts blinking when the screen is shown while this widget is selected.
     */
    public void onEnter() {
        if (super.selected) {
            this.startBlink();
        }
    }

    /**
     * Restores the parent's labels and clears labelsSaved so the next select captures them again;
     * a pending character stays in the text as it is.
     */
    public void deselect() {
        super.deselect();
        this.parent.setLabels(this.savedLeftLabel, this.savedRightLabel);
        this.labelsSaved = false;
        this.stopBlink();
        this.multiTapActive = false;
        stopCommitTimer();
    }

    /**
     * With a title, the title takes the first row and the box sits one row lower; without one,
     * textY moves up a row. The clip is narrowed to the box's inner width while drawing text so
     * scrolled text does not spill out, then restored for the rest of the screen.
     */
    public void paintAt(Graphics graphics, int x, int y) {
        super.paintAt(graphics, x, y);
        int boxX = this.posX + x + 2;
        int textY = super.posY + y + 2 + rowHeight + 4;
        if (super.selected) {
            graphics.setColor(Widget.colorPressed);
        } else {
            graphics.setColor(Widget.colorText);
        }
        if (title != null && !title.equals("")) {
            graphics.drawString(title, this.posX + x + 8, super.posY + y + 2 + 2, Graphics.TOP | Graphics.LEFT);
        } else {
            textY -= rowHeight;
        }
        graphics.setColor(Widget.colorBackground);
        graphics.fillRect(boxX + 3, textY - 2, super.width - 7, rowHeight + 1);
        if (super.selected) {
            graphics.setColor(Widget.colorFocusTop);
        } else {
            graphics.setColor(Widget.colorBorder);
        }
        graphics.drawRect(boxX + 3, textY - 2, super.width - 7, rowHeight);
        if (super.selected) {
            graphics.setColor(this.highlightColor);
        } else {
            graphics.setColor(Widget.colorText);
        }
        //Bound drawings to rectangle
        int oldClipX = graphics.getClipX();
        int oldClipY = graphics.getClipY();
        int oldClipWidth = graphics.getClipWidth();
        int oldClipHeight = graphics.getClipHeight();
        // Only the horizontal bounds change; the vertical clip is kept from the caller.
        graphics.setClip(boxX + 4, oldClipY, super.width - 9, oldClipHeight);
        //Draw text
        updateScroll();
        if (this.constraints == TextField.PASSWORD) {
            // A pending password character is shown in clear as the last character before the
            // cursor, with the rest as '*': text "ab" with b pending draws "*b". The after half
            // starts one pixel past cursorX, leaving space for the cursor line.
            if (multiTapActive) {
                graphics.drawString(this.maskedBefore.substring(0, this.maskedBefore.length() - 1) + this.textBefore.charAt(this.textBefore.length() - 1), (boxX + 6) - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(this.maskedAfter, (boxX + 6) + this.cursorX + 1 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString(this.maskedBefore, (boxX + 6) - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(this.maskedAfter, (boxX + 6) + this.cursorX + 1 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.drawString(this.textBefore, (boxX + 6) - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(this.textAfter, (boxX + 6) + this.cursorX + 1 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
        }
        //Draw cursor
        if (this.cursorVisible) {
            int color = graphics.getColor();
            graphics.setColor(Widget.colorShade);
            graphics.drawLine((boxX + 6) + this.cursorX - this.scrollX, textY - 2, (boxX + 6) + this.cursorX - this.scrollX, textY + rowHeight - 2);
            graphics.setColor(color);
        }
        //Remove bounds set before
        graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        //Draw mode label
        if (super.selected) {
            // Drawn after the clip is restored, so the label may sit outside the box,
            // right-aligned with its border.
            drawModeLabel(graphics, boxX + 3 + super.width - 7, textY - 2, rowHeight - 2);
        }
    }

    /**
     * The label box is the text size plus 4 px padding, placed above the field and right-aligned.
     * If that would put it above y 0 it goes below the cursor row instead: top 5 with a 12 px font
     * gives height 16 and labelY -11, so it moves to top + cursorHeight + 2.
     */
    private void drawModeLabel(Graphics graphics, int right, int top, int cursorHeight) {
        int labelX = 0;
        int labelY = 0;
        String label;
        if (this.mode == 3) {
            label = "T9";
        } else {
            label = keyTable[10][this.mode];
        }
        int textWidth = Widget.defaultFont.stringWidth(label) + 4;
        int textHeight = Widget.defaultFont.getHeight() + 4;
        labelX = right - textWidth;
        labelY = top - textHeight;
        if (labelY < 0) {
            labelY = top + cursorHeight + 2;
        }
        graphics.setColor(Widget.colorBackground);
        graphics.fillRect(labelX, labelY, textWidth, textHeight);
        graphics.setColor(Widget.colorFocusTop);
        graphics.drawRect(labelX, labelY, textWidth, textHeight);
        graphics.setColor(Widget.colorPressed);
        graphics.drawString(label, labelX + 2, labelY + 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Text that fits is not scrolled. Otherwise the cursor is centred, clamped at 0, and pinned to
     * the end when less than half a view remains on its right. With visibleWidth 100,
     * textPixelWidth 300 and cursorX 280: 280 - 50 = 230, then 300 - 280 = 20 < 50 gives 200,
     * showing the last 100 px.
     */
    private void updateScroll() {
        scrollX = 0;
        if (textPixelWidth > visibleWidth) {
            scrollX = cursorX - visibleWidth / 2;
            if (scrollX < 0) {
                scrollX = 0;
                return;
            }
            if (textPixelWidth - cursorX < visibleWidth / 2) {
                scrollX = textPixelWidth - visibleWidth;
            }
        }
    }

    /**
     * Removes the character just before the cursor, not necessarily the end of the text; its
     * caller checks cursorX first so textBefore is not empty.
     */
    private void removeLastChar() {
        cursor--;
        setText(this.textBefore.substring(0, this.textBefore.length() - 1) + this.textAfter, false);
    }

    /**
     * Same removal, with a guard that does nothing at position 0.
     */
    private void removeCharBeforeCursor() {
        if (this.cursor == 0) {
            return;
        }
        cursor--;
        setText(this.textBefore.substring(0, this.textBefore.length() - 1) + this.textAfter, false);
    }

    /**
     * Rerunning setText on the unchanged text recomputes the split, masks and cursorX for the new
     * index.
     */
    private void moveCursor(int to) {
        this.cursor = to;
        this.setText(this.text, false);
    }

    public void select() {
        // The parent's labels are captured only on the first select after a deselect. Later
        // selects would otherwise save the labels this widget set itself. deselect restores them
        // and clears labelsSaved.
        super.select();
        if (!this.labelsSaved) {
            this.savedLeftLabel = this.parent.leftLabel;
            this.savedRightLabel = this.parent.rightLabel;
            this.labelsSaved = true;
        }
        // The left soft key keeps the captured label; the right one shows the LanguageManager
        // string for key "sil".
        parent.setLabels(this.savedLeftLabel, LanguageManager.getString("sil"));
        this.startBlink();
    }

    /**
     * A title needs a second row because paintAt draws it above the box.
     */
    public void setTitle(String title) {
        if (title == null || title.equals("")) {
            super.height = 1 * rowHeight + 8;
        } else {
            super.height = 2 * rowHeight + 8;
        }
        this.title = title;
        textBox.setTitle(title);
    }

    /**
     * NUMERIC forces mode 2 so digits are inserted directly; other constraints leave mode
     * unchanged. Constraints are pushed to textBox only when they differ.
     */
    public void setInputMode(int constraints, int maxLength) {
        this.constraints = constraints;
        if (this.constraints == TextField.NUMERIC) {
            mode = 2;
        }
        if (this.textBox.getConstraints() != constraints) {
            this.textBox.setConstraints(constraints);
        }
        this.maxLength = maxLength;
        this.textBox.setMaxSize(maxLength);
    }

    /**
     * One '*' per character; len 0 gives an empty string.
     */
    private static String maskText(int len) {
        String s = "";
        for (int i = 0; i < len; i++) {
            s += "*";
        }
        return s;
    }

    /**
     * Every edit passes through here, and paintAt and updateScroll rely only on the fields it
     * sets. Example: text "abc" with cursor 1 gives textBefore "a" and textAfter "bc"; empty text
     * resets cursor to 0, and cursorAtEnd moves it to text.length().
     */
    private void setText(String text, boolean cursorAtEnd) {
        this.text = text;
        this.maskedText = maskText(text.length());
        if (this.constraints == TextField.PASSWORD) {
            this.textPixelWidth = Widget.defaultFont.stringWidth(this.maskedText + '|');
        } else {
            this.textPixelWidth = Widget.defaultFont.stringWidth(text + '|');
        }
        if (text.length() == 0) {
            this.textBefore = "";
            this.textAfter = "";
            this.maskedBefore = "";
            this.maskedAfter = "";
            this.cursor = 0;
        } else {
            // A cursor past the end is reset to the start, unless cursorAtEnd places it after the
            // last character.
            if (this.cursor > text.length() && !cursorAtEnd) {
                this.cursor = 0;
                this.textBefore = "";
                this.textAfter = text;
                this.maskedBefore = "";
                this.maskedAfter = this.maskedText;
            } else {
                if (cursorAtEnd) {
                    this.cursor = text.length();
                }
                this.textBefore = text.substring(0, this.cursor);
                this.textAfter = text.substring(this.cursor);
                this.maskedBefore = maskText(this.textBefore.length());
                this.maskedAfter = maskText(this.textAfter.length());
            }
        }
        // Measured on the masked half in password mode because that is what paintAt draws.
        if (this.constraints == TextField.PASSWORD) {
            this.cursorX = Widget.defaultFont.stringWidth(this.maskedBefore);
        } else {
            this.cursorX = Widget.defaultFont.stringWidth(this.textBefore);
        }
    }

    /**
     * Replaces the whole text, ends any pending cycle and puts the cursor after the last
     * character.
     */
    public void setTextAtEnd(String text) {
        stopCommitTimer();
        multiTapActive = false;
        startBlink();
        setText(text, true);
    }

    /**
     * After 1000 ms on the timer thread, the task ends the cycle, restarts blinking and repaints;
     * a later press of the same key then inserts a new character instead of replacing one.
     */
    private void startCommitTimer() {
        stopCommitTimer();
        TimerTask commitTask = new TimerTask() {

            public void run() {
                setMultiTapActive(T9TextInput.this, false);
                T9TextInput.this.startBlink();
                MainCanvas.instance.currentScreen.repaintArea();
            }
        };
        commitTimer = new Timer();
        commitTimer.schedule(commitTask, 1000);
    }

    /**
     * Synchronized with stopBlink because both are called from timer threads and from key
     * handling. When not selected it only stops blinking. The first run has no delay, so the
     * cursor appears at once and then toggles every blinkInterval.
     */
    public synchronized void startBlink() {
        stopBlink();
        if (!super.selected) {
            return;
        }
        TimerTask blinkTask = new TimerTask() {

            public void run() {
                setCursorVisible(T9TextInput.this, !getCursorVisible(T9TextInput.this));
                // The task stops itself once the current screen is neither the parent nor the
                // parent's parent; otherwise it repaints.
                if (!parent.equals(MainCanvas.instance.currentScreen)) {
                    if (parent.parent == null || !MainCanvas.instance.currentScreen.equals(parent.parent)) {
                        stopBlink();
                        return;
                    }
                }
                MainCanvas.instance.currentScreen.repaintArea();
            }
        };
        blinkTimer = new Timer();
        blinkTimer.scheduleAtFixedRate(blinkTask, 0, blinkInterval);
    }

    /**
     * Callable when no timer is set; nulling the field lets the next start create a fresh Timer.
     */
    private void stopCommitTimer() {
        if (commitTimer != null) {
            commitTimer.cancel();
        }
        commitTimer = null;
    }

    /**
     * Also hides the cursor, so stopping never leaves it drawn.
     */
    public synchronized void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        blinkTimer = null;
        cursorVisible = false;
    }

    /**
     * Stops the blink timer and its repaints when the widget is unloaded.
     */
    public void unload() {
        stopBlink();
    }
}
