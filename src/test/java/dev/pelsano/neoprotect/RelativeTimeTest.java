/*
 * Checks RelativeTime.ago, which names an age by its largest whole unit, counting a month as 30
 * days and a year as 365 days.
 */
package dev.pelsano.neoprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RelativeTimeTest {

    private static final long NOW = 1_700_000_000_000L;
    private static final long DAY = 86_400_000L;

    @Test
    void namesTheLargestWholeUnitAtEachBoundary() {
        // Each pair of checks sits one millisecond either side of a unit boundary, which shows the
        // count rounds down. For example, 1 ms short of 60 s still reads 59s.
        assertEquals("59s ago", RelativeTime.ago(NOW, NOW - 59_999L));
        assertEquals("1m ago", RelativeTime.ago(NOW, NOW - 60_000L));
        assertEquals("59m ago", RelativeTime.ago(NOW, NOW - 3_599_999L));
        assertEquals("1h ago", RelativeTime.ago(NOW, NOW - 3_600_000L));
        assertEquals("23h ago", RelativeTime.ago(NOW, NOW - DAY + 1));
        assertEquals("1d ago", RelativeTime.ago(NOW, NOW - DAY));
        assertEquals("29d ago", RelativeTime.ago(NOW, NOW - 30 * DAY + 1));
        assertEquals("1mo ago", RelativeTime.ago(NOW, NOW - 30 * DAY));
        assertEquals("12mo ago", RelativeTime.ago(NOW, NOW - 365 * DAY + 1));
        assertEquals("1y ago", RelativeTime.ago(NOW, NOW - 365 * DAY));
    }

    @Test
    void aFutureTimeReadsAsNow() {
        // A timestamp 5 s ahead of now reads as 0s instead of a negative age.
        assertEquals("0s ago", RelativeTime.ago(NOW, NOW + 5_000L));
    }
}
