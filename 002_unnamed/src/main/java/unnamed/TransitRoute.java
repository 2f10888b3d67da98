package unnamed;

import java.util.Date;

/**
 * A public-transport route (type code "dt"). Its steps can be folded (a stop row) and unfolded,
 * and its labels are the departure times of the steps.
 */
public final class TransitRoute extends Route {
    public TransitRoute(Item request) {
        super(request);
    }

    /**
     * A request for another route between the same ends, at the same time; the caller sets
     * direction to -1 (previous) or 1 (next).
     */
    public Route getAlternative() {
        TransitRoute other = new TransitRoute(this);
        other.setParent(this);
        other.routeIndex = this.routeIndex;
        other.departureTime = this.departureTime != null ? this.departureTime : new Date();
        other.departureKind = this.departureKind;
        other.chosenOptions = this.chosenOptions;
        return other;
    }

    /** The step's departure time, else its number; full adds the arrival time. */
    public String getLabel(int index, boolean full) {
        StepInfo info = getStepAt(index).details;
        String label = info == null ? "" : TimeUtils.formatTimeFromMessage(info.getDepartureTime());
        if (StringUtil.isEmpty(label)) {
            return getLabel(index);
        }
        if (full) {
            String end = TimeUtils.formatTimeFromMessage(info.getArrivalTime());
            if (!StringUtil.isEmpty(end)) {
                label = label + " - " + end;
            }
        }
        return label;
    }

    public String getHeader() {
        return this.route == null ? "" : shown().getString(18);
    }

    /** The arrival time (MessageSchemas.timeRecord), or null. */
    public MessageBuffer getEndMessage() {
        return this.route == null ? null : shown().getMessage(19);
    }

    /** Folds or unfolds the stops of a step. */
    public void toggle(int index) {
        RouteStep step = getStepAt(index);
        if (step.compact) {
            step.expand();
        } else {
            step.collapse();
        }
    }

    /** Makes the step current, unfolded. */
    public void select(int index) {
        getStepAt(index).expand();
        seek(index);
    }
}
