/*
 * Reads a route step's texts, distance and timing from the wrapped message by field number on
 * every call, with no copy or cache, so it reflects that buffer. Departure and arrival times stay
 * nested messages for the caller to read.
 */
package unnamed;

/**
 * What a route step says (MessageSchemas.stepInfo): its texts, distance and, on public
 * transport, departure and arrival times or durations.
 */
public final class StepInfo {
    private final MessageBuffer msg;

    public StepInfo(MessageBuffer msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return this.msg.getString(1);
    }

    public String getSubtitle() {
        return this.msg.getString(2);
    }

    public String getDetails() {
        return this.msg.getString(3);
    }

    public String getDescription() {
        return this.msg.getString(4);
    }

    public int getDistance() {
        return this.msg.getInt(5);
    }

    public MessageBuffer getDepartureTime() {
        return this.msg.getMessage(6);
    }

    public MessageBuffer getArrivalTime() {
        return this.msg.getMessage(7);
    }

    public boolean hasDepartureDuration() {
        return this.msg.hasField(8);
    }

    /**
     * Check hasDepartureDuration first, so that a field 8 that was never sent is not taken for a
     * real duration.
     */
    public int getDepartureDuration() {
        return this.msg.getInt(8);
    }

    public boolean hasArrivalDuration() {
        return this.msg.hasField(9);
    }

    public int getArrivalDuration() {
        return this.msg.getInt(9);
    }

    /**
     * Field 10 is read with getFlag, as a yes or no rather than a number.
     */
    public boolean hasStreetView() {
        return this.msg.getFlag(10);
    }
}
