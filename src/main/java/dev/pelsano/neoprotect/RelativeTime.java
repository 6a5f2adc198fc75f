/*
 * Formats the gap between two epoch-millisecond times as one truncated unit such as "5m ago",
 * choosing the largest unit the gap reaches, with fixed 30-day months and 365-day years.
 */
package dev.pelsano.neoprotect;

public final class RelativeTime {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 3_600_000L;
    private static final long DAY = 86_400_000L;
    private static final long MONTH = 30L * DAY;
    private static final long YEAR = 365L * DAY;

    private RelativeTime() {}

    public static String ago(long nowMillis, long thenMillis) {
        // A then later than now clamps to "0s ago". Example: 3,599,999 ms is below HOUR, so 59m
        // ago.
        long diff = Math.max(0L, nowMillis - thenMillis);

        if (diff < MINUTE) {
            return (diff / SECOND) + "s ago";
        } else if (diff < HOUR) {
            return (diff / MINUTE) + "m ago";
        } else if (diff < DAY) {
            return (diff / HOUR) + "h ago";
        } else if (diff < MONTH) {
            return (diff / DAY) + "d ago";
        } else if (diff < YEAR) {
            return (diff / MONTH) + "mo ago";
        } else {
            return (diff / YEAR) + "y ago";
        }
    }
}
