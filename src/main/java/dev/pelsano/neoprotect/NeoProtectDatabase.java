/*
 * Persists action log entries (position, actor, numeric action code, before/after state bytes and
 * item data) to an embedded H2 file database and reads them back. enqueue only places entries on a
 * bounded queue. A daemon writer thread drains that queue in batches and commits each batch
 * through one reused insert statement on a connection with autocommit off. flush and close drain
 * whatever remains from the calling thread. Queries run on a second, autocommit connection, so
 * they see only entries whose batch has been committed, and open must run before enqueue or any
 * query has an effect.
 */
package dev.pelsano.neoprotect;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public final class NeoProtectDatabase {

    /**
     * Shared by the schema, the indexes, the insert and every query, so a rename here reaches all
     * of them.
     */
    private static final String TABLE = "neoprotect_events";
    /**
     * Seventeen placeholders that persistBatch binds by index 1 to 17 in this column order; a
     * column added here must be bound there at the same position, and id is left out because the
     * table generates it.
     */
    private static final String INSERT_SQL = """
            INSERT INTO %s (
                created_at, dimension, pos_x, pos_y, pos_z,
                actor_uuid, actor_name, action_type,
                before_state, before_block_entity, after_state, after_block_entity,
                item_id, item_name, item_data, item_count, metadata
            ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.formatted(TABLE);

    private final Logger logger;
    /**
     * Monitor held around batch commits, schema setup and the closing of the statement and
     * connections, so the writer thread, flush callers and close never drive the write connection
     * at the same time.
     */
    private final Object writeLock = new Object();
    /**
     * Counts entries rejected by a full queue; open does not reset it, nor persistedEntries, which
     * counts only entries whose batch committed.
     */
    private final AtomicLong droppedEntries = new AtomicLong();
    private final AtomicLong persistedEntries = new AtomicLong();

    /**
     * Volatile because close clears it on one thread while the writer thread and enqueue read it
     * on others.
     */
    private volatile boolean running;
    private BlockingQueue<LogEntry> queue;
    private Thread writerThread;
    private Connection writeConnection;
    private Connection readConnection;
    private PreparedStatement insertStatement;
    /**
     * Read from the config on each open; batchSize caps how many rows go into one transaction.
     */
    private int batchSize;
    private int flushIntervalMillis;

    public NeoProtectDatabase(Logger logger) {
        this.logger = logger;
    }

    /**
     * True only while both connections exist; an open that threw before the read connection was
     * made leaves this false.
     */
    public boolean isOpen() {
        return readConnection != null && writeConnection != null;
    }

    public void open(Path worldRoot) {
        // Closing first stops any earlier writer and releases the old connections, so open can be
        // called again for another world root.
        close();

        // Settings are read once here, so later config changes apply only at the next open.
        this.batchSize = NeoProtectConfig.WRITE_BATCH_SIZE.get();
        this.flushIntervalMillis = NeoProtectConfig.FLUSH_INTERVAL_MILLIS.get();
        // Bounded: when it is full, enqueue drops entries instead of blocking its caller.
        this.queue = new ArrayBlockingQueue<>(NeoProtectConfig.QUEUE_CAPACITY.get());

        try {
            // Loads the H2 driver class so DriverManager can find it for the URL below.
            Class.forName("org.h2.Driver");
            // Path.resolve keeps an absolute configured path as is and places a relative one under
            // the world root.
            Path databaseBasePath = worldRoot.resolve(NeoProtectConfig.DATABASE_PATH.get()).toAbsolutePath().normalize();
            Path parent = databaseBasePath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            // Backslashes become forward slashes for the URL; DATABASE_TO_UPPER=false keeps the
            // lower-case names used in this SQL, and DB_CLOSE_ON_EXIT=FALSE leaves closing to
            // close() rather than to JVM exit.
            String jdbcUrl = "jdbc:h2:file:" + databaseBasePath.toString().replace('\\', '/') + ";MODE=REGULAR;DATABASE_TO_UPPER=false;AUTO_SERVER=FALSE;DB_CLOSE_ON_EXIT=FALSE";
            writeConnection = DriverManager.getConnection(jdbcUrl);
            // Autocommit off so each batch in persistBatch is committed as a single transaction.
            writeConnection.setAutoCommit(false);
            // The table has to exist before the insert is prepared against it.
            bootstrap();

            insertStatement = writeConnection.prepareStatement(INSERT_SQL);
            readConnection = DriverManager.getConnection(jdbcUrl);
            readConnection.setAutoCommit(true);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to open NeoProtect database", exception);
        }

        // Set only after every connection is ready, so enqueue starts accepting entries only once
        // they can be written.
        this.running = true;
        this.writerThread = new Thread(this::writerLoop, "NeoProtect-Writer");
        // Daemon so the thread cannot keep the JVM alive; an orderly stop goes through close.
        this.writerThread.setDaemon(true);
        this.writerThread.start();
    }

    /**
     * Never blocks: the entry is queued, ignored when the database is not running, or dropped and
     * counted when the queue is full.
     */
    public void enqueue(LogEntry entry) {
        if (queue == null || !running) {
            return;
        }

        if (!queue.offer(entry)) {
            long dropped = droppedEntries.incrementAndGet();
            // Warnings are rate-limited: drops 1, 2 and 3 are each logged, then only every
            // thousandth (1000, 2000, ...).
            if (dropped <= 3L || dropped % 1000L == 0L) {
                logger.warn("NeoProtect queue overflow. Dropped {} log entries so far.", dropped);
            }
        }
    }

    /**
     * Writes everything still queued on the calling thread, at most batchSize per transaction,
     * until a drain comes back empty, so entries enqueued meanwhile are written too; a failed
     * batch surfaces as IllegalStateException and leaves later entries queued.
     */
    public void flush() {
        if (queue == null) {
            return;
        }

        ArrayList<LogEntry> drained = new ArrayList<>(batchSize);
        while (true) {
            drained.clear();
            synchronized (writeLock) { // Waits for a batch the writer has already taken.
                queue.drainTo(drained, batchSize);
            }
            if (drained.isEmpty()) {
                return;
            }

            persistBatch(drained);
        }
    }

    /**
     * Searches an axis-aligned cube, not a sphere: with x = 10 and radius = 5 the inclusive
     * BETWEEN bounds are 5 and 15, and the same on y and z. Rows come newest first, at most limit
     * of them, and returns an empty list when not open.
     */
    public List<LogEntry> queryArea(String dimension, int x, int y, int z, int radius, int limit) {
        if (!isOpen()) {
            return List.of();
        }

        String sql = """
                SELECT created_at, dimension, pos_x, pos_y, pos_z, actor_uuid, actor_name, action_type,
                       before_state, before_block_entity, after_state, after_block_entity,
                       item_id, item_name, item_data, item_count, metadata
                FROM %s
                WHERE dimension = ?
                  AND pos_x BETWEEN ? AND ?
                  AND pos_y BETWEEN ? AND ?
                  AND pos_z BETWEEN ? AND ?
                ORDER BY created_at DESC
                LIMIT ?
                """.formatted(TABLE);

        // Uses the read connection without writeLock, so a query does not wait for a batch commit.
        try (PreparedStatement statement = readConnection.prepareStatement(sql)) {
            statement.setString(1, dimension);
            statement.setInt(2, x - radius);
            statement.setInt(3, x + radius);
            statement.setInt(4, y - radius);
            statement.setInt(5, y + radius);
            statement.setInt(6, z - radius);
            statement.setInt(7, z + radius);
            statement.setInt(8, limit);
            return readEntries(statement.executeQuery());
        } catch (SQLException exception) {
            throw new IllegalStateException("Failed to query NeoProtect events", exception);
        }
    }

    /**
     * Same cube and ordering as queryArea, also keeping only rows whose created_at is at or after
     * since, bound as epoch milliseconds.
     */
    public List<LogEntry> queryRecentArea(String dimension, int x, int y, int z, int radius, Instant since, int limit) {
        if (!isOpen()) {
            return List.of();
        }

        String sql = """
                SELECT created_at, dimension, pos_x, pos_y, pos_z, actor_uuid, actor_name, action_type,
                       before_state, before_block_entity, after_state, after_block_entity,
                       item_id, item_name, item_data, item_count, metadata
                FROM %s
                WHERE dimension = ?
                  AND pos_x BETWEEN ? AND ?
                  AND pos_y BETWEEN ? AND ?
                  AND pos_z BETWEEN ? AND ?
                  AND created_at >= ?
                ORDER BY created_at DESC
                LIMIT ?
                """.formatted(TABLE);

        try (PreparedStatement statement = readConnection.prepareStatement(sql)) {
            statement.setString(1, dimension);
            statement.setInt(2, x - radius);
            statement.setInt(3, x + radius);
            statement.setInt(4, y - radius);
            statement.setInt(5, y + radius);
            statement.setInt(6, z - radius);
            statement.setInt(7, z + radius);
            statement.setLong(8, since.toEpochMilli());
            statement.setInt(9, limit);
            return readEntries(statement.executeQuery());
        } catch (SQLException exception) {
            throw new IllegalStateException("Failed to query NeoProtect recent events", exception);
        }
    }

    /**
     * Builds its WHERE clause from parts. The selector's action codes are placed in the SQL text
     * as an IN list, and a name clause is added only when actorName has non-blank text. With a
     * name, the limit is parameter 10; without one it is parameter 9.
     */
    public List<LogEntry> queryRollback(String dimension, int x, int y, int z, int radius, Instant since, String actorName, RollbackSelector selector, int limit) {
        if (!isOpen()) {
            return List.of();
        }

        String sql = """
                SELECT created_at, dimension, pos_x, pos_y, pos_z, actor_uuid, actor_name, action_type,
                       before_state, before_block_entity, after_state, after_block_entity,
                       item_id, item_name, item_data, item_count, metadata
                FROM %s
                WHERE dimension = ?
                  AND pos_x BETWEEN ? AND ?
                  AND pos_y BETWEEN ? AND ?
                  AND pos_z BETWEEN ? AND ?
                  AND created_at >= ?
                """.formatted(TABLE);

        String scopeFilter = " AND action_type IN (" + selector.actionSqlFilter() + ")";
        // Lowering both sides makes the name match case-insensitive.
        String actorFilter = actorName == null || actorName.isBlank() ? "" : " AND LOWER(actor_name) = LOWER(?)";
        String orderAndLimit = " ORDER BY created_at DESC LIMIT ?";

        try (PreparedStatement statement = readConnection.prepareStatement(sql + scopeFilter + actorFilter + orderAndLimit)) {
            // A running index is needed because the number of placeholders depends on whether the
            // name clause was added; the limit is always bound last.
            int index = 1;
            statement.setString(index++, dimension);
            statement.setInt(index++, x - radius);
            statement.setInt(index++, x + radius);
            statement.setInt(index++, y - radius);
            statement.setInt(index++, y + radius);
            statement.setInt(index++, z - radius);
            statement.setInt(index++, z + radius);
            statement.setLong(index++, since.toEpochMilli());
            if (!actorFilter.isEmpty()) {
                statement.setString(index++, actorName);
            }
            statement.setInt(index, limit);
            return readEntries(statement.executeQuery());
        } catch (SQLException exception) {
            throw new IllegalStateException("Failed to query rollback data", exception);
        }
    }

    public long persistedCount() {
        return persistedEntries.get();
    }

    public long droppedCount() {
        return droppedEntries.get();
    }

    /**
     * 0 before the first open; after close the queue object remains, so this reports whatever was
     * left in it.
     */
    public int pendingCount() {
        return queue == null ? 0 : queue.size();
    }

    /**
     * Order matters: clear the flag, interrupt to wake the writer from its sleep, wait up to five
     * seconds, drain the rest on this thread, and only then close the statement and connections.
     * When never opened, each step finds nulls and does nothing.
     */
    public void close() {
        running = false;
        if (writerThread != null) {
            writerThread.interrupt();
            try {
                writerThread.join(5_000L);
            } catch (InterruptedException interrupted) {
                // Restores the interrupt flag and carries on with the shutdown rather than
                // abandoning it.
                Thread.currentThread().interrupt();
            }
            writerThread = null;
        }

        // Writes what the writer left in the queue while the connections still exist.
        flush();

        // Under writeLock so a writer still alive after the join timeout is not mid-commit while
        // its statement closes.
        synchronized (writeLock) {
            closeQuietly(insertStatement);
            closeQuietly(writeConnection);
            closeQuietly(readConnection);
            insertStatement = null;
            writeConnection = null;
            readConnection = null;
        }
    }

    // Persists queued entries in batches until stopped and the queue is empty, or until interrupted.
    private void writerLoop() {
        ArrayList<LogEntry> batch = new ArrayList<>(batchSize);

        // Keeps going after running turns false while entries remain, but the interrupt from close
        // ends the loop at the next sleep.
        while (running || (queue != null && !queue.isEmpty())) {
            try {
                batch.clear();
                // Drain and commit share one hold of writeLock, so a flush waiting on the lock
                // cannot start its own drain while this batch is in flight; persistBatch taking
                // the same monitor again is allowed because Java monitors are reentrant.
                synchronized (writeLock) {
                    queue.drainTo(batch, batchSize);
                    persistBatch(batch);
                }
                // Sleeps only after an empty drain, so a backlog is written batch after batch
                // without pauses.
                if (batch.isEmpty()) {
                    Thread.sleep(flushIntervalMillis);
                }
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception exception) {
                logger.error("NeoProtect writer loop failed", exception);
            }
        }
    }

    /**
     * IF NOT EXISTS lets this run on every open against a file that already holds the table and
     * indexes.
     */
    private void bootstrap() throws SQLException {
        synchronized (writeLock) {
            try (Statement statement = writeConnection.createStatement()) {
                statement.execute("""
                        CREATE TABLE IF NOT EXISTS %s (
                            id BIGINT AUTO_INCREMENT PRIMARY KEY,
                            created_at BIGINT NOT NULL,
                            dimension VARCHAR(255) NOT NULL,
                            pos_x INT NOT NULL,
                            pos_y INT NOT NULL,
                            pos_z INT NOT NULL,
                            actor_uuid VARCHAR(36) NOT NULL,
                            actor_name VARCHAR(64) NOT NULL,
                            action_type INT NOT NULL,
                            before_state BLOB,
                            before_block_entity BLOB,
                            after_state BLOB,
                            after_block_entity BLOB,
                            item_id VARCHAR(255),
                            item_name VARCHAR(255),
                            item_data BLOB,
                            item_count INT NOT NULL,
                            metadata VARCHAR(1024)
                        )
                        """.formatted(TABLE));
                // Column order follows the area queries: dimension, then the coordinate ranges,
                // then created_at for the since filter and ordering.
                statement.execute("CREATE INDEX IF NOT EXISTS idx_neoprotect_position ON " + TABLE + " (dimension, pos_x, pos_y, pos_z, created_at)");
                statement.execute("CREATE INDEX IF NOT EXISTS idx_neoprotect_actor ON " + TABLE + " (actor_uuid, created_at)");
                statement.execute("CREATE INDEX IF NOT EXISTS idx_neoprotect_action ON " + TABLE + " (action_type, created_at)");
                // Needed because the write connection has autocommit off.
                writeConnection.commit();
            }
        }
    }

    /**
     * All rows go into one JDBC batch and one commit, so they are stored together or not at all.
     * Returns without writing when the batch is empty or the write connection is gone. On an SQL
     * error it rolls back and rethrows as IllegalStateException, with a failing rollback attached
     * as suppressed.
     */
    private void persistBatch(List<LogEntry> batch) {
        if (batch.isEmpty() || writeConnection == null || insertStatement == null) {
            return;
        }

        synchronized (writeLock) {
            try {
                for (LogEntry entry : batch) {
                    insertStatement.setLong(1, entry.timestamp());
                    insertStatement.setString(2, entry.dimension());
                    insertStatement.setInt(3, entry.x());
                    insertStatement.setInt(4, entry.y());
                    insertStatement.setInt(5, entry.z());
                    // The UUID is stored in its 36-character text form to fit the VARCHAR(36)
                    // column.
                    insertStatement.setString(6, entry.actorUuid().toString());
                    insertStatement.setString(7, entry.actorName());
                    // Stored as the numeric code; readEntries maps it back with
                    // ActionType.fromCode.
                    insertStatement.setInt(8, entry.actionType().code());
                    insertStatement.setBytes(9, entry.beforeState());
                    insertStatement.setBytes(10, entry.beforeBlockEntity());
                    insertStatement.setBytes(11, entry.afterState());
                    insertStatement.setBytes(12, entry.afterBlockEntity());
                    insertStatement.setString(13, entry.itemId());
                    insertStatement.setString(14, entry.itemName());
                    insertStatement.setBytes(15, entry.itemData());
                    insertStatement.setInt(16, entry.itemCount());
                    insertStatement.setString(17, entry.metadata());
                    insertStatement.addBatch();
                }

                insertStatement.executeBatch();
                insertStatement.clearBatch();
                writeConnection.commit();
                // Counted only after the commit has succeeded.
                persistedEntries.addAndGet(batch.size());
            } catch (SQLException exception) {
                try {
                    writeConnection.rollback();
                } catch (SQLException rollbackException) {
                    exception.addSuppressed(rollbackException);
                }
                throw new IllegalStateException("Failed to persist NeoProtect batch", exception);
            }
        }
    }

    /**
     * Rebuilds each row as a LogEntry with fields in insert order; actor_uuid is parsed back into
     * a UUID and nullable BLOB columns come back as null arrays. The result set is closed along
     * with its statement by the caller's try.
     */
    private List<LogEntry> readEntries(ResultSet resultSet) throws SQLException {
        List<LogEntry> entries = new ArrayList<>();
        while (resultSet.next()) {
            entries.add(new LogEntry(
                    resultSet.getLong("created_at"),
                    resultSet.getString("dimension"),
                    resultSet.getInt("pos_x"),
                    resultSet.getInt("pos_y"),
                    resultSet.getInt("pos_z"),
                    UUID.fromString(resultSet.getString("actor_uuid")),
                    resultSet.getString("actor_name"),
                    ActionType.fromCode(resultSet.getInt("action_type")),
                    resultSet.getBytes("before_state"),
                    resultSet.getBytes("before_block_entity"),
                    resultSet.getBytes("after_state"),
                    resultSet.getBytes("after_block_entity"),
                    resultSet.getString("item_id"),
                    resultSet.getString("item_name"),
                    resultSet.getBytes("item_data"),
                    resultSet.getInt("item_count"),
                    resultSet.getString("metadata")
            ));
        }
        return entries;
    }

    /**
     * Ignores close failures so one failing resource does not stop the others from being closed.
     */
    private void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {}
    }
}
