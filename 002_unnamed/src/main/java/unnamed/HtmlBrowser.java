/*
 * Shows HTML pages in a scrolling holder and keeps a history of parsed pages. open and followed
 * links both arrive in onMessage. A page already in history is shown again; otherwise loadResource
 * searches every page's cache, and if nothing is found a placeholder page is parsed and a
 * FetchRequest is queued. Resource requests from pages take the same cache-then-fetch path. Cached
 * results go straight back through HtmlPage.deliverResource. history and historyIndex are shared
 * by navigation, the back keys and the trim helpers, and truncateHistory keeps at most one page
 * ahead of the current one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class HtmlBrowser extends ScreenBase implements MessageCallback,
        HistoryCollapsible {

    private final MainController linkHandler;
    private Holder pane;
    private Hashtable iconCache;
    /**
     * history holds HtmlPage objects; historyIndex is the page on show, or -1 before the next
     * navigation places a page at slot 0.
     */
    private Vector history = new Vector();
    private int historyIndex = -1;

    public final void init() {
    }

    public final SoftCommand getLeftSoftKey() {
        return Commands.BACK;
    }

    public final SoftCommand getRightSoftKey() {
        // SELECT is offered only while something other than a Menu has the focus.
        Widget w = pane.getFocused();
        if (w != null && !(w instanceof Menu)) {
            return Commands.SELECT;
        }
        return null;
    }

    public final boolean tick(boolean active) {
        return advance(pane);
    }

    public final void paint(CanvasPainter g) {
        pane.paintIfVisible(g, 0, 0);
    }


    public HtmlBrowser(NavigationController host, MainCanvas canvas,
                       Toolkit graphics, MainController linkHandler) {
        super(host, canvas, graphics);
        this.linkHandler = linkHandler;
        this.pane = Toolkit.createHolder(false, false);
        Registry.register(this);
    }

    public final void onStart() {
        // The pane takes the view width and list height, then the current page's screen is fitted
        // to the pane and the page gets that width as its viewport, with an unbounded height.
        pane.setBounds(pane.posX,
                pane.posY, Toolkit.getViewWidth(),
                Toolkit.getListHeight(false));
        Menu m = currentPage().screen;
        m.setWidth(pane.getWidth());
        m.setHeight(pane.getHeight());
        currentPage().setViewportWidth(m.getWidth(), Integer.MAX_VALUE);
    }

    public final int handleKey(KeyEvent event) {
        // Codes 8 and 5 step back one page, or hide the browser when already on the first page;
        // e.g. with 4 pages at index 2, back shows index 1 and trims history to 3 entries.
        if (event.code == 8 || event.code == 5) {
            if (historyIndex > 0) {
                HtmlPage page = (HtmlPage) history.elementAt(--historyIndex);
                pane.setMenu(page.screen);
                truncateHistory();
                return -2;
            }
            hide();
            return -2;
        } else if (event.code == 6) {
            HtmlPage page = currentPage();
            page.handleKey(new KeyEvent(10, 10,
                    7, false));
            return -2;
        } else {
            return pane.handleKey(event);
        }
    }

    private HtmlPage currentPage() {
        // Gives null when the index is at or past the end of history.
        return historyIndex < history.size() ?
                (HtmlPage) history.elementAt(historyIndex) : null;
    }

    public final void reset() {
        // The first page stays in history, where loadResource still searches it, while index -1
        // makes the next navigation land at slot 0.
        historyIndex = -1;
        if (history.size() > 1) {
            history.setSize(1);
        }
    }

    private void truncateHistory() {
        // Keeps one entry past the current one; e.g. index 1 with 5 entries leaves 3.
        if (history.size() > historyIndex + 2) {
            history.setSize(historyIndex + 2);
        }
    }

    public final void collapseHistory() {
        // Moves the current page into slot 0 and drops every other entry, leaving a history of one
        // page.
        if (historyIndex > 0) {
            history.setElementAt(history.elementAt(historyIndex), 0);
            historyIndex = 0;
        }
        if (history.size() > historyIndex + 1) {
            history.setSize(historyIndex + 1);
        }
    }

    public final void open(String url) {
        // http: links are rewritten to gmm: so onMessage loads them in the browser rather than
        // passing them to linkHandler.
        if (url.startsWith("http:")) {
            url = "gmm:" + url.substring("http:".length());
        }
        historyIndex = -1;
        onMessage(null, 1, url, 1, null);
    }

    private Object loadResource(String url, int type) {
        String httpUrl;
        if (url.startsWith("gmm:")) {
            httpUrl = "http" + url.substring(3);
        } else {
            httpUrl = url;
        }
        // Each page in history is asked under both URL forms; a null callback makes
        // requestResource only check its cache and never start a fetch.
        for (int i = 0; i < history.size(); i++) {
            HtmlPage page = (HtmlPage) history.elementAt(i);
            Object r = page.requestResource(url, type, null);
            if (r == null) {
                r = page.requestResource(httpUrl, type, null);
            }
            if (r != null) {
                return r;
            }
        }
        // Kind 2 requests for client-icon files on the server are drawn from icon glyphs: the file
        // name before the dot is parsed as a hex character code, so "41.png" gives character 0x41,
        // and a name that is not hex yields null.
        if (type == 2) {
            String serverUrl = Toolkit.getInstance().getServerUrl();
            if (httpUrl.startsWith(serverUrl)) {
                String fileName = httpUrl.substring(serverUrl.length());
                if (fileName.startsWith("/file/clienticons/")) {
                    fileName = fileName.substring("/file/clienticons/".length());
                    int dot = fileName.indexOf('.');
                    Bitmap image = null;
                    if (dot != -1) {
                        try {
                            int charCode = Integer.parseInt(fileName.substring(0, dot), 16);
                            Character ch = new Character((char) charCode);
                            if (iconCache == null) {
                                iconCache = new Hashtable();
                            }
                            image = (Bitmap) iconCache.get(ch);
                            if (image == null) {
                                IconGlyphs cm = Toolkit.getCharMetrics();
                                if (cm.hasGlyph(ch.charValue())) {
                                    // A blank image the size of the glyph receives the glyph at
                                    // its origin. Only characters that have a glyph are cached, so
                                    // a missing one is checked again on each request.
                                    image = Strings.getInstance().getImages().blankImage(cm.getGlyphWidth(ch.charValue()), cm.getGlyphHeight(ch.charValue()));
                                    cm.drawGlyph(ch.charValue(), image.getGraphics(), 0, 0);
                                    iconCache.put(ch, image);
                                }
                            }
                        } catch (NumberFormatException e) {
                            image = null;
                        }
                    }
                    if (image != null) {
                        return image;
                    }
                }
            }
        }
        return null;
    }

    public final void onMessage(HtmlPage page, int type, String url,
                                int urlKind, byte[] response) {
        // Kind 1 is navigation: gmm: URLs open in this browser and any other scheme goes to
        // linkHandler.openExternal. All other kinds are resource requests for the given page.
        if (urlKind == 1) {
            if (url.startsWith("gmm:")) {
                Object resource = null;
                String pageUrl;
                // pageUrl identifies the page in history; the part after '#' names an item to
                // focus.
                int hash = url.indexOf('#');
                if (hash == -1) {
                    pageUrl = url;
                } else {
                    pageUrl = url.substring(0, hash);
                }
                // Type 2 skips both the history lookup and the cache, so the page is always built
                // from a placeholder and fetched again.
                if (type != 2) {
                    for (int i = 0; i < history.size(); i++) {
                        page = (HtmlPage) history.elementAt(i);
                        if (page.url.equals(pageUrl)) {
                            // A page found ahead of the current index is copied into the slot just
                            // after it, so history stays one straight path; e.g. index 0 with the
                            // page at 3 puts it at 1, sets the index to 1 and trims history to 3
                            // entries.
                            if (i > historyIndex) {
                                history.setElementAt(page, historyIndex + 1);
                                i = historyIndex + 1;
                            }
                            historyIndex = i;
                            truncateHistory();
                            pane.setMenu(page.screen);
                            if (hash == -1) {
                                // With no fragment, the screen is focused only when the page has
                                // items; a fragment focuses the named item instead.
                                if (page.getItemCount() > 0) {
                                    page.screen.focus(2);
                                }
                            } else {
                                page.focusNamed(url.substring(hash + 1));
                            }
                            return;
                        }
                    }
                    resource = loadResource(pageUrl, 1);
                }
                // When the page is not in history, a new page is built in a fresh menu and parsed
                // from cached bytes, or from a placeholder body holding a stock string when
                // nothing is cached.
                Menu screen = Toolkit.createMenu(pane);
                screen.focusable = true;
                HtmlPage newPage = new HtmlPage(screen.getWidth(), this, pageUrl, screen, false);
                newPage.focusable = true;
                try {
                    byte[] data;
                    if (resource instanceof byte[]) {
                        data = (byte[]) resource;
                    } else {
                        resource = null;
                        String text = "<html><body>" +
                                Strings.getString(450) +
                                "</body></html>";
                        data = text.getBytes("UTF-8");
                    }
                    newPage.parse(new ByteArrayInputStream(data), "UTF-8");
                } catch (IOException ex) {
                    // A parse failure is rethrown as a RuntimeException that carries only the
                    // exception's text.
                    throw new RuntimeException(ex.toString());
                }
                screen.add(newPage);
                pane.setMenu(screen);
                // The new page takes the slot after the current one, replacing and trimming any
                // forward pages, or is appended when there is none.
                historyIndex++;
                if (historyIndex < history.size()) {
                    history.setElementAt(newPage, historyIndex);
                    truncateHistory();
                } else {
                    history.addElement(newPage);
                }
                screen.focus(2);
                // A placeholder page queues a fetch of the full URL, fragment included; a page
                // parsed from cache jumps to its fragment at once.
                if (resource == null) {
                    Dispatcher.getInstance().submit(new FetchRequest(newPage, url, 1));
                } else if (hash != -1) {
                    newPage.focusNamed(url.substring(hash + 1));
                }
            } else {
                linkHandler.openExternal(url);
            }
        } else {
            // A cached resource goes straight back to the requesting page; otherwise a fetch is
            // queued on that page's behalf.
            Object r = loadResource(url, urlKind);
            if (r == null) {
                Dispatcher.getInstance().submit(new FetchRequest(page, url, urlKind));
            } else {
                page.deliverResource(url, r);
            }
        }
    }
}
