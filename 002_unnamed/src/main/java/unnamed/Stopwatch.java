/*
 * Accumulates timings of an operation: each start followed by stop records one elapsed interval in
 * milliseconds.
 */
package unnamed;

// This is a stopwatch class to collect time metrics on an operation.
public final class Stopwatch {
    private int count;
    /**
     * A value of -1 means no run is in progress, so stop does nothing without a preceding start.
     */
    private long startTime = -1;
    private long totalTime;
    private int minTime = Integer.MAX_VALUE;
    private int maxTime = 0;
    private int lastTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        if (startTime != -1) {
            lastTime = (int) (System.currentTimeMillis() - startTime);
            totalTime += lastTime;
            count++;
            if (minTime > lastTime) minTime = lastTime;
            if (maxTime < lastTime) maxTime = lastTime;
            startTime = -1;
        }
    }

    // Returns "min,average,max:last".
    public String toString() {
        // The count check hides the MAX_VALUE minimum before any run. For example, runs of 10 and
        // 30 give "10,20,30:30".
        return "" +
            (count > 0 ? minTime : 0) + "," +
            (count > 0 ? (int) (totalTime / count) : 0) + "," +
            maxTime + ":" + lastTime;
    }
}
