/*
 * Base class for screens run by a NavigationController. It supplies do-nothing or fixed defaults
 * for keys, soft keys, painting and lifecycle hooks, which subclasses override. show and hide flip
 * active, run init or reset, and make the host pick its mode again. advance feeds elapsed time to
 * a widget for animation. The properties constructor and writeState store string key/value pairs.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ScreenBase implements Storable {
    private Hashtable properties;
    public NavigationController host;
    public MainCanvas surface;
    public Toolkit toolkit;
    private long lastTime;
    public boolean active;

    public boolean isSelectable() {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean isOpaque() {
        return false;
    }

    public boolean isFullscreen() {
        return false;
    }

    public boolean isTransient() {
        return false;
    }

    public int handleKey(KeyEvent event) {
        return 0;
    }

    public int handleKeyRelease(KeyEvent event) {
        return 0;
    }

    public boolean tick(boolean active) {
        return false;
    }

    public boolean readState(DataInput in) {
        return true;
    }

    public int getKeyAction(KeyEvent event) {
        return 3;
    }

    public SoftCommand getRightSoftKey() {
        return null;
    }

    public SoftCommand getLeftSoftKey() {
        return null;
    }

    public int getItemCount() {
        return 25;
    }

    /**
     * By default a screen is enabled exactly when it is fullscreen.
     */
    public boolean isEnabled() {
        return isFullscreen();
    }

    public ScreenBase() {
    }

    public ScreenBase(NavigationController host, MainCanvas surface,
                      Toolkit toolkit) {
        this.host = host;
        this.surface = surface;
        this.toolkit = toolkit;
    }

    public void init() {
    }

    public void onStart() {
    }

    public void paint(CanvasPainter g) {
    }

    /**
     * Screens built this way have no host, so show and hide only set active and run init or reset.
     */
    public ScreenBase(Hashtable props) {
        properties = props;
    }

    public void writeState(DataOutput out) throws IOException {
        // The count goes out as a single byte, so only its low 8 bits are written. Then each key
        // and value are written as UTF strings. The table stays locked so it cannot change
        // mid-write.
        synchronized (properties) {
            out.writeByte(properties.size());
            for (Enumeration k = properties.keys(); k.hasMoreElements();) {
                String key = (String)k.nextElement();
                out.writeUTF(key);
                out.writeUTF((String)properties.get(key));
            }
        }
    }

    public final void show() {
        // active and init are set before the host selects this screen as primary, so the screen is
        // ready when the host switches.
        active = true;
        init();
        if (host != null) {
            host.primaryMode = this;
            host.updateActiveMode();
        }
    }

    public final void hide() {
        active = false;
        // reset runs before the host updates, so the next mode sees this screen already cleared.
        reset();
        if (host != null) {
            host.updateActiveMode();
        }
    }

    public void reset() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Passes the milliseconds since the last call to the widget (0 on the first) and returns true
     * when it reports a dirty region. A null widget still restarts the clock.
     */
    public final boolean advance(Widget widget) {
        long now = System.currentTimeMillis();
        if (widget != null) {
            // lastTime is 0 only before the first call, which is why the first tick gets 0 elapsed
            // milliseconds.
            widget.tick(lastTime == 0 ? 0 : (int)(now - lastTime));
            lastTime = now;
            if (widget.takeDirtyRegion() != null) {
                return true;
            }
        } else {
            lastTime = now;
        }
        return false;
    }
}
