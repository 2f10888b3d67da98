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
 * The page browser: the legal notices opened from help come from the server; an internal link
 * opens the privacy page, back returns to the notices, and a web link leaves the program.
 */
public class BrowserTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("BrowserTest");
        toMap();
    }

    @AfterClass
    public static void stopServer() {
        MapsSupport.stop();
    }

    static HtmlPage page() throws Exception {
        HtmlBrowser browser = (HtmlBrowser) screens().activeMode;
        return (HtmlPage) ((Vector) field(browser, "history")).elementAt(((Integer) field(browser, "historyIndex")).intValue());
    }

    /** Waits until the page on show holds the server's bytes of it. */
    static HtmlPage loaded(final String url) throws Exception {
        Emulator.waitFor(url, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return page().url.equals(url) && page().requestResource(url, 1, null) != null;
            }
        }, 20000);
        return page();
    }

    /** Moves the focus down the page to the link of that address and follows it. */
    static void follow(String href) throws Exception {
        for (int i = 0; i < 40; i++) {
            Widget w = page().getFocused();
            if (w instanceof AnchorWidget && href.equals(((AnchorWidget) w).node.attribute("href"))) {
                Emulator.press(FIRE);
                return;
            }
            Emulator.press(DOWN);
        }
        throw new AssertionError("no link " + href);
    }

    @Test
    public void pagesLinksAndBack() throws Exception {
        choose(ActionType.cmdHelp);
        HelpTest.follow("Legal notices");
        final HtmlPage legal = loaded("gmm://m.google.com/legalnotices");
        // Its style sheet and its picture come from the server too.
        Emulator.waitFor("the style sheet and the picture", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return legal.requestResource("gmm://m.google.com/gmm/maps.css#0", 3, null) instanceof String
                        && legal.requestResource("gmm://m.google.com/gmm/streetview.png", 2, null) instanceof Bitmap;
            }
        }, 20000);

        follow("/gmm/privacy.html");
        loaded("gmm://m.google.com/gmm/privacy.html");
        Emulator.press(LEFT_SOFT);
        assertEquals(legal, page());
        assertTrue(screens().activeMode instanceof HtmlBrowser);

        // A web link leaves through the platform once the event log (with event 32) is sent.
        follow("http://www.example.org/maps/notices");
        Emulator.waitFor("the upload before leaving", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return server.events().toString().contains("32 ");
            }
        }, 20000);
        assertEquals(legal, page());
    }
}
