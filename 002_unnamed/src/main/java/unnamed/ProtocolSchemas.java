/*
 * Builds a fixed set of shared SparseTable schemas once, during class initialization, and exposes
 * each as a public constant. Each put call adds one entry made of a numeric code, a field number
 * and a third value that is null, a Long, a Boolean or another SparseTable nested by reference.
 * Some constants get their table from an initializer and others are assigned in the static block.
 * Java runs these in textual order, so every table must be assigned before any put chain nests it.
 */
package unnamed;

// Pre-instantiated message schemas.
public final class ProtocolSchemas {

    /**
     * Blank finals like this one must be assigned exactly once in the static block, or the class
     * does not compile.
     */
    public static final SparseTable listRecord;
    /**
     * These initializers run before the static block, so the block can fill these tables and nest
     * them in others.
     */
    public static final SparseTable accountRecord = new SparseTable();
    public static final SparseTable sessionRecord = new SparseTable();
    public static final SparseTable pingRecord = new SparseTable();
    public static final SparseTable logoutRecord = new SparseTable();
    public static final SparseTable requestRecord = new SparseTable();
    public static final SparseTable profileRecord = new SparseTable();
    public static final SparseTable syncRecord = new SparseTable();
    public static final SparseTable userRecord = new SparseTable();
    public static final SparseTable tokenRecord = new SparseTable();
    public static final SparseTable settingsRecord = new SparseTable();
    public static final SparseTable rewardRecord = new SparseTable();
    public static final SparseTable levelRecord;
    public static final SparseTable scoreRecord;
    public static final SparseTable rankRecord;
    public static final SparseTable queryRequestRecord;
    public static final SparseTable replyRecord;
    public static final SparseTable routeRecord;
    public static final SparseTable routeRequestRecord;
    public static final SparseTable routeReplyRecord;
    public static final SparseTable ackRecord;
    public static final SparseTable chatRecord;
    public static final SparseTable notifyRecord;
    public static final SparseTable itemRecord;
    public static final SparseTable itemListRecord;
    public static final SparseTable pairRecord;
    public static final SparseTable tagRecord;

    static {
        new SparseTable();
        levelRecord = new SparseTable();
        scoreRecord = new SparseTable();
        rankRecord = new SparseTable();
        queryRequestRecord = new SparseTable();
        new SparseTable();
        replyRecord = new SparseTable();
        routeRecord = new SparseTable();
        routeRequestRecord = new SparseTable();
        routeReplyRecord = new SparseTable();
        ackRecord = new SparseTable();
        chatRecord = new SparseTable();
        notifyRecord = new SparseTable();
        itemRecord = new SparseTable();
        itemListRecord = new SparseTable();
        pairRecord = new SparseTable();
        tagRecord = new SparseTable();
        listRecord = new SparseTable();

        // Each put returns a SparseTable, which lets the entries chain. Fields 3 to 7 carry a Long
        // as their third value, while fields 1, 2 and 8 carry null.
        accountRecord.put(277, 1, null).put(277, 2, null).put(533, 3, new Long(-1))
            .put(533, 4, new Long(-1)).put(533, 5, new Long(-9999))
            .put(533, 6, new Long(0L)).put(533, 7, new Long(-1)).put(533, 8, null);
        // The same accountRecord instance is nested at fields 1, 3 and 4. Any later change to
        // accountRecord therefore shows in all three places.
        sessionRecord.put(283, 1, accountRecord).put(275, 2, null)
            .put(1051, 3, accountRecord).put(1051, 4, accountRecord)
            .put(533, 5, new Long(0L));
        pingRecord.put(283, 1, null).put(283, 2, null);
        logoutRecord.put(281, 1, null).put(277, 2, null);
        // logoutRecord is nested by reference, so entries added to it after this line would also
        // be seen through requestRecord.
        requestRecord.put(1049, 1, null).put(1051, 2, logoutRecord);
        profileRecord.put(281, 1, null).put(277, 2, null).put(283, 3, null)
            .put(539, 4, null).put(539, 5, null);
        syncRecord.put(533, 1, null).put(533, 2, null).put(533, 3, null).put(533, 4, null);
        userRecord.put(539, 1, null).put(537, 2, null).put(533, 3, null).put(533, 4, null)
            .put(1051, 5, null).put(531, 6, null).put(536, 7, null).put(533, 8, null)
            .put(537, 9, null).put(533, 10, null).put(533, 11, null).put(533, 12, null)
            .put(533, 13, null).put(539, 14, null).put(537, 15, null);
        tokenRecord.put(539, 1, null).put(539, 2, null).put(539, 3, null);
        settingsRecord.put(533, 1, null).put(537, 2, null).put(537, 3, null)
            .put(533, 4, null).put(533, 5, null);
        rewardRecord.put(537, 1, null).put(537, 2, null).put(533, 3, null);
        levelRecord.put(281, 1, null).put(537, 2, null).put(537, 3, null).put(537, 4, null)
            .put(537, 5, null).put(539, 6, null).put(539, 7, null).put(537, 8, null);
        scoreRecord.put(537, 1, null).put(537, 2, null).put(533, 3, null).put(533, 4, null)
            .put(537, 5, null).put(533, 6, null);
        rankRecord.put(537, 1, null).put(537, 2, null);
        // The nested tables here are built inline with a name string and belong only to this
        // record. Entries need not be in field order or contiguous: field 6 follows 8, and then 16
        // and 99 come next.
        queryRequestRecord.put(1050, 1,
            new SparseTable("REQUEST_ELEMENT").put(277, 2, null)
                .put(1050, 3,
                    new SparseTable("REQUEST_ELEMENT_KEY_ELEMENT").put(277, 4, null)
                        .put(537, 5, null).put(539, 7, null).put(539, 8, null))
                .put(539, 6, null).put(531, 16, null).put(539, 99, null));
        replyRecord.put(277, 1, null)
            .put(1050, 2, new SparseTable("REPLY_ELEMENT").put(277, 3, null));
        routeRecord.put(281, 1, null).put(277, 2, null).put(536, 3, null)
            .put(539, 4, null).put(539, 5, null);
        // This reuses the names REQUEST_ELEMENT and REQUEST_ELEMENT_KEY_ELEMENT but creates new
        // nested tables rather than sharing those of queryRequestRecord. It also nests routeRecord
        // at field 8.
        routeRequestRecord.put(1050, 1,
            new SparseTable("REQUEST_ELEMENT")
                .put(1050, 2,
                    new SparseTable("REQUEST_ELEMENT_KEY_ELEMENT").put(277, 3, null)
                        .put(537, 4, null).put(539, 5, null).put(539, 6, null))
                .put(539, 8, routeRecord).put(539, 99, null));
        routeReplyRecord.put(277, 1, null)
            .put(1050, 2, new SparseTable("REPLY_ELEMENT").put(277, 3, null)
                .put(539, 4, null).put(1051, 5, null));
        ackRecord.put(539, 1, null).put(539, 2, null).put(539, 3, null).put(539, 4, null)
            .put(539, 99, null);
        chatRecord.put(283, 1, null).put(1051, 2, null).put(539, 3, null).put(1051, 4, null);
        // Unlike most entries, field 1 carries a Long and field 2 carries Boolean.FALSE
        // as its third value (the default of that bool field).
        notifyRecord.put(535, 1, new Long(1L)).put(536, 2, Boolean.FALSE)
            .put(539, 3, null);
        itemRecord.put(277, 1, null).put(539, 2, null).put(1051, 3, null);
        itemListRecord.put(277, 1, null).put(1051, 2, itemRecord).put(537, 3, null);
        pairRecord.put(279, 1, null).put(279, 2, null);
        tagRecord.put(281, 1, null).put(537, 2, null).put(533, 3, null).put(533, 4, null)
            .put(533, 5, null);
        // tagRecord must already be assigned, as it is earlier in the block, or null would be
        // nested at field 2.
        listRecord.put(275, 1, null).put(1051, 2, tagRecord).put(533, 3, new Long(0L));
    }
}
