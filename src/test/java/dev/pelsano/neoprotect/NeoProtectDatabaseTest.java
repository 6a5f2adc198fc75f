/*
 * Checks the database's area and rollback queries against entries written through its queue. Each
 * test opens a database in a temporary world and enqueues entries whose timestamps are measured
 * back from NOW. It then closes and reopens the database, so the queries read only what was
 * persisted. The database is closed again after each test.
 */
package dev.pelsano.neoprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class NeoProtectDatabaseTest {

    private static final String OVERWORLD = "minecraft:overworld";
    /**
     * NOW is captured once when the class loads, so each entry's age is exact relative to it.
     */
    private static final long NOW = System.currentTimeMillis();

    @TempDir
    Path world;

    private final NeoProtectDatabase database = new NeoProtectDatabase(LoggerFactory.getLogger(NeoProtectDatabaseTest.class));

    @BeforeEach
    void open() {
        database.open(world);
    }

    @AfterEach
    void close() {
        database.close();
    }

    /**
     * The actor id is a name-based UUID, so one name always yields the same id. The entry sits at
     * y 64, z 0, with every optional field null.
     */
    private void log(long ageMillis, String dimension, int x, String actor, ActionType type) {
        UUID actorId = UUID.nameUUIDFromBytes(actor.getBytes(StandardCharsets.UTF_8));
        database.enqueue(new LogEntry(NOW - ageMillis, dimension, x, 64, 0, actorId, actor, type,
                null, null, null, null, null, null, null, 0, "test"));
    }

    // Closing waits for the writer and persists what is queued; opening again reads it back.
    private void persistAndReopen(int expected) {
        database.close();
        assertEquals(expected, database.persistedCount());
        database.open(world);
    }

    @Test
    void areaQueriesAreNewestFirstWithinRadiusDimensionAndLimit() {
        log(3_000, OVERWORLD, 0, "Steve", ActionType.BLOCK_PLACE);
        log(1_000, OVERWORLD, 2, "Steve", ActionType.BLOCK_BREAK);
        log(2_000, OVERWORLD, 3, "Alex", ActionType.BLOCK_BREAK);
        log(0, "minecraft:the_nether", 0, "Steve", ActionType.BLOCK_PLACE);
        persistAndReopen(4);

        // Radius 2 around x 0 keeps the entries at x 0 and x 2, but drops x 3 and the nether
        // entry. The 1 s old entry is listed before the 3 s old one, and limit 1 keeps only the
        // newest.
        List<LogEntry> found = database.queryArea(OVERWORLD, 0, 64, 0, 2, 10);
        assertEquals(List.of(NOW - 1_000, NOW - 3_000), found.stream().map(LogEntry::timestamp).toList());
        assertEquals(List.of(NOW - 1_000), database.queryArea(OVERWORLD, 0, 64, 0, 2, 1).stream().map(LogEntry::timestamp).toList());
    }

    @Test
    void rollbackQueriesHonourSelectorTimeAndActorName() {
        log(10_000, OVERWORLD, 0, "Steve", ActionType.BLOCK_PLACE);
        log(1_000, OVERWORLD, 0, "Steve", ActionType.BLOCK_BREAK);
        log(800, OVERWORLD, 1, "Alex", ActionType.CONTAINER_ADD);
        log(500, OVERWORLD, 1, "Alex", ActionType.BLOCK_PLACE);
        persistAndReopen(4);
        // The 10 s old place is older than this 5 s cutoff, so no query below returns it.
        Instant since = Instant.ofEpochMilli(NOW - 5_000);

        assertEquals(List.of(ActionType.BLOCK_PLACE, ActionType.BLOCK_BREAK),
                database.queryRollback(OVERWORLD, 0, 64, 0, 5, since, null, RollbackSelector.parse("blocks"), 100)
                        .stream().map(LogEntry::actionType).toList());
        assertEquals(List.of(ActionType.CONTAINER_ADD),
                database.queryRollback(OVERWORLD, 0, 64, 0, 5, since, null, RollbackSelector.parse("+containers"), 100)
                        .stream().map(LogEntry::actionType).toList());
        // The name sTEVE matches Steve regardless of case, which leaves only Steve's break inside
        // the time window.
        assertEquals(List.of("Steve"),
                database.queryRollback(OVERWORLD, 0, 64, 0, 5, since, "sTEVE", RollbackSelector.parse("both"), 100)
                        .stream().map(LogEntry::actorName).toList());
    }
}
