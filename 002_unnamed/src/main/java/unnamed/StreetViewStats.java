package unnamed;

/**
 * Counts what happens in one Street View session: the panoramas seen, the frames shown, the moves
 * forward and back to a neighbour, the turns, the switches to the whole screen, the menu openings and the memory
 * stages the renderer fell back through. start() logs the finished session, if any, as event 60
 * "sv" with "|p=panoramas|f=frames|v=moves forward|b=moves back|t=turns|l=full screen|m=menus|r=stages|d=1 when opened
 * from directions|y=type of the place it was opened from, -1 none|s=seconds|" and begins a new one.
 */
public final class StreetViewStats {
    private static long startTime;
    private static int panoramas;
    private static int frames;
    private static int moves;
    private static int movesBack;
    private static int turns;
    private static int fullScreen;
    private static int menus;
    private static String stages = "";
    private static boolean fromDirections;
    private static boolean nextFromDirections;
    private static int placeType = -1;
    private static int nextPlaceType = -1;
    private static String lastId;

    public static synchronized void start() {
        if (startTime != 0) {
            EventLogger.appendEvent((short) 60, "sv", EventLogger.escapeAndJoin(new String[] {
                "p=" + panoramas, "f=" + frames, "v=" + moves, "b=" + movesBack, "t=" + turns, "l=" + fullScreen,
                "m=" + menus, "r=" + stages, "d=" + (fromDirections ? 1 : 0), "y=" + placeType,
                "s=" + (System.currentTimeMillis() - startTime) / 1000}));
        }
        startTime = System.currentTimeMillis();
        panoramas = 0;
        frames = 0;
        moves = 0;
        movesBack = 0;
        turns = 0;
        fullScreen = 0;
        menus = 0;
        stages = "";
        fromDirections = nextFromDirections;
        nextFromDirections = false;
        placeType = nextPlaceType;
        nextPlaceType = -1;
        lastId = null;
    }

    /** A panorama is shown; a new id counts as one more seen. */
    public static synchronized void addPanorama(String id, GeoPoint point, String key) {
        if (id != null && !id.equals(lastId)) {
            panoramas++;
            lastId = id;
        }
    }

    /** A frame is shown, drawn at that heading (StreetViewScreen keeps it as its heading). */
    public static synchronized void addFrame(int heading) {
        frames++;
    }

    public static synchronized void setMenuPressed(boolean pressed) {
        if (pressed) {
            menus++;
        }
    }

    /** Steps asked for to the next (forward) or previous panorama. */
    public static synchronized void addMoves(boolean forward, int steps) {
        if (forward) {
            moves += steps;
        } else {
            movesBack += steps;
        }
    }

    /** The view started turning. */
    public static synchronized void addTurn() {
        turns++;
    }

    public static synchronized void setFullScreen(boolean on) {
        if (on) {
            fullScreen++;
        }
    }

    /** The renderer fell back to a memory stage (NavState.advance): its depth and its code. */
    public static synchronized void addStage(int depth, String code) {
        stages = stages + depth + code;
    }

    /** The next session is opened from the steps of a route. */
    public static synchronized void openFromDirections() {
        nextFromDirections = true;
        nextPlaceType = -1;
    }

    /** The next session is opened from the bubble of a place of that type. */
    public static synchronized void openFromPlace(int type) {
        nextPlaceType = type;
        nextFromDirections = false;
    }

    /** The next session is opened at the map centre, from no place or route. */
    public static synchronized void openFromMap() {
        nextPlaceType = -1;
        nextFromDirections = false;
    }
}
