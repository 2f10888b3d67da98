/*
 * Parses an HTML document into a DomNode tree with a relaxed kXML pull parser, makes sure an html
 * root and a body exist, and builds the body into laid-out widget items. Stylesheet links in head,
 * and resources the items ask for, are requested through listener.onMessage. Results come back
 * through deliverResource, which caches them in values, restyles the page for stylesheets and
 * hands bitmaps to waiting widgets. handleKey follows links chosen by access key or by focus, and
 * "#" hrefs jump within the page. parse fills body, which paintAt checks before drawing anything.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class HtmlPage extends HtmlBox {
    /**
     * Parser property name/value pairs, loaded once and shared by all pages; parse applies them
     * two at a time.
     */
    private static String[] parserProps;
    /**
     * Loaded resources, keyed by resolved URL, so any later request for the same URL is answered
     * without a fetch.
     */
    private Hashtable values;
    /**
     * Resolved URL to a Vector of callbacks that are waiting for that resource.
     */
    private Hashtable pendingRequests;
    private int viewportWidth;
    /**
     * A desktop page may widen its viewport in paintAt, and it does not match handheld media.
     */
    private boolean desktop;
    public StyleEngine styleEngine;
    public MessageCallback listener;
    public String url;
    public String baseUrl;
    public Hashtable namedItems;
    public Hashtable accessKeys;
    public DomNode domRoot;
    public boolean needsLayout;
    public Menu screen;
    public static int pageCount;

    public final String resolveUrl(String href) {
        return TextItem.resolve(baseUrl, href);
    }

    public final boolean matchesMedia(String type) {
        // A null or blank media value matches. Otherwise substring tests apply, so "print, screen"
        // matches. Because && binds first, only the handheld test depends on desktop.
        if (type == null || type.trim().length() == 0) {
            return true;
        }
        type = type.toLowerCase();
        return type.indexOf("all") != -1 ||
                type.indexOf("screen") != -1 ||
                type.indexOf("handheld") != -1 && !desktop;
    }

    public final void focusNamed(String name) {
        // Unknown names are ignored; a known item is focused on the screen when there is one, then
        // activated.
        Widget item = (Widget) namedItems.get(name);
        if (item != null) {
            if (screen != null) {
                screen.focus(item);
            }
            item.tryActivate();
        }
    }

    public final void setViewportWidth(int width, int height) {
        // An unbounded width falls back to a 960-pixel viewport.
        if (width == Integer.MAX_VALUE) {
            width = 960;
        }
        viewportWidth = width;
        setWidth(viewportWidth);
        relayout();
    }

    public HtmlPage(int viewportWidth, MessageCallback listener, String pageUrl,
                    Menu screen, boolean desktop) {
        super(null, false);
        styleEngine = new StyleEngine(true, false,
                false, false);
        values = new Hashtable();
        pendingRequests = new Hashtable();
        namedItems = new Hashtable();
        accessKeys = new Hashtable();
        needsLayout = true;
        setWidth(viewportWidth);
        setHeight(viewportWidth);
        this.viewportWidth = viewportWidth;
        this.listener = listener;
        this.screen = screen;
        this.desktop = desktop;
        if (pageUrl != null) {
            baseUrl = pageUrl;
            url = pageUrl;
        }
        // Loaded on the first page built and kept for later pages.
        if (parserProps == null) {
            parserProps = Toolkit.getParserProps();
        }
    }

    public final void paintAt(CanvasPainter g, int left, int top) {
        if (body != null && body.text != null) {
            // A page that is not laid out is first measured at 960. A desktop page wider than its
            // viewport then moves to 760 or 960: a measured 800 with a viewport of 240 gives 960,
            // and a measured 500 gives 760.
            if (!laidOut) {
                int pageWidth = measure(960);
                if (pageWidth > viewportWidth && desktop) {
                    viewportWidth = pageWidth > 760 ? 960 : 760;
                }
                layout(viewportWidth, null, false);
                invalidate();
            }
            super.paintAt(g, left, top);
        }
    }

    private void rebuildLayout() {
        // Collection runs under styleEngine, then items are rebuilt under this page's monitor.
        synchronized (styleEngine) {
            // deliverResource takes the same lock when adding a sheet, so no stylesheet is added
            // while collection runs.
            body.collect(styleEngine, new Vector());
        }
        synchronized (this) {
            needsLayout = false;
            items = new Vector();
            build(body, new boolean[] {false,
                                       true});
            relayout();
        }
    }

    public final Object requestResource(String url, int type,
                                        Object callback) {
        // A relative URL resolves against baseUrl. On a cache miss with a callback, the callback
        // is queued and only the first waiter calls listener.onMessage, so repeated requests for
        // one URL share one fetch. A null callback makes this a plain cache check. Until the
        // resource arrives the result is null.
        String resolvedUrl = TextItem.resolve(baseUrl, url);
        Object resource = values.get(resolvedUrl);
        if (resource == null && callback != null) {
            Vector callbacks = (Vector) pendingRequests.get(resolvedUrl);
            if (callbacks == null) {
                callbacks = new Vector();
                pendingRequests.put(resolvedUrl, callbacks);
            }
            callbacks.addElement(callback);
            if (callbacks.size() == 1) {
                listener.onMessage(this, 1, resolvedUrl, type,
                        null);
            }
        }
        return resource;
    }

    public final void deliverResource(String url, Object data) {
        // String data is stylesheet text, which is added to styleEngine before the whole page is
        // recollected and rebuilt. Bitmap data goes to each queued callback: an HtmlBox gets the
        // image and relays out, and a Bitmap array gets the image in slot 0 before the page
        // repaints.
        if (data instanceof String) {
            synchronized (styleEngine) {
                styleEngine.addStyleSheet(this, url, (String) data);
            }
            rebuildLayout();
        } else if (data instanceof Bitmap) {
            final Vector callbacks = (Vector) pendingRequests.get(url);
            if (callbacks != null) {
                final Bitmap image = (Bitmap) data;
                pendingRequests.remove(url);
                for (int i = 0; i < callbacks.size(); i++) {
                    final Object o = callbacks.elementAt(i);
                    if (o instanceof HtmlBox) {
                        final HtmlBox widget = (HtmlBox) o;
                        widget.image = image;
                        widget.relayout();
                    } else if (o instanceof Bitmap[]) {
                        ((Bitmap[]) o)[0] = image;
                        invalidate();
                    }
                }
            }
        }
        // Data is cached after it is handled, so later requests for this URL return it
        // immediately.
        values.put(url, data);
    }

    public final HtmlPage parse(InputStream input, String encoding)
            throws IOException {
        DomNode root;
        try {
            // A nameless root collects all top-level content, whether or not the document has an
            // html element.
            final DomNode dom = new DomNode(this, "");
            final XmlPullParser parser = new KXmlParser();
            parser.setInput(input, encoding);
            // Relaxed mode lets kXML accept markup that is not well-formed XML.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed",
                    true);
            for (int i = 0; i < parserProps.length; i += 2) {
                parser.setProperty(parserProps[i], parserProps[i + 1]);
            }
            dom.build(parser);
            root = dom.findChild("html");
            // A missing html gets an empty html node. A missing body gets a new one under html,
            // and top-level elements other than html (type 1 entries) and top-level text (type 2)
            // are moved into it.
            if (root == null) {
                root = new DomNode(this, "html");
            }
            body = root.findChild("body");
            if (body == null) {
                body = new DomNode(this, "body");
                root.appendChild(body);
                for (int i = 0; i < dom.getChildCount(); i++) {
                    switch (dom.getChildType(i)) {
                        case 1:
                            if (!dom.getChild(i).tagName.equals("html")) {
                                body.appendChild(dom.getChild(i));
                            }
                            break;
                        case 2:
                            body.appendChild(dom.textAt(i));
                            break;
                    }
                }
            }
        } catch (XmlPullParserException ex) {
            // Parser errors are printed and rethrown as IOException, so callers handle a single
            // exception type.
            ex.printStackTrace();
            throw new IOException(ex.toString());
        }
        // Each head element gets one step: title elements are removed (i-- keeps the loop on the
        // child that slides into place), qualifying links request stylesheets, and base sets
        // baseUrl.
        int sheetIndex = 0;
        DomNode head = root.findChild("head");
        if (head != null) {
            for (int i = 0; i < head.getChildCount(); i++) {
                if (head.getChildType(i) == 1) {
                    final DomNode child = head.getChild(i);
                    final String name = child.tagName;
                    if (!"title".equals(name)) {
                        if ("link".equals(name)) {
                            String rel = child.attribute("rel");
                            // Alternate stylesheets (rel naming alternate, in either order) are
                            // skipped; others need rel stylesheet or type text/css, plus a
                            // matching media value.
                            if ((rel == null || rel.indexOf("alternate") == -1) &&
                                    ("stylesheet".equals(rel) ||
                                    "text/css".equals(
                                            child.attribute("type"))) &&
                                    matchesMedia(child.attribute("media"))) {
                                // Each sheet URL gets "#n" from a running index, so two links to
                                // a.css become "a.css#0" and "a.css#1", two separate keys in
                                // values; the request goes out as kind 3.
                                listener.onMessage(
                                        this, 1,
                                        resolveUrl(child.attribute("href")) +
                                        '#' + sheetIndex++, 3, null);
                            }
                        } else if ("base".equals(name)) {
                            String href = child.attribute("href");
                            if (href != null) {
                                // Earlier links in head have already been resolved, so only hrefs
                                // after this point use the new base.
                                baseUrl = href;
                            }
                        }
                    } else {
                        child.remove();
                        i--;
                    }
                }
            }
        }
        // The html root is detached, then the body is collected, built and laid out at the current
        // width.
        root.parent = null;
        rebuildLayout();
        layout(width, null, false);
        return this;
    }

    public final int handleKey(KeyEvent event) {
        // Links are tried only when the base handler returns -1.
        int signal = super.handleKey(event);
        if (signal == -1) {
            DomNode link = null;
            // Other codes look up accessKeys by the typed character and then by the digit's
            // character, so digit 3 tries '3'. Code 7 takes the focused anchor's node or the
            // focused box's body.
            if (event.code != 7) {
                link = (DomNode) accessKeys.get(new Character(event.getChar()));
                if (link == null) {
                    link = (DomNode) accessKeys.get(
                            new Character((char) ('0' + event.getDigit())));
                }
            } else {
                final Widget focused = getFocused();
                if (focused instanceof AnchorWidget) {
                    link = ((AnchorWidget) focused).node;
                } else if (focused instanceof HtmlBox) {
                    link = ((HtmlBox) focused).body;
                }
            }
            if (link != null) {
                String href;
                // Walks up the parents to the nearest node with an href. A chain with no href ends
                // here and returns the original -1 signal.
                while (true) {
                    href = link.attribute("href");
                    if (href != null || link.parent == null) {
                        break;
                    }
                    link = link.parent;
                }
                if (href != null) {
                    if (href.startsWith("#")) {
                        focusNamed(href.substring(1));
                        return -2;
                    }
                    // External and relative hrefs are trimmed, resolved and sent as kind 1
                    // navigation.
                    listener.onMessage(this, 1, resolveUrl(href.trim()), 1, null);
                    return -2;
                }
            } else {
                return -1;
            }
        }
        return signal;
    }
}
