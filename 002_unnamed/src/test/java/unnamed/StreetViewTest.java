package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Emulator;

/**
 * Street view from the map-point dialog at the map centre: the panorama there, turned left and
 * right, the neighbour ahead, the full-screen lock, and back to the map. The tests run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StreetViewTest {

    /**
     * Only a_openFromMapPoint sets this, so each later test depends on that test having run first
     * in the same class.
     */
    static StreetViewScreen sv;

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("StreetViewTest");
    }
    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    /** Waits until the renderer has drawn the panorama at its heading, and the server was told of it. */
    static void waitForFrame(final String id) throws Exception {
        Emulator.waitFor("a frame of " + id, new Emulator.Condition() {
            public boolean holds() throws Exception {
                TileRenderer r = sv.renderer;
                // A frame counts as finished only when the screen and the renderer agree on the
                // heading, nothing is waiting to be redrawn, and the server has a posted item
                // naming the id followed by " @".
                return sv.overlay != null && id.equals(r.activeId) && sv.heading == r.heading && !sv.dirty
                        && MapsSupport.server.postedItems().toString().contains(id + " @");
            }
        }, 20000);
    }

    @Test
    public void a_openFromMapPoint() throws Exception {
        Emulator.press(MapsSupport.FIRE);
        final ListPanel dialog = (ListPanel) MapsSupport.screens().activeMode;
        Emulator.waitFor("the dialog offers street view", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The four fields are read while holding the dialog's own lock, so they are taken
                // from a single moment and not from the middle of an update.
                synchronized (MapsSupport.field(dialog, "lock")) {
                    return MapsSupport.field(dialog, "confirmed").equals(Boolean.TRUE)
                            && MapsSupport.field(dialog, "closing").equals(Boolean.FALSE)
                            && MapsSupport.field(dialog, "busy").equals(Boolean.FALSE)
                            && dialog.container.getFocused() != null;
                }
            }
        }, 20000);
        // This makes at most six DOWN presses to reach the confirm row. If that row is never
        // focused, FIRE acts on whatever row has the focus, and the cast below then throws.
        for (int i = 0; i < 6 && !ListPanel.TAG_CONFIRM.equals(((RouteTracker) dialog.container.getFocused()).getLabel()); i++) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        sv = (StreetViewScreen) MapsSupport.screens().activeMode;
        // The first frame must show this panorama. turn waits for the same id, because turning in
        // place must not change the panorama.
        waitForFrame("P65536-65536");
        Emulator.waitFor("the soft key that locks the view", () -> MapsSupport.rightSoftKeyInk() > 20, 5000);
    }

    @Test
    public void b_rotateLeftAndRight() throws Exception {
        // The headings are compared as 16-bit values. For example, going from 100 to 50 gives -50,
        // and -50 & 0xFFFF is 65486, which is above 49152, so the view turned left. Going from 100
        // to 150 gives 50, which is below 16384, so the view turned right.
        assertTrue("turned left", ((turn(MapsSupport.LEFT)) & 0xFFFF) > 49152);
        assertTrue("turned right", ((turn(MapsSupport.RIGHT)) & 0xFFFF) < 16384);
    }

    @Test
    public void c_moveToNeighbour() throws Exception {
        // The name is read before UP is pressed, so that waitForFrame knows which panorama id the
        // move should reach.
        String ahead = sv.renderer.nameFor(true);
        Emulator.press(MapsSupport.UP);
        waitForFrame(ahead);
    }

    @Test
    public void d_lockAndUnlock() throws Exception {
        // Before the lock, the right soft key offers Lock. After the key is pressed, the left soft
        // key offers Unlock.
        assertEquals(Actions.LOCK, sv.getRightSoftKey());
        Emulator.press(MapsSupport.RIGHT_SOFT);
        assertEquals(Actions.UNLOCK, sv.getLeftSoftKey());
        Emulator.waitFor("the locked view filling the screen", new Emulator.Condition() {
            public boolean holds() {
                return sv.fullScreen && sv.overlay.getWidth() == sv.renderer.fullWidth;
            }
        }, 20000);
        // The view is unlocked from the left soft key. Afterwards the renderer must be out of
        // altMode, and the overlay must shrink back to the window width.
        Emulator.press(MapsSupport.LEFT_SOFT);
        assertFalse(sv.renderer.altMode);
        Emulator.waitFor("the view back in its window", new Emulator.Condition() {
            public boolean holds() {
                return !sv.fullScreen && sv.overlay.getWidth() == sv.renderer.viewWidth;
            }
        }, 20000);
        assertEquals(sv, MapsSupport.screens().activeMode);
    }

    @Test
    public void e_leave() throws Exception {
        Emulator.press(MapsSupport.LEFT_SOFT);
        assertNull(MapsSupport.screens().activeMode);
        assertFalse(StreetViewScreen.isActive());
        assertEquals("[]", MapsSupport.server.crashReports().toString());
    }

    /** Holds a key down until the view has started to turn, as a user turning it does; the turn drawn. */
    static int turn(int key) throws Exception {
        int still = sv.renderer.heading;
        // Each heading sample is taken 200 ms after the last one. Any change sets same back to -1,
        // and the loop's ++ then makes it 0, so the loop only ends after five unchanged samples in
        // a row, which is one full second.
        for (int same = 0; same < 5; same++) {  // until the view stands still for a second
            Thread.sleep(200);
            if (still != sv.renderer.heading) {
                still = sv.renderer.heading;
                same = -1;
            }
        }
        final int before = still;
        final int[] first = new int[1];
        // The key goes straight to the display and is held down. A single press might not start a
        // turn before the key is released.
        Emulator.display().keyPressed(key);
        Emulator.waitFor("the view turning", new Emulator.Condition() {
            public boolean holds() {
                first[0] = sv.renderer.heading;
                return first[0] != before;
            }
        }, 5000);
        Emulator.display().keyReleased(key);
        Emulator.settle();
        waitForFrame("P65536-65536");
        // Only the first change seen while the key is held is returned. The rest of the turn is
        // not counted, so the sign checks above hold however far the view went on turning.
        return first[0] - before;
    }
}
