/*
 * Converts System.nanoTime to whole milliseconds; the values suit only measuring intervals, not
 * wall-clock time.
 */
package talvator.dronehoneplugin;

public final class MonotonicClock {
    private static final long nanosPerMilli = 1000000L;

    private MonotonicClock() {}

    public static long currentMonotonicMillis() {
        return System.nanoTime() / nanosPerMilli;
    }
}
