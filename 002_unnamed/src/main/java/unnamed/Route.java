package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * A directions request and, once the reply is in, its result. As a request (type 21) it writes an
 * int length and a ProtocolSchemas.routeRequestRecord: one REQUEST_ELEMENT {2 the two ends as
 * KEY_ELEMENT {3 Query kind, 4 query text, 5 point, 6 place}, 8 routeRecord {1 type code ("dd"
 * drive, "dt" transit, "dw" walk), 2 result type asked for, 3 true when the time is an arrival
 * time, 4 the time, 5 the chosen options}, 99 {1 route index, 2 step to previous (-1) or next
 * (1) route}}. The reply is an int length and a routeReplyRecord whose REPLY_ELEMENT holds 3 the
 * status (0 found, 3 warning or error, 5 no route, 6 nothing at that time) and 4 the route
 * (MessageSchemas.route). As a result it is a cursor over the route's steps; the cursor's mode
 * byte is the map screen's display mode.
 */
public class Route extends Item implements ItemCursor {
    /** Status of the reply. */
    public int kind;
    /** Result type: 0 a list of trips, 6 another route of one already shown. */
    public int type;
    /** The ends the route was asked between, to ask for it again (re-route). */
    public Query name;
    public Query value;
    public Query startName;
    public Query endName;
    public String startAddress;
    public String endAddress;
    public String warningText;
    public String errorText;
    public int unitSystem;
    public int tripCount;
    public int selectedTrip = -1;
    /** Step to show first once the route is on the map, -1 for none. */
    public int pendingIndex = -1;
    /** Which other route is asked for: -1 the previous, 1 the next, 0 this one. */
    public int direction;
    /** Index of this route among the routes found. */
    public int routeIndex;
    public boolean clearsLink;
    public int extraFlags;
    public int extraIndex;
    public int[] optionIds = new int[0];
    public MessageBuffer[] chosenOptions = new MessageBuffer[0];
    /** Candidates for an ambiguous start and end, null when that end is clear. */
    public Query[] startCandidates;
    public Query[] endCandidates;
    /** The candidates chosen from startCandidates and endCandidates. */
    public Query chosenStart;
    public Query chosenEnd;
    /** Current step for the favourites list. */
    public int offset;
    /** Set when the user picked the route from the favourites. */
    public boolean pinned;
    /** Where the result came from: 1 a reply, 3 the saved route. */
    public int source;
    /** Departure (or arrival, by departureKind) time; the time of sending when unset. */
    public Date departureTime;
    public int departureKind;

    protected MessageBuffer route;
    private RouteStep[] steps = new RouteStep[0];
    private GeoPoint[] points = new GeoPoint[0];
    private int position = -1;
    private byte mode;
    private Sink sink;
    private Route parent;

    /** A result to be read in, handed to the sink when it is. */
    public Route(Sink sink) {
        this.sink = sink;
    }

    /** A request for a route between the ends of the given request. */
    public Route(ResultItem request) {
        super(request.getOrigin(), request.getDestination(), request.getBuffer());
        this.index = unsetIndex;
        if (request instanceof Item) {
            this.routeType = ((Item) request).routeType;
        }
    }

    public int getItemCount() {
        return 21;
    }

    /** A route is named by its start and end (the favourites list). */
    public String getText() {
        if (StringUtil.isEmpty(this.text) && this.startName != null && this.endName != null) {
            return DirectionsWizard.formatPlace(this.startName) + " - " + DirectionsWizard.formatPlace(this.endName);
        }
        return super.getText();
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    public void writeState(DataOutput out) throws IOException {
        MessageBuffer msg = createBuffer(this.routeType);
        out.writeInt(msg.size());
        msg.writeTo((OutputStream) out);
    }

    /** The request message, asking for a result of the given type. */
    public MessageBuffer createBuffer(int resultType) {
        MessageBuffer msg = new MessageBuffer(ProtocolSchemas.routeRequestRecord);
        MessageBuffer element = msg.newMessage(1);
        msg.setMessage(1, element);
        element.addMessage(2, writeEnd(element.newMessage(2), this.origin));
        element.addMessage(2, writeEnd(element.newMessage(2), this.destination));
        MessageBuffer options = element.newMessage(8);
        options.setString(1, getTypeCode());
        options.setInt(2, resultType);
        options.setFlag(3, this.departureKind == 2);          // arrive by
        options.setMessage(4, TimeUtils.fromDate(this.departureTime != null
                ? this.departureTime : new Date()));
        MessageBuffer chosen = this.buffer;
        if (this.chosenOptions.length > 0) {
            chosen = new MessageBuffer(null);
            for (int i = 0; i < this.chosenOptions.length; i++) {
                chosen.addMessage(1, this.chosenOptions[i]);
            }
        }
        if (chosen != null) {
            options.setMessage(5, chosen);
        }
        element.setMessage(8, options);
        MessageBuffer index = new MessageBuffer(null);
        index.setInt(1, this.routeIndex);
        index.setInt(2, this.direction);
        element.setMessage(99, index);
        return msg;
    }

    private static MessageBuffer writeEnd(MessageBuffer end, Query place) {
        if (place == null) {
            return end;
        }
        end.setInt(3, place.kind);
        if (place.text != null) {
            end.setString(4, place.text);
        }
        if (place.point != null) {
            end.setMessage(5, writePoint(place.point));
        }
        end.setMessage(6, writePlace(place));
        return end;
    }

    private static MessageBuffer writePoint(GeoPoint p) {
        MessageBuffer point = new MessageBuffer(MessageSchemas.point);
        point.setInt(1, p.lat);
        point.setInt(2, p.lon);
        return point;
    }

    private static MessageBuffer writePlace(Query q) {
        MessageBuffer place = new MessageBuffer(MessageSchemas.place);
        place.setInt(1, q.kind);
        if (q.name != null) place.setString(2, q.name);
        if (q.label != null) place.setString(3, q.label);
        if (q.text != null) place.setString(4, q.text);
        if (q.value != null) place.setString(5, q.value);
        if (q.key != null) place.setString(6, q.key);
        if (q.point != null) place.setMessage(7, writePoint(q.point));
        return place;
    }

    private static Query readPlace(MessageBuffer place) {
        if (place == null) {
            return null;
        }
        MessageBuffer p = place.getMessage(7);
        return new Query(place.getInt(1), place.getString(2), place.getString(3),
                place.getString(4), place.getString(5), place.getString(6),
                p == null ? null : new GeoPoint(p.getInt(1), p.getInt(2)));
    }

    private static Query[] readPlaces(MessageBuffer msg, int field) {
        int n = msg.getCount(field);
        if (n == 0) {
            return null;
        }
        Query[] places = new Query[n];
        for (int i = 0; i < n; i++) {
            places[i] = readPlace(msg.getMessage(field, i));
        }
        return places;
    }

    public boolean readState(DataInput in) throws IOException {
        MessageBuffer reply = MessageBuffer.read(ProtocolSchemas.routeReplyRecord, in);
        MessageBuffer element = reply.getMessage(2);
        this.source = 1;
        if (element == null) {
            this.kind = reply.getInt(1);
            setRoute(new MessageBuffer(MessageSchemas.route));
        } else {
            this.kind = element.getInt(3);
            byte[] body = element.getBytes(4);
            setRoute(MessageBuffer.parse(MessageSchemas.route, body == null ? new byte[0] : body));
        }
        if (this.sink != null) {
            this.sink.onRoute(this);
        }
        return true;
    }

    /** Takes the route message apart into the fields and steps. */
    protected void setRoute(MessageBuffer r) {
        this.route = r;
        this.name = this.origin;
        this.value = this.destination;
        this.unitSystem = r.getInt(4);
        this.warningText = r.getString(6);
        this.errorText = r.getString(7);
        this.startName = readPlace(r.getMessage(8));
        this.endName = readPlace(r.getMessage(9));
        this.startAddress = r.hasField(10) ? r.getString(10) : null;
        this.endAddress = r.hasField(11) ? r.getString(11) : null;
        byte[] bytes = r.getBytes(12);
        this.points = bytes == null ? new GeoPoint[0] : TileOverlay.bytesToPoints(bytes);
        readSteps(r);
        this.tripCount = r.getCount(14);
        this.optionIds = new int[r.getCount(15)];
        for (int i = 0; i < this.optionIds.length; i++) {
            this.optionIds[i] = r.getInt(15, i);
        }
        this.startCandidates = readPlaces(r, 20);
        this.endCandidates = readPlaces(r, 21);
        this.type = r.getInt(25);
        this.clearsLink = this.kind == 0;
    }

    /** Copies this result into the given route, which stays shown as the kind of result it was. */
    public void merge(Item target) {
        Route other = (Route) target;
        int shownType = other.type;
        other.setRoute(this.route);
        other.kind = this.kind;
        other.type = shownType;
        other.direction = this.direction;
    }

    public String getName() {
        return this.route == null ? "" : this.route.getString(1);
    }

    public boolean hasName() {
        return !StringUtil.isEmpty(getName());
    }

    public boolean hasDistance() {
        return this.route != null && this.route.hasField(2);
    }

    public int getDistance() {
        return this.route == null ? 0 : this.route.getInt(2);
    }

    public boolean hasTime() {
        return this.route != null && this.route.hasField(3);
    }

    public int getTime() {
        return this.route == null ? 0 : this.route.getInt(3);
    }

    public boolean hasNotice() {
        return this.route != null && !StringUtil.isEmpty(this.route.getString(5));
    }

    public boolean hasAlternatives() {
        return this.route != null && this.route.getFlag(16);
    }

    public boolean hasFooter() {
        return this.route != null && this.route.getFlag(23);
    }

    public boolean isFailure() {
        return !StringUtil.isEmpty(this.errorText);
    }

    public boolean hasMessage() {
        return !StringUtil.isEmpty(this.warningText);
    }

    /** True when the result needs no choice of start or end. */
    public boolean isComplete() {
        return this.kind == 0 && this.startCandidates == null && this.endCandidates == null;
    }

    /** True when the route starts or ends at my location. */
    public boolean isRelativeToLocation() {
        return (this.origin != null && this.origin.isCurrentLocation())
                || (this.destination != null && this.destination.isCurrentLocation());
    }

    /** Asks for the route again, from where the ends are now. */
    public void updateDistance() {
        refresh();
    }

    /** Sends the request (again). */
    public void refresh() {
        Dispatcher.getInstance().submit(this);
    }

    /** Forgets the candidates chosen. */
    public void clearSelection() {
        this.chosenStart = null;
        this.chosenEnd = null;
    }

    /** Takes the chosen candidates from the lists shown. */
    public void commit() {
        if (this.chosenStart != null) {
            this.origin = this.chosenStart;
        }
        if (this.chosenEnd != null) {
            this.destination = this.chosenEnd;
        }
    }

    /** Makes the chosen candidates the ends of the next request. */
    public void confirm() {
        commit();
        this.startCandidates = null;
        this.endCandidates = null;
    }

    /** Gets a restored or reused result ready to be shown from its start. */
    public void prepare() {
        this.pendingIndex = -1;
        this.selectedTrip = -1;
        seek(this.steps.length > 0 ? 0 : -1);
    }

    public void setIndex(int index, int offset) {
        this.index = index;
        this.offset = offset;
        seek(offset);
    }

    /** Leaves the favourites slot and the step. */
    public void clear() {
        this.index = unsetIndex;
        this.offset = -1;
        seek(-1);
    }

    public boolean hasParentPlace() {
        return this.parent != null;
    }

    public Route getParentPlace() {
        return this.parent;
    }

    protected void setParent(Route parent) {
        this.parent = parent;
    }

    // ---- trips (type 0) ----

    /** Selects a trip of the list: the steps and index shown are its own where it carries them. */
    public void selectTrip(int index) {
        this.selectedTrip = index;
        readSteps(shown());
    }

    /** The selected trip when it carries its own steps, index and times, else the route. */
    protected MessageBuffer shown() {
        MessageBuffer trip = trip();
        return trip != null && trip.hasField(13) ? trip : this.route;
    }

    private void readSteps(MessageBuffer r) {
        this.steps = new RouteStep[r.getCount(13)];
        for (int i = 0; i < this.steps.length; i++) {
            this.steps[i] = new RouteStep(r.getMessage(13, i));
        }
        this.routeIndex = r.getInt(17);
    }

    private MessageBuffer trip() {
        if (this.route == null || this.selectedTrip < 0 || this.selectedTrip >= this.tripCount) {
            return null;
        }
        return this.route.getMessage(14, this.selectedTrip);
    }

    public String getTripTitle() {
        MessageBuffer trip = trip();
        return trip == null ? "" : trip.getString(1);
    }

    public int getSegmentCount() {
        MessageBuffer trip = trip();
        return trip == null ? 0 : trip.getCount(2);
    }

    public RouteSegment getTripSegment(int index) {
        return new RouteSegment(trip().getMessage(2, index));
    }

    // ---- steps ----

    public RouteStep getStepAt(int index) {
        return this.steps[index];
    }

    public boolean isExpanded() {
        return this.position >= 0 && this.position < this.steps.length
                && !this.steps[this.position].compact;
    }

    public void setSelected(int index) {
        seek(index);
    }

    /** The label of a step: its own, or its number. */
    public String getLabel(int index) {
        String label = this.steps[index].label;
        return StringUtil.isEmpty(label) ? (index + 1) + "." : label;
    }

    public GeoPoint[] getPoints() {
        return this.points;
    }

    /** Index of the step's first point in getPoints. */
    public int getSegment(int index) {
        return this.steps[index].segmentIndex;
    }

    /** The finest zoom level at which the whole route fits the view. */
    public ZoomLevel zoomFor(MapView view) {
        if (this.points.length == 0) {
            return view.getZoom();
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i = 0; i < this.points.length; i++) {
            minX = Math.min(minX, this.points[i].x);
            maxX = Math.max(maxX, this.points[i].x);
            minY = Math.min(minY, this.points[i].y);
            maxY = Math.max(maxY, this.points[i].y);
        }
        int level = 22;
        while (level > 1 && (((maxX - minX) >> (22 - level)) > view.width
                || ((maxY - minY) >> (22 - level)) > view.height)) {
            level--;
        }
        return ZoomLevel.fromLevel(level);
    }

    // ---- contacts ----

    public int getContactCount() {
        return this.route == null ? 0 : this.route.getCount(22);
    }

    public ContactPin getContact(int slot) {
        if (slot < 0 || slot >= getContactCount()) {
            return null;
        }
        MessageBuffer c = this.route.getMessage(22, slot);
        return new ContactPin(c.getString(1), c.getString(2), c.getString(3));
    }

    // ---- cursor ----

    public int size() {
        return this.steps.length;
    }

    public int getOffset() {
        return this.position;
    }

    public void seek(int index) {
        this.position = index;
    }

    public Cell itemAt(int index) {
        return index >= 0 && index < this.steps.length ? this.steps[index] : null;
    }

    public Cell currentItem() {
        return itemAt(this.position);
    }

    /** Drawing order: every step in turn, the current one last. */
    public int drawOrderAt(int index) {
        if (this.position < 0 || this.position >= this.steps.length || index < this.position) {
            return index;
        }
        return index == this.steps.length - 1 ? this.position : index + 1;
    }

    public byte getDisplayMode() {
        return this.mode;
    }

    public void setDisplayMode(byte value) {
        this.mode = value;
    }

    // ---- saving ----

    public static boolean isTimeSupported() {
        return true;
    }

    /** Writes the type code, the request and the route. */
    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(getTypeCode());
        byte[] request = createBuffer(this.routeType).toByteArray();
        out.writeInt(request.length);
        out.write(request);
        byte[] body = this.route == null ? new byte[0] : this.route.toByteArray();
        out.writeInt(body.length);
        out.write(body);
    }

    /** Reads what write wrote, as a route of the kind its type code names. */
    public static Route read(DataInput in, Sink sink) throws IOException {
        String code = in.readUTF();
        MessageBuffer request = MessageBuffer.read(ProtocolSchemas.routeRequestRecord, in);
        MessageBuffer element = request.getMessage(1);
        Item item = new Item(end(element, 0), end(element, 1));
        MessageBuffer options = element == null ? null : element.getMessage(8);
        if (options != null) {
            item.buffer = options.getMessage(5);
            item.routeType = options.getInt(2);
        }
        Route result;
        if (code.equals("dt")) {
            result = new TransitRoute(item);
        } else if (code.equals("dw")) {
            result = new WalkingRoute(item);
        } else {
            result = new DrivingRoute(item);
        }
        result.sink = sink;
        result.source = 3;
        result.setRoute(MessageBuffer.read(MessageSchemas.route, in));
        return result;
    }

    private static Query end(MessageBuffer element, int i) {
        if (element == null || element.getCount(2) <= i) {
            return null;
        }
        return readPlace(element.getMessage(2, i).getMessage(6));
    }
}
