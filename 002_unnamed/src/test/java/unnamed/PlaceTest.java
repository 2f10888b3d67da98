package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MapsSupport.*;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Job: the details bubble of a found place, with its tabs (summary, details, ratings) and rows,
 * built from what the stand-in server sent for the place.
 */
public class PlaceTest {

    @BeforeClass
    public static void start() throws Exception {
        boot("PlaceTest");
        toMap();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void bubbleWithTabs() throws Exception {
        SearchHistory results = SearchTest.search("pizza");
        Emulator.pressAll('#', FIRE);                                  // the first place, its bubble
        TextItem place = results.getBubbleItem();
        assertEquals("Pizza Forno", place.getText());
        TabPane tabs = (TabPane) field(results, "selection");
        Vector<?> pages = tabs.getItems();
        assertEquals(3, pages.size());
        String main = rows(pages, 0);
        assertTrue(main, main.indexOf("|Call " + place.getPhone() + "*|Directions to here|Directions from here|") >= 0);
        assertTrue(main, main.indexOf("|Search nearby|") > 0);
        assertEquals("|" + place.getExtra() + "|", rows(pages, 1));                    // its web page
        assertTrue(rows(pages, 2), rows(pages, 2).endsWith("reviews.html?cid=" + place.getPoint().x + ","
                + place.getPoint().y + ",0|"));
        Emulator.press(-4);                                             // right: the details tab
        assertEquals(1, tabs.index);
        assertEquals("[]", server.crashReports().toString());
    }

    /** The rows of a tab: labels, link addresses, the focused one marked with '*'. */
    static String rows(Vector<?> tabs, int tab) throws Exception {
        Menu m = (Menu) ((CanvasPainter) tabs.elementAt(tab)).target;
        StringBuilder b = new StringBuilder("|");
        for (int i = 0; i < m.getChildCount(); i++) {
            Widget w = m.itemAt(i);
            if (w instanceof LabelWidget || w instanceof TruncatedLabelItem) {
                b.append(w instanceof LabelWidget ? ((LabelWidget) w).getLabel() : ((TruncatedLabelItem) w).url);
                b.append(m.getFocused() == w ? "*|" : "|");
            }
        }
        return b.toString();
    }
}
