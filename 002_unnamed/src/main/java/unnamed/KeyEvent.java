package unnamed;

/**
 * One key press, release or repeat as the canvas reports it: the raw MIDP key code, the code the
 * platform maps it to, the kind the canvas derives (1-4 up/down/left/right, 5/6 left/right soft
 * key, 7 select, 8 back/clear, 0 other) and whether it is a repeat.
 */
public final class KeyEvent {
    public final int keyCode;
    public final int charCode;
    public final int code;
    public final boolean repeated;

    public KeyEvent(int keyCode, int charCode, int code, boolean repeated) {
        this.keyCode = keyCode;
        this.charCode = charCode;
        this.code = code;
        this.repeated = repeated;
    }

    public final char getChar() {
        return (char) charCode;
    }

    /**
     * The keypad digit of the raw key (KEY_NUM0..KEY_NUM9 are '0'..'9'), or -1 for other keys.
     */
    public final int getDigit() {
        if (keyCode >= '0' && keyCode <= '9') {
            return keyCode - '0';
        }
        return -1;
    }
}
