package unnamed;

import java.util.Vector;

/**
 * The route options the program can offer, by the ids a directions result lists (route field 15),
 * described as DirectionsScreen's option form reads them: 1 option id, 2 name, 3 kind (0 a check
 * box, 1 a group of choices), 4 repeated choice {6 label}, 7 default (0 or 1 for a check box, the
 * index of a choice). The value sent back for an option is the check box state or the chosen
 * index (Path.encode).
 */
public final class OptionCatalog {
    public static final SparseTable OPTION = new SparseTable("ROUTE_OPTION")
            .put(533, 1, null).put(537, 2, null).put(533, 3, null)
            .put(1051, 4, new SparseTable("CHOICE").put(537, 6, null)).put(533, 7, null);

    /** Driving: avoid highways (check box). */
    public static final int AVOID_HIGHWAYS = 1;
    /** Driving: avoid toll roads (check box). */
    public static final int AVOID_TOLLS = 2;
    /** Transit: best route, fewer transfers or less walking. */
    public static final int TRANSIT_PREFERENCE = 3;

    private final Vector options = new Vector();

    OptionCatalog() {
        options.addElement(option(AVOID_HIGHWAYS, 461, null, 0));
        options.addElement(option(AVOID_TOLLS, 462, null, 0));
        options.addElement(option(TRANSIT_PREFERENCE, 463, new int[] {464, 465, 466}, 0));
    }

    private static MessageBuffer option(int id, int name, int[] choices, int defaultValue) {
        MessageBuffer m = new MessageBuffer(OPTION);
        m.setInt(1, id);
        m.setString(2, Strings.getString(name));
        m.setInt(3, choices == null ? 0 : 1);
        if (choices != null) {
            for (int i = 0; i < choices.length; i++) {
                MessageBuffer choice = m.newMessage(4);
                choice.setString(6, Strings.getString(choices[i]));
                m.addMessage(4, choice);
            }
        }
        m.setInt(7, defaultValue);
        return m;
    }

    /** The descriptions of the options with these ids, in the order of the ids; unknown ids are skipped. */
    public Vector lookup(int[] ids) {
        Vector found = new Vector(ids.length);
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < options.size(); j++) {
                MessageBuffer m = (MessageBuffer) options.elementAt(j);
                if (m.getInt(1) == ids[i]) {
                    found.addElement(m);
                    break;
                }
            }
        }
        return found;
    }
}
