package unnamed;

/**
 * Message schemas shared by several messages, and the bodies of the directions and place replies.
 * Field numbers run in one sequence through a table and the tables nested in it only where noted.
 */
public final class MessageSchemas {
    /** A time: 1 seconds since 1970 (UTC), 2 offset of the local time from UTC in minutes. */
    public static final SparseTable timeRecord = new SparseTable("TIME")
            .put(531, 1, null).put(533, 2, null);

    /** A point: 1 latitude, 2 longitude, both in millionths of a degree. */
    public static final SparseTable point = new SparseTable("POINT")
            .put(533, 1, null).put(533, 2, null);

    /**
     * A route end or candidate (Query): 1 kind, 2 name, 3 label, 4 query text, 5 second line,
     * 6 candidate key, 7 point.
     */
    public static final SparseTable place = new SparseTable("PLACE")
            .put(533, 1, null).put(537, 2, null).put(537, 3, null).put(537, 4, null)
            .put(537, 5, null).put(537, 6, null).put(539, 7, point);

    /**
     * What a step says (StepInfo): 1 title, 2 subtitle, 3 details, 4 description, 5 distance in
     * metres, 6 departure time and 7 arrival time (timeRecord), 8 and 9 the same as durations in
     * seconds, 10 true when street view has the step.
     */
    public static final SparseTable stepInfo = new SparseTable("STEP_INFO")
            .put(537, 1, null).put(537, 2, null).put(537, 3, null).put(537, 4, null)
            .put(533, 5, null).put(539, 6, timeRecord).put(539, 7, timeRecord)
            .put(533, 8, null).put(533, 9, null).put(536, 10, null);

    /**
     * One step (RouteStep): 1 kind, 2 point, 3 index of the step's first point in the route's
     * points, 4 flags (RouteStep.ARRIVAL ...), 5 number, 6 wait in seconds, 7 walk in metres,
     * 8 stepInfo, 9 label, 10 start and 11 end of the step's street-view stretch, 12 contact
     * slot, 13 address.
     */
    public static final SparseTable step = new SparseTable("STEP")
            .put(533, 1, null).put(539, 2, point).put(533, 3, null).put(533, 4, null)
            .put(533, 5, null).put(533, 6, null).put(533, 7, null).put(539, 8, stepInfo)
            .put(537, 9, null).put(539, 10, point).put(539, 11, point).put(533, 12, null)
            .put(537, 13, null);

    /** One part of a trip (RouteSegment): 1 kind (2 walking), 2 icon id, 3 metres, 4 seconds, 5 label. */
    public static final SparseTable segment = new SparseTable("SEGMENT")
            .put(533, 1, null).put(531, 2, null).put(533, 3, null).put(533, 4, null)
            .put(537, 5, null);

    /** One trip of a trip list: 1 title, 2 repeated segment; its own 13 steps, 17 index, 18 header, 19 arrival as in a route. */
    public static final SparseTable trip = new SparseTable("TRIP")
            .put(537, 1, null).put(1051, 2, segment)
            .put(1051, 13, step).put(533, 17, null).put(537, 18, null).put(539, 19, timeRecord);

    /** A place's contact: 1 name, 2 phone, 3 web address. */
    public static final SparseTable contact = new SparseTable("CONTACT")
            .put(537, 1, null).put(537, 2, null).put(537, 3, null);

    /**
     * A place (TextItem): 1 name, 2 point, 3 marker kind, 4 kind of place, 5 id, 6 second and
     * 7 third line, 8 first and 9 last name, 10 and 11 extra lines, 12 web address, 13 left and
     * 14 right text, 15 left and 16 right label, 17 hint, 18 phone as shown, 19 phone to dial,
     * 20 address, 21 flags (TextItem), 22 KML name, 23 KML address, 24 KML type, 25 to 27 HTML,
     * 28 panorama id, 29 rating, 30 repeated resource {1 key, 2 bytes}, 33 repeated attribute
     * group {1 title, 2 link, 3 repeated {1 name, 2 value}}, 38 icon image, 39 shape {1 depth
     * (2 line, 3 area), 4 line width, 5 state, 6 points as in route field 12, 7 edge and 8 fill
     * colour}, 40 index, 41 width, 42 height of the marker, 43 category, 44 query, 46 and
     * 47 advert lines, 50 marker label, 51 key, 118 ratings {4 reviews, 5 repeated count per
     * star}, 119 reviews key (the ratings tab links the reviews when set).
     */
    public static final SparseTable placeRecord = new SparseTable("PLACE_RECORD")
            .put(537, 1, null).put(539, 2, point).put(533, 3, null).put(533, 4, null)
            .put(531, 5, null).put(537, 6, null).put(537, 7, null).put(537, 8, null)
            .put(537, 9, null).put(537, 10, null).put(537, 11, null).put(537, 12, null)
            .put(537, 13, null).put(537, 14, null).put(537, 15, null).put(537, 16, null)
            .put(537, 17, null).put(537, 18, null).put(537, 19, null).put(537, 20, null)
            .put(533, 21, null).put(537, 22, null).put(537, 23, null).put(533, 24, null)
            .put(537, 25, null).put(537, 26, null).put(537, 27, null).put(537, 28, null)
            .put(533, 29, null)
            .put(1051, 30, new SparseTable("RESOURCE").put(537, 1, null).put(540, 2, null))
            .put(1051, 33, new SparseTable("ATTRIBUTES").put(537, 1, null).put(537, 2, null)
                    .put(1051, 3, new SparseTable("ATTRIBUTE").put(537, 1, null).put(537, 2, null)))
            .put(540, 38, null)
            .put(539, 39, new SparseTable("SHAPE").put(533, 1, null).put(533, 4, null)
                    .put(533, 5, null).put(540, 6, null).put(533, 7, null).put(533, 8, null))
            .put(533, 40, null).put(533, 41, null).put(533, 42, null).put(533, 43, null)
            .put(537, 44, null).put(537, 46, null).put(537, 47, null).put(537, 50, null)
            .put(537, 51, null)
            .put(537, 119, null)
            .put(539, 118, new SparseTable("RATINGS").put(533, 4, null).put(1045, 5, null));

    /**
     * A page of search results (SearchResults): 1 title, 2 summary, 3 attribution, 4 query hint,
     * 5 query, 6 source type, 7 view mode, 8 scale in metres, 9 zoom level, 10 flags (1 locked,
     * 2 not allowed), 11 repeated place (placeRecord), 12 offset of the first result, 13 notice,
     * 14 view centre (point).
     */
    public static final SparseTable results = new SparseTable("RESULTS")
            .put(537, 1, null).put(537, 2, null).put(537, 3, null).put(537, 4, null)
            .put(537, 5, null).put(533, 6, null).put(533, 7, null).put(533, 8, null)
            .put(533, 9, null).put(533, 10, null).put(1051, 11, placeRecord).put(533, 12, null)
            .put(537, 13, null).put(539, 14, point);

    /**
     * A directions result (Route): 1 name, 2 metres, 3 seconds, 4 unit system, 5 notice,
     * 6 warning, 7 error, 8 start and 9 end (place), 10 start and 11 end address, 12 points (bytes,
     * n times int latitude, int longitude), 13 repeated step, 14 repeated trip, 15 repeated option
     * id, 16 true when there are other routes, 17 index of this route among them, 18 header,
     * 19 arrival time (timeRecord), 20 repeated start candidate and 21 repeated end candidate
     * (place), 22 repeated contact, 23 true when the steps have a footer row, 24 seconds left, 25 result type (Route.type).
     */
    public static final SparseTable route = new SparseTable("ROUTE")
            .put(537, 1, null).put(533, 2, null).put(533, 3, null).put(533, 4, null)
            .put(537, 5, null).put(537, 6, null).put(537, 7, null)
            .put(539, 8, place).put(539, 9, place).put(537, 10, null).put(537, 11, null)
            .put(540, 12, null).put(1051, 13, step).put(1051, 14, trip).put(1045, 15, null)
            .put(536, 16, null).put(533, 17, null).put(537, 18, null).put(539, 19, timeRecord)
            .put(1051, 20, place).put(1051, 21, place).put(1051, 22, contact).put(536, 23, null)
            .put(533, 24, null).put(533, 25, null);
}
