package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An element of an HTML page: its tag name, attributes, children (elements and text strings) and
 * computed style. Built from an XML pull parser; an element with an accesskey attribute is
 * registered with its page.
 */
public final class DomNode {
    public final String tagName;
    public DomNode parent;
    public CellAttributes attrs;
    /** The text of the element and its descendants, once built. */
    public String text;
    public final HtmlPage page;
    private final Hashtable attributes = new Hashtable();
    private final Vector children = new Vector();

    public DomNode(HtmlPage page, String tagName) {
        this.page = page;
        this.tagName = tagName.toLowerCase();
        this.attrs = new CellAttributes(null);
    }

    /**
     * Reads the parser's events up to the end of this element (or of the document, for the
     * root), adding elements and text as children.
     */
    public void build(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        if (event == XmlPullParser.START_DOCUMENT || event == XmlPullParser.START_TAG) {
            event = parser.next();
        }
        StringBuffer all = new StringBuffer();
        while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                DomNode child = new DomNode(this.page, parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    child.attributes.put(parser.getAttributeName(i).toLowerCase(),
                            parser.getAttributeValue(i));
                }
                String key = child.attribute("accesskey");
                if (key != null && key.length() > 0 && this.page != null) {
                    this.page.accessKeys.put(new Character(key.charAt(0)), child);
                }
                appendChild(child);
                child.build(parser);
                all.append(child.text);
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF
                    || event == XmlPullParser.CDSECT) {
                String s = parser.getText();
                if (s != null) {
                    appendChild(s);
                    all.append(s);
                }
            }
            event = parser.next();
        }
        this.text = all.toString();
    }

    /** Adds an element (DomNode) or a text (String) at the end. */
    public void appendChild(Object child) {
        if (child instanceof DomNode) {
            DomNode node = (DomNode) child;
            if (node.parent != null) {
                node.parent.children.removeElement(node);
            }
            node.parent = this;
        }
        this.children.addElement(child);
    }

    /** Takes the element out of its parent. */
    public void remove() {
        if (this.parent != null) {
            this.parent.children.removeElement(this);
            this.parent = null;
        }
    }

    /** The first child element with the tag, or null. */
    public DomNode findChild(String tag) {
        for (int i = 0; i < this.children.size(); i++) {
            Object c = this.children.elementAt(i);
            if (c instanceof DomNode && ((DomNode) c).tagName.equals(tag)) {
                return (DomNode) c;
            }
        }
        return null;
    }

    public int getChildCount() {
        return this.children.size();
    }

    /** 1 for an element, 2 for a text. */
    public int getChildType(int i) {
        return this.children.elementAt(i) instanceof DomNode ? 1 : 2;
    }

    public DomNode getChild(int i) {
        return (DomNode) this.children.elementAt(i);
    }

    public String textAt(int i) {
        return (String) this.children.elementAt(i);
    }

    public String attribute(String name) {
        return (String) this.attributes.get(name);
    }

    public int getIntAttr(String name, int dflt) {
        String v = attribute(name);
        if (v == null) {
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Works out the style of this element and its descendants; ancestors are outermost first. */
    public void collect(StyleEngine engine, Vector ancestors) {
        this.attrs = engine.styleOf(this, ancestors, this.parent == null ? null : this.parent.attrs);
        if (this.text == null) {
            this.text = "";
        }
        ancestors.addElement(this);
        for (int i = 0; i < this.children.size(); i++) {
            Object c = this.children.elementAt(i);
            if (c instanceof DomNode) {
                ((DomNode) c).collect(engine, ancestors);
            }
        }
        ancestors.removeElementAt(ancestors.size() - 1);
    }
}
