/*
 * This class plays several roles, and the constructor used decides which one an instance plays. It
 * can be a font-backed TextRenderer that styles and measures text, or a wrapper that forwards
 * drawing and clipping to a MIDP Graphics. It can also be a message queue that runs controller
 * callbacks through the UI, or a Storable that reads place entries and writes a location state.
 * Text is drawn by passing the painter that owns the Graphics to a renderer, which sets its own
 * font, and its base colour when ready is true, before drawing. Each method needs the fields set
 * by its role's constructor, for example graphics for drawing and queue for enqueue.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CanvasPainter implements Drawable, Storable, Runnable, TextRenderer, RequestListener {

    // Queued message that asks the controller for a timer tick.
    private static final Object[] timerMessage = { "timer" };

    private Font font;
    private MainController controller;

    /**
     * This is the target of the drawing calls, and only the Graphics constructor sets it here.
     * Font-only renderers therefore draw into the graphics of the painter passed to drawString.
     */
    public Graphics graphics;

    /**
     * This colour is applied before drawing text only while ready is true. writeState also passes
     * it to TextItem.encodeState.
     */
    private int baseColor;
    private TextRenderer textRenderer;

    private PlaceEntry[] entries;

    public IconGlyphs decorator;
    public ReadyListener readyListener;
    private GeoPoint point;

    /**
     * Every field stays at its default, so ready is false and no font, graphics or queue is set.
     */
    public CanvasPainter(boolean flag) {
    }

    public CanvasPainter() {
        this(false);
    }

    public CanvasPainter(Font font) {
        ready = true;
        this.font = font;
    }

    public CanvasPainter(Font font, int baseColor) {
        ready = true;
        this.font = font;
        this.baseColor = baseColor;
    }

    public CanvasPainter(Graphics graphics) {
        this.graphics = graphics;
        // The inner renderer measures and draws with the font that graphics has at construction
        // time. Its ready flag is true and its baseColor is 0.
        textRenderer = Path.wrap(new CanvasPainter(graphics.getFont()));
    }

    public int getBaseline() {
        return font.getBaselinePosition();
    }

    public int getFontHeight() {
        return font.getHeight();
    }

    public int getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(int clr) {
        baseColor = clr;
    }

    public int stringWidth(String str) {
        return font.stringWidth(str);
    }

    public int charWidth(char ch) {
        return font.charWidth(ch);
    }

    public int substringWidth(String str, int offset, int len) {
        return font.substringWidth(str, offset, len);
    }

    /**
     * Text is drawn with this renderer's font into g's Graphics, anchored top-left, so y is the
     * top of the text box, not the baseline.
     */
    public void drawString(CanvasPainter g, String str, int x, int y) {
        Graphics gg = graphicsOf(g);
        applyStyle(gg);
        gg.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void applyStyle(Graphics gg) {
        // When ready is false, the Graphics keeps whatever colour the caller set last. Renderers
        // built with fixedColor false rely on this to follow the surrounding colour.
        if (ready) {
            gg.setColor(baseColor);
        }
        gg.setFont(font);
    }

    private static Graphics graphicsOf(CanvasPainter g) {
        return g.graphics;
    }

    public void drawSubstring(CanvasPainter g, String str, int offset, int len, int x, int y) {
        Graphics gg = graphicsOf(g);
        applyStyle(gg);
        gg.drawSubstring(str, offset, len, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Builds a renderer for a system font of the given size (1 small, 2 medium, 3 large) and style,
     * optionally with a fixed colour, wrapped by the decorator when one is set.
     */
    public TextRenderer createTextRenderer(int size, boolean bold, boolean underlined, int color, boolean fixedColor) {
        // These are the MIDP style bits, where 1 is STYLE_BOLD and 4 is STYLE_UNDERLINED. For
        // example, bold and underlined gives 5.
        int style;
        if (!bold) {
            style = 0;
        } else {
            style = 1;
        }
        if (underlined) {
            style |= 4;
        }
        // Sizes 1, 2 and 3 become Font.SIZE_SMALL (8), SIZE_MEDIUM (0) and SIZE_LARGE (16). Any
        // other value is passed to Font.getFont unchanged.
        if (size == 1) {
            size = 8;
        } else if (size == 2) {
            size = 0;
        } else if (size == 3) {
            size = 16;
        }
        Font systemFont = Font.getFont(Font.FACE_SYSTEM, style, size);
        TextRenderer renderer;
        // Without a fixed colour the renderer's ready flag is false, so applyStyle leaves the
        // current colour alone and the color argument is ignored.
        if (!fixedColor) {
            renderer = new CanvasPainter(systemFont, false);
        } else {
            renderer = new CanvasPainter(systemFont, color);
        }
        if (decorator != null) {
            renderer = new DecoratedRenderer(renderer, decorator);
        }
        return Path.wrap(renderer);
    }

    /** The font factory's createTextRenderer under the name the What's New page calls. */
    public final TextRenderer getFont(int size, boolean bold, boolean underlined, int color, boolean fixedColor) {
        return createTextRenderer(size, bold, underlined, color, fixedColor);
    }

    public TextRenderer getTextRenderer() {
        return textRenderer;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Draws the outline of a triangle.
     */
    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x1, y1, x3, y3);
        graphics.drawLine(x3, y3, x2, y2);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * The clip becomes the overlap of the current clip and the given rectangle, with negative
     * spans clamped to zero. For example, a clip of (0,0,100,50) and a rectangle (80,40,40,40)
     * give clipRect(80,40,20,10), and disjoint rectangles give an empty clip.
     */
    public void intersectClip(int x, int y, int width, int height) {
        int curX = getClipX();
        int curY = getClipY();
        int curRight = curX + getClipWidth();
        int curBottom = curY + getClipHeight();
        int left = Math.max(curX, x);
        int top = Math.max(curY, y);
        int right = Math.min(curRight, x + width);
        int bottom = Math.min(curBottom, y + height);
        graphics.clipRect(left, top, Math.max(right - left, 0), Math.max(bottom - top, 0));
    }

    public int getColor() {
        return graphics.getColor();
    }

    public void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    /**
     * The colour is set and the result is always false.
     */
    public boolean applyColor(int rgb) {
        setColor(rgb);
        return false;
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public int getClipX() {
        return graphics.getClipX();
    }

    public int getClipY() {
        return graphics.getClipY();
    }

    public int getClipWidth() {
        return graphics.getClipWidth();
    }

    public int getClipHeight() {
        return graphics.getClipHeight();
    }

    public void drawImage(Bitmap img, int x, int y) {
        Image canvasImage = img.image;
        // A Bitmap whose image is null is skipped without drawing anything.
        if (canvasImage != null) {
            graphics.drawImage(canvasImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void translate(int dx, int dy) {
        graphics.translate(dx, dy);
    }

    private String label;
    public Widget target;
    private MainCanvas ui;
    /**
     * This flag is shared by two roles. For renderers it decides whether applyStyle sets
     * baseColor, and readState sets it to true once state has been read.
     */
    public boolean ready;
    /**
     * Each pending message is an Object[] whose first element is its kind string, and every access
     * is synchronized on this Vector.
     */
    private Vector queue;
    private int start;
    private int end;
    /**
     * Only this constructor creates queue and sets controller and ui, so enqueue, scheduleTimer
     * and run need an instance built here.
     */
    public CanvasPainter(MainController controller, MainCanvas ui) {
        queue = new Vector();
        this.controller = controller;
        this.ui = ui;
    }
    /**
     * This stores the values that writeState serialises, and start and end go to
     * TextItem.encodeState unchanged.
     */
    public CanvasPainter(GeoPoint point, int baseColor, int start, int end) {
        this.point = point;
        this.baseColor = baseColor;
        this.start = start;
        this.end = end;
    }
    public CanvasPainter(Widget target) {
        this.target = target;
    }
    public CanvasPainter(Widget target, String label, TextRenderer renderer) {
        this(target);
        this.label = label;
        textRenderer = renderer;
    }
    /**
     * The first assignment is overwritten, so ready ends up equal to useBaseColor.
     */
    public CanvasPainter(Font font, boolean useBaseColor) {
        ready = true;
        this.font = font;
        ready = useBaseColor;
    }
    public boolean isFocusable() {
        return true;
    }
    public boolean isSelectable() {
        return true;
    }
    public int getLabelWidth() {
        return textRenderer.stringWidth(label);
    }
    /**
     * Passing this as the target makes textRenderer draw into this painter's own graphics.
     */
    public void drawText(String text, int offset, int len, int x, int y) {
        textRenderer.drawSubstring(this, text, offset, len, x, y);
    }
    public boolean drawCell(Bitmap sprite, int x, int y, int w, int h, int dstX, int dstY, int dstW, int dstH) {
        return ImageOps.drawScaledRegion(sprite, this, x, y, w, h, dstX, dstY, dstW, dstH);
    }
    public void postPair(Object kind, Object arg) {
        enqueue(new Object[] { kind, arg });
    }
    /**
     * The queue is drained until it is empty. Each message is taken under the lock but dispatched
     * outside it, so enqueue is not blocked while a controller callback runs.
     */
    public void run() {
        while (true) {
            Object[] message;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    break;
                }
                message = (Object[]) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                // Kinds are compared by reference, so they must be the same string literals that
                // postPair callers and timerMessage put on the queue. Unknown kinds are dropped.
                String kind = (String) message[0];
                if (kind == "timer") {
                    controller.onTimer();
                } else if (kind == "datarequest") {
                    controller.onDataRequest((Storable) message[1]);
                } else if (kind == "photomapcellid") {
                    controller.onPhotoCellId();
                } else if (kind == "loginrequest") {
                    controller.onLoginRequest();
                } else if (kind == "gpsfix") {
                    controller.onGpsFix();
                } else if (kind == "gpserror") {
                    controller.onGpsError(((Integer) message[1]).intValue());
                } else if (kind == "etaRequest") {
                    controller.deliverResult((ResultItem) message[1], true);
                }
            } catch (Throwable t) {
                // A failure in one callback is logged, and the loop continues with the next
                // message.
                EventLogger.logException("UI", t);
            }
        }
    }
    /**
     * This replaces other's textRenderer with this one for good. It then draws this label into
     * other's graphics, with the baseline argument used as drawString's top-left y.
     */
    public void shareLabelAt(CanvasPainter other, int x, int baseline) {
        other.textRenderer = textRenderer;
        other.drawLabel(label, x, baseline);
    }
    public void drawLabel(String text, int x, int baseline) {
        textRenderer.drawString(this, text, x, baseline);
    }
    /**
     * ui.runLater is called only when the queue was empty, because a run already scheduled keeps
     * draining until it finds the queue empty.
     */
    public void enqueue(Object[] event) {
        boolean wake;
        synchronized (queue) {
            wake = queue.isEmpty();
            queue.addElement(event);
        }
        if (wake) {
            ui.runLater(this);
        }
    }
    /**
     * Posting is skipped while a timer message is already pending, so repeated calls before the
     * tick runs do not pile up timer messages.
     */
    public void scheduleTimer() {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                if (((Object[]) queue.elementAt(i))[0] == "timer") {
                    return;
                }
            }
        }
        enqueue(timerMessage);
    }
    /**
     * Field 1 holds the state code, and only state 0 carries entries, in repeated field 2. Each
     * item there holds the id as int 1 of its sub-message 1, and the title and note as strings 0
     * and 1 of field 2. Other states leave entries as they were.
     */
    public boolean readState(DataInput in) throws IOException {
        MessageBuffer msg = MessageBuffer.read(Protocol.STATE_IN, in);
        state = msg.getInt(1);
        switch (state) {
            case 0: {
                int count = msg.getCount(2);
                entries = new PlaceEntry[count];
                for (int i = 0; i < count; i++) {
                    MessageBuffer item = msg.getMessage(2, i);
                    MessageBuffer idPart = item.getMessage(1);
                    int id = idPart.getInt(1);
                    String title = item.getString(2, 0);
                    String note = item.getString(2, 1);
                    entries[i] = new PlaceEntry(id, new String[] { title, note });
                }
                break;
            }
            default:
                break;
        }
        // The view is marked ready and the listener notified whatever the state, and the method
        // always returns true.
        ready = true;
        if (readyListener != null) {
            readyListener.onViewReady();
        }
        return true;
    }
    private int state;

    /**
     * A length prefix is written, followed by the message bytes. out must also be an OutputStream,
     * such as a DataOutputStream, or the cast throws ClassCastException.
     */
    public void writeState(DataOutput out) throws IOException {
        MessageBuffer msg = new MessageBuffer(Protocol.STATE_OUT);
        MessageBuffer location = TextItem.encodePoint(point);
        msg.setMessage(1, location);
        MessageBuffer history = TextItem.encodeState(point, baseColor, start, end);
        msg.setMessage(3, history);
        msg.setFlag(4, false);
        out.writeInt(msg.size());
        msg.writeTo((OutputStream) out);
    }
    public PlaceEntry getEntry(int index) {
        // Returns null for a negative or too large index, and also before readState has filled
        // entries.
        if (index < 0 || entries == null || index >= entries.length) {
            return null;
        }
        return entries[index];
    }
    public int getEntryCount() {
        if (entries != null) {
            return entries.length;
        }
        return 0;
    }
    /**
     * The count is fixed at 50, however many entries were read.
     */
    public int getItemCount() {
        return 50;
    }
    /**
     * Only items whose isFocusable returns true are queued for controller.onDataRequest, and other
     * items are dropped.
     */
    public void onRequestDone(Storable item) {
        if (item.isFocusable()) {
            postPair("datarequest", item);
        }
    }
    public void setTextRenderer(TextRenderer r) {
        textRenderer = r;
    }
    /**
     * Returns {title, body, Boolean retry}. onRequestFailed depends on this order. Failure types 1 and 2
     * share texts, and unknown types use the default texts.
     */
    public static Object[] buildDialogArgs(int failureType, boolean allowRetry) {
        String title;
        String body;
        boolean retryEnabled = true;
        // For example, type 3 with allowRetry true gives texts 8 and 7 and retry false, while
        // allowRetry false gives texts 8 and 4 and retry true. Types 0, 1, 2, 4, 5 and unknown
        // types all give retry true.
        switch (failureType) {
            case 0: {
                title = Strings.lookupText(3);
                body = Strings.lookupText(2);
                break;
            }
            case 1:
            case 2: {
                title = Strings.lookupText(13);
                body = Strings.lookupText(12);
                break;
            }
            case 3: {
                title = Strings.lookupText(8);
                if (allowRetry) {
                    body = Strings.lookupText(7);
                    retryEnabled = false;
                    break;
                }
                body = Strings.lookupText(4);
                retryEnabled = true;
                break;
            }
            case 4: {
                title = "${I18N_EMBED.BLACKBERRY_MDS_ERROR}";
                body = "";
                break;
            }
            case 5: {
                title = Strings.lookupText(11);
                body = Strings.lookupText(10);
                retryEnabled = true;
                break;
            }
            default: {
                title = Strings.lookupText(6);
                body = Strings.lookupText(5);
                break;
            }
        }
        return new Object[] { title, body, new Boolean(retryEnabled) };
    }
    public void onRequestFailed(int failureType, boolean allowRetry) {
        Object[] specs = buildDialogArgs(failureType, allowRetry);
        controller.showDialog((String) specs[0], (String) specs[1], ((Boolean) specs[2]).booleanValue());
    }
}
