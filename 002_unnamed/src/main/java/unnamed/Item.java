/*
 * Base entry for results, route requests and favourites, acting as Storable, ResultItem and
 * Runnable with neutral defaults that subclasses override. Each constructor fills a different
 * group of fields. Route requests get origin and destination, plus a routeType or a content
 * buffer. Items posted through the Dispatcher get a message holding text and an encoded point.
 * History entries get a history and a result page, which run reopens. attach and detach link the
 * item to a FavoritesStore slot, which transferTo relies on.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class Item implements Storable, ResultItem, Runnable {
    public Query origin;
    public Query destination;
    /**
     * Index of an item that is not attached to a favourites store.
     */
    public static int unsetIndex = -1;

    /**
     * Set only by the SearchHistory constructor and used only by run.
     */
    private SearchHistory history;
    private SearchResults resultPage;
    public MessageBuffer buffer;
    public String text;
    public FavoritesStore favorites;
    public int index;
    /** Type of directions result to ask for (see Route.type). */
    public int routeType;

    public boolean isSelectable() {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean isMutable() {
        return false;
    }

    public int getItemCount() {
        return 45;
    }

    public String describe() {
        if (!isMutable()) {
            return Strings.getString(303);
        }

        return Strings.getString(81);
    }

    public String getText() {
        // Several constructors leave text null, and this reads null as an empty string.
        return this.text != null ? this.text : "";
    }

    public final String getTypeCode() {
        // Checked in this order; an item that is none of the four classes gets an empty code.
        if (this instanceof TextItem) {
            return "p";
        } else if (this instanceof DrivingRoute) {
            return "dd";
        } else if (this instanceof TransitRoute) {
            return "dt";
        } else if (this instanceof WalkingRoute) {
            return "dw";
        } else {
            return "";
        }
    }

    public final void transferTo(Item targetItem) {
        // Does nothing unless a subclass reports itself mutable. It also needs the item attached,
        // so that favorites is set.
        if (isMutable()) {
            FavoritesStore owner = this.favorites;
            int slot = this.index;
            this.favorites.setPending(this.index);
            owner.transfer(targetItem, slot);
        }
    }

    /**
     * Builds the message: submessage 1 holds the text in field 2 and the encoded point in field 3.
     * index is left at 0 here, not at unsetIndex.
     */
    private Item(String itemText, GeoPoint point) {
        this.buffer = new MessageBuffer(MessageTags.ITEM);
        MessageBuffer sub = this.buffer.newMessage(1);
        this.buffer.setMessage(1, sub);
        sub.setString(2, itemText);
        sub.setString(3, point.encode());
    }

    /**
     * Only this constructor starts detached with text set; the other constructors leave index at
     * 0.
     */
    public Item() {
        this.text = "";
        this.index = unsetIndex;
    }

    public final void detach() {
        this.index = unsetIndex;
        this.favorites = null;
    }

    public final void attach(int slot, FavoritesStore favorites) {
        this.index = slot;
        this.favorites = favorites;
    }

    public Item(Query origin, Query destination) {
        this.origin = origin;
        this.destination = destination;
    }

    public Item(SearchHistory history, SearchResults resultPage) {
        this.history = history;
        this.resultPage = resultPage;
    }

    public void run() {
        // Works only for items built with a history and a result page. The other constructors leave
        // both null.
        this.history.pushEntry(this.resultPage);
        this.history.controller.setActiveBubble(this.history);
        this.history.openResults(this.resultPage, false);
        this.history.reload();
    }

    public void writeState(DataOutput output) throws IOException {
        // Writes a length prefix and then the raw message bytes; the cast needs an output that is
        // also an OutputStream, such as a DataOutputStream.
        output.writeInt(buffer.size());
        buffer.writeTo((OutputStream) output);
    }

    public boolean readState(DataInput input) throws IOException {
        MessageBuffer.read(MessageTags.READ, input);
        return true;
    }

    public void setText(String newText) {
        this.text = newText;
    }

    public Item(boolean back) {
    }

    public MessageBuffer getBuffer() {
        return this.buffer;
    }

    public Query getOrigin() {
        return this.origin;
    }

    public void setOrigin(Query origin) {
        this.origin = origin;
    }

    public void setDestination(Query destination) {
        this.destination = destination;
    }

    /** A request for a result of the given type between the two places. */
    public Item(int routeType, Query origin, Query destination) {
        this(origin, destination);
        this.routeType = routeType;
    }

    /** An item without a route shows at the current zoom level. */
    public ZoomLevel zoomFor(MapView view) {
        return view.getZoom();
    }

    public int getSegment(int index) {
        return 0;
    }

    public GeoPoint[] getPoints() {
        return new GeoPoint[0];
    }

    public Query getDestination() {
        return this.destination;
    }

    public static void postItem(String text, GeoPoint point) {
        // Wraps the text and point in a message-backed item and hands it to the Dispatcher.
        Dispatcher.getInstance().submit(new Item(text, point));
    }

    /**
     * Like the two-query constructor, but the content comes from the given buffer instead of being
     * built.
     */
    public Item(Query origin, Query destination,
            MessageBuffer contentBuffer) {
        this(origin, destination);
        this.buffer = contentBuffer;
    }
}
