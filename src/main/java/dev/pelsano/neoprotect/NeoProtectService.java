/*
 * Records block and container changes on the server as LogEntry rows queued in NeoProtectDatabase,
 * and answers lookups, recent-history queries and rollbacks over those rows. Event hooks take a
 * "before" snapshot, later compare it with the world, and send each difference through
 * enqueueBlockChange or database.enqueue; every query path flushes the database queue first so
 * that queued rows are visible. The enabled flag is set only when both config and database load in
 * onServerStarted, and it turns almost every hook into a no-op. Several pieces of state tie calls
 * together: serverTick drives the one-tick-late comparison of pendingInteractions; per-thread
 * session stacks pair each begin*Capture with its finish*Capture, with captureBlockMutation
 * filling the innermost session in between; and causeTracker lets later fire spread, burning and
 * chained explosions inherit the actor who started them.
 */
package dev.pelsano.neoprotect;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4770;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class NeoProtectService {
    /**
     * Actor id stored whenever no player or cause can be resolved; it is always paired with the
     * actor name "unknown".
     */
    private static final UUID UNKNOWN_ACTOR = new UUID(0L, 0L);

    private final Logger logger;
    private final NeoProtectDatabase database;
    /**
     * Cache from dimension key to its string id, filled lazily by dimensionId and cleared on
     * server start and stop.
     */
    private final Map<class_5321<class_1937>, String> dimensionIds = new HashMap<>();
    /**
     * At most one open container per player. A new open replaces the earlier session, and
     * onContainerClose removes it whether or not anything is logged.
     */
    private final Map<UUID, OpenContainerSession> openContainers = new HashMap<>();
    /**
     * Players in inspect mode; toggled by toggleInspect and not gated by enabled, so membership
     * survives a disabled session until the next start or stop clears it.
     */
    private final Set<UUID> inspectors = ConcurrentHashMap.newKeySet();
    /**
     * FIFO ordered by readyTick, because every entry is appended with serverTick + 1 and
     * serverTick only grows; onServerTick relies on this to stop at the first entry that is not
     * ready.
     */
    private final ArrayDeque<PendingBlockInteraction> pendingInteractions = new ArrayDeque<>();
    private final CauseTracker causeTracker = new CauseTracker();
    /**
     * Per-thread stack of capture sessions so captures can nest; the innermost session is last,
     * and only it receives captureBlockMutation snapshots.
     */
    private final ThreadLocal<ArrayDeque<BlockMutationSession>> mutationSessions = ThreadLocal.withInitial(ArrayDeque::new);

    private MinecraftServer server;
    private long serverTick;
    /**
     * True only after config and database both loaded in onServerStarted; false again after any
     * failure or on stopping.
     */
    private boolean enabled;

    public NeoProtectService(Logger logger) {
        this.logger = logger;
        this.database = new NeoProtectDatabase(logger);
    }

    /**
     * All runtime state is reset before loading, so a failed load still leaves empty maps and
     * queues. Clearing mutationSessions affects only the calling thread's stack.
     */
    public void onServerStarted(MinecraftServer server) {
        this.server = server;
        this.serverTick = 0L;
        dimensionIds.clear();
        openContainers.clear();
        inspectors.clear();
        pendingInteractions.clear();
        causeTracker.clear();
        mutationSessions.remove();
        try {
            // Config and database share the same directory from server.method_27050; if the config
            // throws, the database is never opened and the session stays disabled.
            NeoProtectConfig.load(server.method_27050(class_5218.field_24188), logger);
            database.open(server.method_27050(class_5218.field_24188));
            enabled = true;
            logger.info("NeoProtect database is ready.");
        } catch (Exception exception) {
            enabled = false;
            logger.error("NeoProtect database failed to initialize. NeoProtect will remain disabled for this session.", exception);
        }
    }

    /**
     * The database is closed first, then the in-memory state is dropped; with enabled false, every
     * gated hook returns immediately afterwards.
     */
    public void onServerStopping() {
        database.close();
        dimensionIds.clear();
        openContainers.clear();
        inspectors.clear();
        pendingInteractions.clear();
        causeTracker.clear();
        mutationSessions.remove();
        server = null;
        serverTick = 0L;
        enabled = false;
    }

    public void onServerTick() {
        if (!enabled) {
            return;
        }
        // The tick counter advances only while enabled, so readyTick values compare against ticks
        // counted since this start.
        serverTick += 1L;

        // Interactions are compared one tick later, after the block has had a chance to change.
        while (!pendingInteractions.isEmpty()) {
            PendingBlockInteraction interaction = pendingInteractions.peekFirst();
            // Example: an interaction queued during tick 10 gets readyTick 11; on tick 11 the test
            // 11 > 11 fails, so it is processed then. Anything later in the queue is at least as
            // late, so the loop can stop here.
            if (interaction.readyTick > serverTick) {
                break;
            }

            pendingInteractions.removeFirst();
            // If the dimension can no longer be resolved, the interaction has already been removed
            // and is silently dropped.
            class_3218 level = server == null ? null : server.method_3847(interaction.dimension);
            if (level == null) {
                continue;
            }

            class_2680 currentState = level.method_8320(interaction.pos);
            // Only a change of state produces a BLOCK_MODIFY row; equal states are dropped without
            // comparing block entity data.
            if (!currentState.equals(interaction.beforeState)) {
                // The before snapshot is rebuilt from the bytes serialized at use time, while the
                // after snapshot reads the world as it is now.
                BlockSnapshot before = new BlockSnapshot(interaction.beforeStateData, interaction.beforeBlockEntityData);
                BlockSnapshot after = NbtSerializers.snapshotBlock(level, currentState, level.method_8321(interaction.pos));
                enqueueBlockChange(
                    interaction.playerId,
                    interaction.playerName,
                    level,
                    interaction.pos,
                    ActionType.BLOCK_MODIFY,
                    before,
                    after,
                    interaction.heldItem,
                    "modify"
                );
            }
        }
    }

    /**
     * Logs a BLOCK_BREAK with the broken state and block entity as "before" and a default state of
     * class_2246.field_10124 as "after", tagged with the item from player.method_6047().
     */
    public void onBlockBreak(class_3218 level, class_3222 player, class_2338 pos, class_2680 state, @Nullable class_2586 blockEntity) {
        if (!enabled) {
            return;
        }
        BlockSnapshot before = NbtSerializers.snapshotBlock(level, state, blockEntity);
        BlockSnapshot after = NbtSerializers.snapshotBlock(level, class_2246.field_10124.method_9564(), null);
        enqueueBlockChange(player, level, pos, ActionType.BLOCK_BREAK, before, after, player.method_6047(), "break");
    }

    /**
     * Every path except inspect mode returns class_1269.field_5811. Inspect mode returns
     * field_5812 and skips all tracking, so an inspector's clicks are never logged.
     */
    public class_1269 onUseBlock(class_3218 level, class_3222 player, class_1268 hand, class_3965 hitResult) {
        if (!enabled) {
            return class_1269.field_5811;
        }

        class_2338 pos = hitResult.method_17777();
        class_2350 face = hitResult.method_17780();
        class_1799 heldItem = player.method_5998(hand);

        if (isInspecting(player)) {
            class_2338 inspectPos = resolveInspectPosition(heldItem, pos, face);
            // Radius 0 limits the lookup to the single resolved position, and the config supplies
            // the row limit.
            showLookup(player, level, inspectPos, 0, NeoProtectConfig.INSPECT_RESULTS.get());
            return class_1269.field_5812;
        }

        class_2586 blockEntity = level.method_8321(pos);
        // Only block entities that implement class_1263 are treated as containers; they are
        // excluded from the BLOCK_MODIFY path below.
        class_1263 container = blockEntity instanceof class_1263 blockContainer ? blockContainer : null;
        boolean isContainer = container != null;

        // A sneaking player with an item in hand uses the item, and the container's screen does not open.
        boolean opensContainer = !player.method_5715() || player.method_6047().method_7960() && player.method_6079().method_7960();
        if (NeoProtectConfig.TRACK_CONTAINERS.get() && isContainer && opensContainer) {
            // Both raw block entity bytes and a structured ContainerSnapshot are taken now. The
            // bytes give a cheap equality test on close, and the snapshot gives the per-item diff.
            openContainers.put(
                player.method_5667(),
                new OpenContainerSession(
                    player.method_5667(),
                    level.method_27983(),
                    pos.method_10062(),
                    class_7923.field_41175.method_10221(level.method_8320(pos).method_26204()).toString(),
                    NbtSerializers.serializeBlockEntity(level, blockEntity),
                    ContainerSnapshot.capture(class_7923.field_41175.method_10221(level.method_8320(pos).method_26204()).toString(), container, level.method_30349())
                )
            );
        }

        // Fire is expected in the neighbour on the clicked face, so that position is recorded as
        // the fire start for later attribution.
        if (NeoProtectConfig.TRACK_FIRE.get() && isFireIgnitionItem(heldItem) && face != null) {
            causeTracker.recordFireStart(player, level, pos.method_10093(face));
        }

        // Non-container blocks are snapshotted now and compared on the next tick, which catches
        // state toggles that the use itself performs.
        if (NeoProtectConfig.TRACK_BLOCK_MODIFY.get() && !isContainer) {
            class_2680 beforeState = level.method_8320(pos);
            pendingInteractions.addLast(new PendingBlockInteraction(
                player.method_5667(),
                player.method_5477().getString(),
                level.method_27983(),
                pos.method_10062(),
                beforeState,
                NbtSerializers.serializeTag(class_2512.method_10686(beforeState)),
                NbtSerializers.serializeBlockEntity(level, blockEntity),
                heldItem.method_7972(),
                serverTick + 1L
            ));
        }

        return class_1269.field_5811;
    }

    public class_1269 onAttackBlock(class_3218 level, class_3222 player, class_2338 pos) {
        if (enabled && isInspecting(player)) {
            showLookup(player, level, pos, 0, NeoProtectConfig.INSPECT_RESULTS.get());
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * Opens a capture session only for class_1747 items or ignition items. A fire block item
     * passes both tests, and FIRE_IGNITE wins because it is checked first.
     */
    public void beginItemUseCapture(class_3222 player, class_3218 level, class_1799 stack) {
        if (!enabled) {
            return;
        }
        if (!(stack.method_7909() instanceof class_1747) && !isFireIgnitionItem(stack)) {
            return;
        }

        // The session's held item comes from method_7972 on the stack, taken before the use can
        // shrink it.
        MutationKind kind = isFireIgnitionItem(stack) ? MutationKind.FIRE_IGNITE : MutationKind.PLACE;
        mutationSessions.get().addLast(BlockMutationSession.forPlayer(kind, player, level, stack.method_7972()));
    }

    public void finishItemUseCapture(class_3222 player, class_3218 level, class_1799 stack, class_1269 result) {
        if (!enabled) {
            return;
        }
        // A stack that the use placed its last item from is empty by now; its session is still open.
        if (!stack.method_7960() && !(stack.method_7909() instanceof class_1747) && !isFireIgnitionItem(stack)) {
            return;
        }

        // The session is popped before the result is checked, so a failed use still discards its
        // captured snapshots rather than leaving them open.
        BlockMutationSession session = popLastSession();
        if (session == null) {
            return;
        }

        if (session.kind == MutationKind.PLACE || session.kind == MutationKind.FIRE_IGNITE) {
            // Placements are written only when result.method_23665() holds or the result is
            // field_5812 or field_21466; any other result drops the session.
            if (!result.method_23665() && result != class_1269.field_5812 && result != class_1269.field_21466) {
                return;
            }
            flushPlacementSession(session);
        }
    }

    /**
     * Fire spread inherits the actor from the nearest recent fire cause, falling back to the
     * nearest explosion cause, and otherwise uses the unknown actor.
     */
    public void beginFireTickCapture(class_3218 level, class_2338 origin) {
        if (!enabled || !NeoProtectConfig.TRACK_FIRE.get()) {
            return;
        }
        CauseTracker.CauseRecord fireCause = inheritNearestFire(level, origin);
        UUID actorId = fireCause == null ? UNKNOWN_ACTOR : fireCause.actorId();
        String actorName = fireCause == null ? "unknown" : fireCause.actorName();
        mutationSessions.get().addLast(BlockMutationSession.forCause(
            MutationKind.FIRE_TICK,
            actorId,
            actorName,
            level,
            origin.method_10062(),
            class_1799.field_8037
        ));
    }

    public void finishFireTickCapture(class_3218 level, class_2338 origin) {
        if (!enabled || !NeoProtectConfig.TRACK_FIRE.get()) {
            return;
        }
        BlockMutationSession session = popLastSession();
        // A popped session of another kind is discarded here, because the pop has already removed
        // it.
        if (session == null || session.kind != MutationKind.FIRE_TICK) {
            return;
        }
        flushFireSession(session, level, origin);
    }

    /**
     * Adds a snapshot of pos to the innermost session on this thread. The snapshot reads the world
     * as it is when this runs, so it holds the "before" state only if it is called ahead of the
     * change.
     */
    public void captureBlockMutation(class_3218 level, class_2338 pos) {
        if (!enabled) {
            return;
        }
        ArrayDeque<BlockMutationSession> sessions = mutationSessions.get();
        if (sessions.isEmpty()) {
            return;
        }

        BlockMutationSession session = sessions.peekLast();
        // A mutation in a different level object than the session's is ignored, so a capture never
        // records blocks from another dimension.
        if (session == null || session.level != level) {
            return;
        }
        // Only the first state seen for a position counts as its "before" state.
        session.beforeSnapshots.computeIfAbsent(
            pos.method_10062(),
            ignored -> NbtSerializers.snapshotBlock(level, level.method_8320(pos), level.method_8321(pos))
        );
    }

    /**
     * The session is removed first, so every early return below still ends tracking for that
     * player.
     */
    public void onContainerClose(class_3222 player) {
        if (!enabled) {
            return;
        }
        OpenContainerSession session = openContainers.remove(player.method_5667());
        if (session == null || server == null) {
            return;
        }

        class_3218 level = server.method_3847(session.dimension);
        if (level == null) {
            return;
        }

        class_2586 blockEntity = level.method_8321(session.pos);
        // If the block at the stored position is no longer a class_1263 container, the session is
        // dropped without logging.
        if (!(blockEntity instanceof class_1263 container)) {
            return;
        }

        byte[] afterBlockEntityData = NbtSerializers.serializeBlockEntity(level, blockEntity);
        // Identical raw bytes mean nothing changed, which skips the more costly snapshot diff.
        if (Arrays.equals(session.beforeBlockEntityData, afterBlockEntityData)) {
            return;
        }

        ContainerSnapshot after = ContainerSnapshot.capture(session.containerType, container, level.method_30349());
        List<InventoryChange> changes = session.beforeSnapshot.diff(after);
        if (changes.isEmpty()) {
            return;
        }

        // All rows from one close share one timestamp. The block fields are null, and the
        // container type is stored as metadata.
        long timestamp = System.currentTimeMillis();
        for (InventoryChange change : changes) {
            database.enqueue(new LogEntry(
                timestamp,
                dimensionId(level),
                session.pos.method_10263(),
                session.pos.method_10264(),
                session.pos.method_10260(),
                player.method_5667(),
                player.method_5477().getString(),
                change.actionType(),
                null,
                null,
                null,
                null,
                change.itemId(),
                change.itemName(),
                change.itemData(),
                change.count(),
                session.containerType
            ));
        }
    }

    /**
     * Resolves the actor in order: the explosion's own source, then the nearest recent explosion
     * cause (for chain reactions), then unknown. The result is registered with causeTracker under
     * this explosion.
     */
    public void onExplosionStart(class_3218 level, class_1927 explosion) {
        if (!enabled || !NeoProtectConfig.TRACK_EXPLOSIONS.get()) {
            return;
        }

        UUID actorId = CauseTracker.resolveExplosionActorUuid(explosion);
        String actorName = CauseTracker.resolveExplosionActorName(explosion);
        // If either the id or the name is missing, both are replaced together from the inherited
        // record, so a row never mixes two actors.
        if (actorId == null || actorName == null) {
            CauseTracker.CauseRecord inherited = inheritNearestExplosion(level, class_2338.method_49638(explosion.method_55109()));
            if (inherited != null) {
                actorId = inherited.actorId();
                actorName = inherited.actorName();
            }
        }

        if (actorId == null || actorName == null) {
            actorId = UNKNOWN_ACTOR;
            actorName = "unknown";
        }

        causeTracker.beginExplosion(level, explosion, actorId, actorName);
    }

    public void onExplosionDetonate(class_3218 level, class_1927 explosion, List<class_2338> affectedBlocks) {
        if (!enabled || !NeoProtectConfig.TRACK_EXPLOSIONS.get()) {
            return;
        }

        // A null record, for example when tracking was off at start, falls back to the unknown
        // actor.
        CauseTracker.CauseRecord record = causeTracker.takeExplosion(explosion);
        UUID actorId = record == null ? UNKNOWN_ACTOR : record.actorId();
        String actorName = record == null ? "unknown" : record.actorName();
        // The metadata is plain "explosion", or "explosion:" followed by the
        // class_7923.field_41177 id when method_46406() is non-null.
        String sourceTag = explosion.method_46406() == null
            ? "explosion"
            : "explosion:" + class_7923.field_41177.method_10221(explosion.method_46406().method_5864());

        int limit = NeoProtectConfig.EXPLOSION_MAX_BLOCKS.get();
        int count = 0;
        long timestamp = System.currentTimeMillis();
        for (class_2338 pos : affectedBlocks) {
            // The limit counts only logged blocks. Example: with limit 2 and affected blocks [air,
            // stone, air, dirt, sand], stone and dirt are logged and sand is not.
            if (count >= limit) {
                break;
            }

            class_2680 beforeState = level.method_8320(pos);
            // States for which method_26215 is true are skipped and do not count toward the limit.
            if (beforeState.method_26215()) {
                continue;
            }

            class_2586 blockEntity = level.method_8321(pos);
            BlockSnapshot before = NbtSerializers.snapshotBlock(level, beforeState, blockEntity);
            BlockSnapshot after = NbtSerializers.snapshotBlock(level, class_2246.field_10124.method_9564(), null);
            // Every block shares one timestamp and carries no held item, so its item fields stay
            // empty.
            enqueueBlockChange(timestamp, actorId, actorName, level, pos, ActionType.BLOCK_BREAK, before, after, class_1799.field_8037, sourceTag);
            count++;
        }
    }

    /**
     * Set.add returns false when the player is already present, so the second call removes them.
     * The return value is the new mode.
     */
    public boolean toggleInspect(class_3222 player) {
        UUID playerId = player.method_5667();
        if (!inspectors.add(playerId)) {
            inspectors.remove(playerId);
            return false;
        }
        return true;
    }

    public boolean isInspecting(class_3222 player) {
        return inspectors.contains(player.method_5667());
    }

    public void flush() {
        if (!enabled) {
            return;
        }
        database.flush();
    }

    /**
     * Works without enabled and needs only a running server; it reloads config values but does not
     * reopen the database.
     */
    public boolean reloadConfig() {
        if (server == null) {
            return false;
        }
        try {
            NeoProtectConfig.load(server.method_27050(class_5218.field_24188), logger);
            return true;
        } catch (Exception exception) {
            logger.error("NeoProtect config reload failed.", exception);
            return false;
        }
    }

    /**
     * Sends a header, the location, one line per row and a footer. Ages are computed against a
     * single "now", so all lines agree.
     */
    public void showLookup(class_3222 player, class_3218 level, class_2338 pos, int radius, int limit) {
        if (!enabled) {
            player.method_64398(formatPlainFeedback("NeoProtect: database not available."));
            return;
        }

        List<LogEntry> entries = lookup(level, pos, radius, limit);
        if (entries.isEmpty()) {
            player.method_64398(formatPlainFeedback("NeoProtect: no matching records found."));
            return;
        }

        long now = System.currentTimeMillis();
        player.method_64398(class_2561.method_43470("----- NeoProtect -----").method_27692(class_124.field_1075));
        player.method_64398(
            class_2561.method_43470("Location: ").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(pos.method_23854()).method_27692(class_124.field_1068))
        );
        for (LogEntry entry : entries) {
            player.method_64398(formatEntry(level, entry, now));
        }
        player.method_64398(class_2561.method_43470("----------------------").method_27692(class_124.field_1075));
    }

    /**
     * timeInput is only echoed back in the header; the filtering is done by seconds.
     */
    public void showRecent(class_3222 player, class_3218 level, class_2338 pos, int radius, int seconds, int limit, String timeInput) {
        if (!enabled) {
            player.method_64398(formatPlainFeedback("NeoProtect: database not available."));
            return;
        }

        List<LogEntry> entries = recent(level, pos, radius, seconds, limit);
        if (entries.isEmpty()) {
            player.method_64398(formatPlainFeedback("NeoProtect: no recent records found."));
            return;
        }

        long now = System.currentTimeMillis();
        player.method_64398(class_2561.method_43470("----- NeoProtect -----").method_27692(class_124.field_1075));
        player.method_64398(
            class_2561.method_43470("Recent: ").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(timeInput).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470("radius " + radius).method_27692(class_124.field_1068))
        );
        for (LogEntry entry : entries) {
            player.method_64398(formatEntry(level, entry, now));
        }
        player.method_64398(class_2561.method_43470("----------------------").method_27692(class_124.field_1075));
    }

    /**
     * Flushing first makes rows still queued in memory visible to the query.
     */
    public List<LogEntry> lookup(class_3218 level, class_2338 pos, int radius, int limit) {
        if (!enabled) {
            return List.of();
        }
        database.flush();
        return database.queryArea(dimensionId(level), pos.method_10263(), pos.method_10264(), pos.method_10260(), radius, limit);
    }

    /**
     * The query gets a cutoff of now minus seconds; for example, seconds = 300 gives a cutoff five
     * minutes ago.
     */
    public List<LogEntry> recent(class_3218 level, class_2338 pos, int radius, int seconds, int limit) {
        if (!enabled) {
            return List.of();
        }
        database.flush();
        return database.queryRecentArea(
            dimensionId(level),
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260(),
            radius,
            Instant.now().minusSeconds(seconds),
            limit
        );
    }

    /**
     * Radius is clamped only from above, and at most ROLLBACK_MAX_RECORDS rows are fetched. Rows
     * are applied in the order the query returns them, which matters when several rows touch the
     * same position.
     */
    public RollbackResult rollback(
        class_3218 level,
        class_2338 center,
        int radius,
        int seconds,
        String actorName,
        RollbackSelector selector
    ) {
        if (!enabled) {
            return new RollbackResult(0, 0, 0, 0);
        }
        database.flush();

        // Example: a requested radius of 50 with a configured maximum of 32 queries radius 32.
        int clampedRadius = Math.min(radius, NeoProtectConfig.ROLLBACK_MAX_RADIUS.get());
        List<LogEntry> entries = database.queryRollback(
            dimensionId(level),
            center.method_10263(),
            center.method_10264(),
            center.method_10260(),
            clampedRadius,
            Instant.now().minusSeconds(seconds),
            actorName,
            selector,
            NeoProtectConfig.ROLLBACK_MAX_RECORDS.get()
        );

        int blockChanges = 0;
        int containerTransactions = 0;
        int itemUnits = 0;
        int skippedEntries = 0;

        for (LogEntry entry : entries) {
            if (!entry.isRollbackable()) {
                skippedEntries++;
                continue;
            }
            // The selector is checked again here even though it was also passed to the query.
            if (!selector.includes(entry.actionType())) {
                skippedEntries++;
                continue;
            }

            // A block row whose restore fails counts as skipped and is not counted as a block
            // change.
            if (entry.actionType().isBlockAction()) {
                if (applyBlockRollback(level, entry)) {
                    blockChanges++;
                } else {
                    skippedEntries++;
                }
                continue;
            }

            // A row that is neither a block nor a container action is neither counted nor skipped.
            if (entry.actionType().isContainerAction()) {
                int moved = rollbackContainerChange(level, entry);
                if (moved > 0) {
                    containerTransactions++;
                    itemUnits += moved;
                } else {
                    skippedEntries++;
                }
            }
        }

        return new RollbackResult(blockChanges, containerTransactions, itemUnits, skippedEntries);
    }

    /**
     * Reads counters directly from the database and is not gated by enabled. Pending is
     * highlighted when above zero, and dropped is highlighted in a warning colour when above zero.
     */
    public class_2561 statsMessage() {
        class_5250 message = class_2561.method_43470("----- NeoProtect -----").method_27692(class_124.field_1075)
            .method_10852(class_2561.method_43470("\n"))
            .method_10852(class_2561.method_43470("Stats: ").method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470("summary").method_27692(class_124.field_1068));
        appendPanelLine(message, "persisted", Long.toString(database.persistedCount()), class_124.field_1060);
        appendPanelLine(
            message,
            "pending",
            Integer.toString(database.pendingCount()),
            database.pendingCount() > 0 ? class_124.field_1054 : class_124.field_1060
        );
        appendPanelLine(message, "dropped", Long.toString(database.droppedCount()), database.droppedCount() > 0L ? class_124.field_1061 : class_124.field_1060);
        return message.method_10852(class_2561.method_43470("\n----------------------").method_27692(class_124.field_1075));
    }

    /**
     * For each captured position, compares the first-seen snapshot with the world now and logs
     * every difference as BLOCK_PLACE with the session's held item.
     */
    private void flushPlacementSession(BlockMutationSession session) {
        for (Map.Entry<class_2338, BlockSnapshot> entry : session.beforeSnapshots.entrySet()) {
            class_2338 pos = entry.getKey();
            BlockSnapshot before = entry.getValue();
            class_2680 afterState = session.level.method_8320(pos);
            BlockSnapshot after = NbtSerializers.snapshotBlock(session.level, afterState, session.level.method_8321(pos));
            if (snapshotsEqual(before, after)) {
                continue;
            }
            // Ignition items only count when they actually left fire behind.
            if (session.kind == MutationKind.FIRE_IGNITE && !(afterState.method_26204() instanceof class_4770)) {
                continue;
            }

            enqueueBlockChange(
                session.timestamp,
                session.actorId,
                session.actorName,
                session.level,
                pos,
                ActionType.BLOCK_PLACE,
                before,
                after,
                session.heldItem,
                "place"
            );

            // Any placement that leaves a class_4770 block, not just ignition, is recorded as a
            // fire cause so later spread and burning inherit this actor.
            if (NeoProtectConfig.TRACK_FIRE.get() && afterState.method_26204() instanceof class_4770) {
                causeTracker.recordFireCause(session.level, pos, session.actorId, session.actorName);
            }
        }
    }

    /**
     * Compares states only. A position that became class_4770 is logged as a placement and
     * recorded as a new cause; a non-empty block that became empty is logged as a break; any other
     * change is ignored.
     */
    private void flushFireSession(BlockMutationSession session, class_3218 level, class_2338 origin) {
        for (Map.Entry<class_2338, BlockSnapshot> entry : session.beforeSnapshots.entrySet()) {
            class_2338 pos = entry.getKey();
            BlockSnapshot before = entry.getValue();
            // An empty before snapshot stands for the default state of class_2246.field_10124.
            class_2680 beforeState = before.isEmpty() ? class_2246.field_10124.method_9564() : NbtSerializers.deserializeBlockState(level, before.stateData());
            class_2680 afterState = level.method_8320(pos);

            if (beforeState.equals(afterState)) {
                continue;
            }

            if (afterState.method_26204() instanceof class_4770) {
                causeTracker.recordFireCause(level, pos, session.actorId, session.actorName);
                BlockSnapshot after = NbtSerializers.snapshotBlock(level, afterState, level.method_8321(pos));
                enqueueBlockChange(session.timestamp, session.actorId, session.actorName, level, pos, ActionType.BLOCK_PLACE, before, after, class_1799.field_8037, "fire");
                continue;
            }

            // A block that burned away is attributed to the nearest known fire or explosion cause.
            if (!beforeState.method_26215() && afterState.method_26215()) {
                CauseTracker.CauseRecord fireCause = inheritNearestFire(level, pos);
                // A vanished block with no recent cause nearby is logged only if a fire block
                // touches it, and is then attributed to the unknown actor.
                if (fireCause == null && !hasAdjacentFire(level, pos)) {
                    continue;
                }

                UUID actorId = fireCause == null ? UNKNOWN_ACTOR : fireCause.actorId();
                String actorName = fireCause == null ? "unknown" : fireCause.actorName();
                BlockSnapshot after = NbtSerializers.snapshotBlock(level, class_2246.field_10124.method_9564(), null);
                enqueueBlockChange(session.timestamp, actorId, actorName, level, pos, ActionType.BLOCK_BREAK, before, after, class_1799.field_8037, "fire");
            }
        }
    }

    /**
     * Returns the innermost session or null. It drops the ThreadLocal once the stack is empty, and
     * withInitial recreates an empty deque on the next get.
     */
    @Nullable
    private BlockMutationSession popLastSession() {
        ArrayDeque<BlockMutationSession> sessions = mutationSessions.get();
        if (sessions.isEmpty()) {
            return null;
        }
        BlockMutationSession session = sessions.removeLast();
        if (sessions.isEmpty()) {
            mutationSessions.remove();
        }
        return session;
    }

    /**
     * Byte-wise comparison of both state and block entity data; Arrays.equals treats two nulls as
     * equal.
     */
    private boolean snapshotsEqual(BlockSnapshot first, BlockSnapshot second) {
        return Arrays.equals(first.stateData(), second.stateData()) && Arrays.equals(first.blockEntityData(), second.blockEntityData());
    }

    /**
     * Restores the before snapshot, using the default class_2246.field_10124 state when it is
     * empty, with flag 3. The block entity data is written only after the state is set, and a
     * rejected set is reported as false.
     */
    private boolean applyBlockRollback(class_3218 level, LogEntry entry) {
        class_2338 pos = new class_2338(entry.x(), entry.y(), entry.z());
        BlockSnapshot target = entry.beforeSnapshot();
        class_2680 state = target.isEmpty() ? class_2246.field_10124.method_9564() : NbtSerializers.deserializeBlockState(level, target.stateData());
        if (!level.method_8652(pos, state, 3)) {
            return false;
        }
        if (!target.isEmpty()) {
            NbtSerializers.restoreBlockEntity(level, pos, target.blockEntityData());
        }
        return true;
    }

    /**
     * Needs the container still present at the position, stored item data and a positive count;
     * otherwise it returns 0 and the caller counts the row as skipped.
     */
    private int rollbackContainerChange(class_3218 level, LogEntry entry) {
        class_2338 pos = new class_2338(entry.x(), entry.y(), entry.z());
        class_2586 blockEntity = level.method_8321(pos);
        if (!(blockEntity instanceof class_1263 container) || entry.itemData() == null || entry.itemCount() <= 0) {
            return 0;
        }

        class_1799 target = NbtSerializers.deserializeItem(level.method_30349(), entry.itemData());
        if (target.method_7960()) {
            return 0;
        }

        // Undo an addition by removing items, undo a take by putting them back.
        int moved = entry.actionType() == ActionType.CONTAINER_ADD
            ? removeMatchingItems(container, target, entry.itemCount())
            : addMatchingItems(container, target, entry.itemCount());
        // A partial move still counts; the container is marked with method_5431 and method_8413 is
        // called with the unchanged state so the change propagates.
        if (moved > 0) {
            container.method_5431();
            blockEntity.method_5431();
            class_2680 state = level.method_8320(pos);
            level.method_8413(pos, state, state, 3);
        }
        return moved;
    }

    /**
     * Builds "- (age) | actor | verb | target", plus " | metadata" when present. Neither switch
     * has a default, so a new ActionType constant must be added to both.
     */
    private class_2561 formatEntry(class_3218 level, LogEntry entry, long nowMillis) {
        String age = "(" + RelativeTime.ago(nowMillis, entry.timestamp()) + ")";
        String actor = entry.actorName();
        String verb = switch (entry.actionType()) {
            case BLOCK_PLACE -> "placed";
            case BLOCK_BREAK -> "broke";
            case BLOCK_MODIFY -> "modified";
            case CONTAINER_ADD -> "added";
            case CONTAINER_TAKE -> "took";
        };

        String target = "";
        if (entry.actionType().isBlockAction()) {
            // A break shows the block that was there before; places and modifies show the block
            // that resulted.
            byte[] stateData = entry.actionType() == ActionType.BLOCK_BREAK ? entry.beforeState() : entry.afterState();
            if (stateData != null && stateData.length > 0) {
                class_2680 state = NbtSerializers.deserializeBlockState(level, stateData);
                target = class_7923.field_41175.method_10221(state.method_26204()).toString();
            } else {
                target = "minecraft:air";
            }
        } else if (entry.itemId() != null) {
            // Example: a count of 3 with item id minecraft:stone renders as "3x minecraft:stone".
            target = entry.itemCount() + "x " + entry.itemId();
        }

        class_124 verbColor = switch (entry.actionType()) {
            case BLOCK_PLACE -> class_124.field_1060;
            case BLOCK_BREAK -> class_124.field_1061;
            case BLOCK_MODIFY -> class_124.field_1075;
            case CONTAINER_ADD -> class_124.field_1060;
            case CONTAINER_TAKE -> class_124.field_1061;
        };

        class_5250 line = class_2561.method_43470("- ").method_27692(class_124.field_1075)
            .method_10852(class_2561.method_43470(age).method_27692(class_124.field_1078))
            .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470(actor).method_27692(actor.equals("unknown") ? class_124.field_1080 : class_124.field_1065))
            .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470(verb).method_27692(verbColor))
            .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470(target).method_27692(class_124.field_1068));
        if (entry.metadata() != null && !entry.metadata().isBlank()) {
            line.method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470(entry.metadata()).method_27692(class_124.field_1075));
        }
        return line;
    }

    /**
     * Appends one "\n- label | value" line to the panel, changing it in place.
     */
    private void appendPanelLine(class_5250 panel, String label, String value, class_124 valueColor) {
        panel.method_10852(class_2561.method_43470("\n- ").method_27692(class_124.field_1075))
            .method_10852(class_2561.method_43470(label).method_27692(class_124.field_1078))
            .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470(value).method_27692(valueColor));
    }

    private static class_2561 formatPlainFeedback(String message) {
        return class_2561.method_43470(message).method_27692(class_124.field_1078);
    }

    /**
     * Scans slots in order and takes from stacks that match target under class_1799.method_31577.
     * Example: amount 10 with matching stacks of 4 and 8 takes 4, then 6, and returns 10.
     */
    private int removeMatchingItems(class_1263 container, class_1799 target, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < container.method_5439() && remaining > 0; slot++) {
            class_1799 current = container.method_5438(slot);
            if (current.method_7960() || !class_1799.method_31577(current, target)) {
                continue;
            }

            int removed = Math.min(remaining, current.method_7947());
            current.method_7934(removed);
            if (current.method_7960()) {
                // A stack emptied by the removal is replaced with class_1799.field_8037 in its
                // slot.
                container.method_5447(slot, class_1799.field_8037);
            }
            remaining -= removed;
        }
        return amount - remaining;
    }

    /**
     * Returns how many were placed, which is less than amount when the container fills up.
     * Example: amount 70 with one matching stack at 60 of 64 adds 4, then puts 64 in an empty slot
     * and 2 in the next.
     */
    private int addMatchingItems(class_1263 container, class_1799 target, int amount) {
        int remaining = amount;
        // Top up existing matching stacks first, then fill empty slots.
        for (int slot = 0; slot < container.method_5439() && remaining > 0; slot++) {
            class_1799 current = container.method_5438(slot);
            if (current.method_7960() || !class_1799.method_31577(current, target)) {
                continue;
            }

            // Math.max guards against a stack already above its method_7914 limit, which would
            // otherwise give a negative free count.
            int free = Math.max(0, current.method_7914() - current.method_7947());
            if (free == 0) {
                continue;
            }

            int moved = Math.min(remaining, free);
            current.method_7933(moved);
            remaining -= moved;
        }

        for (int slot = 0; slot < container.method_5439() && remaining > 0; slot++) {
            class_1799 current = container.method_5438(slot);
            if (!current.method_7960()) {
                continue;
            }

            // Each empty slot gets a fresh method_7972 copy of target, capped at that item's
            // method_7914 size.
            class_1799 inserted = target.method_7972();
            int moved = Math.min(remaining, inserted.method_7914());
            inserted.method_7939(moved);
            container.method_5447(slot, inserted);
            remaining -= moved;
        }

        return amount - remaining;
    }

    /**
     * Convenience overloads that stamp the current time and, for a player, take the actor's id and
     * name.
     */
    private void enqueueBlockChange(class_3222 player, class_3218 level, class_2338 pos, ActionType actionType, BlockSnapshot before, BlockSnapshot after, class_1799 heldItem, String metadata) {
        enqueueBlockChange(System.currentTimeMillis(), player.method_5667(), player.method_5477().getString(), level, pos, actionType, before, after, heldItem, metadata);
    }

    private void enqueueBlockChange(UUID actorId, String actorName, class_3218 level, class_2338 pos, ActionType actionType, BlockSnapshot before, BlockSnapshot after, class_1799 heldItem, String metadata) {
        enqueueBlockChange(System.currentTimeMillis(), actorId, actorName, level, pos, actionType, before, after, heldItem, metadata);
    }

    private void enqueueBlockChange(long timestamp, UUID actorId, String actorName, class_3218 level, class_2338 pos, ActionType actionType, BlockSnapshot before, BlockSnapshot after, class_1799 heldItem, String metadata) {
        String itemId = null;
        String itemName = null;
        byte[] itemData = null;
        int itemCount = 0;
        // With an empty held item, the item fields stay null and the count stays 0.
        if (!heldItem.method_7960()) {
            itemId = NbtSerializers.itemId(heldItem);
            itemName = heldItem.method_7964().getString();
            itemData = NbtSerializers.serializeItem(heldItem, level.method_30349());
            itemCount = heldItem.method_7947();
        }

        database.enqueue(new LogEntry(
            timestamp,
            dimensionId(level),
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260(),
            actorId,
            actorName,
            actionType,
            before.stateData(),
            before.blockEntityData(),
            after.stateData(),
            after.blockEntityData(),
            itemId,
            itemName,
            itemData,
            itemCount,
            metadata
        ));
    }

    @Nullable
    private CauseTracker.CauseRecord inheritNearestExplosion(class_3218 level, class_2338 pos) {
        // The window is configured in seconds and converted to milliseconds; for example, a
        // 10-second window gives a cutoff 10,000 ms before now.
        long cutoff = System.currentTimeMillis() - (NeoProtectConfig.ATTRIBUTION_WINDOW_SECONDS.get() * 1000L);
        return causeTracker.findNearestExplosion(level, pos, NeoProtectConfig.ATTRIBUTION_RADIUS.get(), cutoff);
    }

    @Nullable
    private CauseTracker.CauseRecord inheritNearestFire(class_3218 level, class_2338 pos) {
        long cutoff = System.currentTimeMillis() - (NeoProtectConfig.ATTRIBUTION_WINDOW_SECONDS.get() * 1000L);
        CauseTracker.CauseRecord fire = causeTracker.findNearestFire(level, pos, NeoProtectConfig.ATTRIBUTION_RADIUS.get(), cutoff);
        if (fire != null) {
            return fire;
        }
        return causeTracker.findNearestExplosion(level, pos, NeoProtectConfig.ATTRIBUTION_RADIUS.get(), cutoff);
    }

    /**
     * True for the two named items, or for any class_1747 item whose block is a class_4770.
     */
    private boolean isFireIgnitionItem(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        return id.equals("minecraft:flint_and_steel")
            || id.equals("minecraft:fire_charge")
            || stack.method_7909() instanceof class_1747 blockItem && blockItem.method_7711() instanceof class_4770;
    }

    // Block items place against the clicked face, so inspect the neighbouring position instead.
    private class_2338 resolveInspectPosition(class_1799 stack, class_2338 clicked, @Nullable class_2350 face) {
        // Without a face there is no neighbour to move to, so the clicked position is used.
        if (face == null) {
            return clicked;
        }
        if (stack.method_7909() instanceof class_1747) {
            return clicked.method_10093(face);
        }
        return clicked;
    }

    /**
     * Checks the neighbour in every class_2350 direction and stops at the first class_4770 block.
     */
    private boolean hasAdjacentFire(class_3218 level, class_2338 pos) {
        for (class_2350 direction : class_2350.values()) {
            class_2680 state = level.method_8320(pos.method_10093(direction));
            if (state.method_26204() instanceof class_4770) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key's method_29177 id string is computed once per key and reused afterwards.
     */
    private String dimensionId(class_1937 level) {
        return dimensionIds.computeIfAbsent(level.method_27983(), key -> key.method_29177().toString());
    }

    /**
     * PLACE and FIRE_IGNITE sessions are closed by finishItemUseCapture, and FIRE_TICK sessions by
     * finishFireTickCapture.
     */
    private enum MutationKind {
        PLACE,
        FIRE_IGNITE,
        FIRE_TICK
    }

    /**
     * Collects the first-seen "before" snapshot for each position changed while this session is
     * innermost. The timestamp is fixed when the session opens, so all rows it produces share that
     * time.
     */
    private static final class BlockMutationSession {
        private final MutationKind kind;
        private final long timestamp;
        private final UUID actorId;
        private final String actorName;
        private final class_3218 level;
        private final class_2338 origin;
        private final class_1799 heldItem;
        private final Map<class_2338, BlockSnapshot> beforeSnapshots = new HashMap<>();

        private BlockMutationSession(MutationKind kind, long timestamp, UUID actorId, String actorName, class_3218 level, class_2338 origin, class_1799 heldItem) {
            this.kind = kind;
            this.timestamp = timestamp;
            this.actorId = actorId;
            this.actorName = actorName;
            this.level = level;
            this.origin = origin;
            this.heldItem = heldItem;
        }

        /**
         * The origin is the player's own position from method_24515, not the clicked block.
         */
        private static BlockMutationSession forPlayer(MutationKind kind, class_3222 player, class_3218 level, class_1799 heldItem) {
            return new BlockMutationSession(kind, System.currentTimeMillis(), player.method_5667(), player.method_5477().getString(), level, player.method_24515(), heldItem);
        }

        private static BlockMutationSession forCause(MutationKind kind, UUID actorId, String actorName, class_3218 level, class_2338 origin, class_1799 heldItem) {
            return new BlockMutationSession(kind, System.currentTimeMillis(), actorId, actorName, level, origin, heldItem);
        }
    }

    /**
     * Holds raw bytes for the fast equality test on close and a structured snapshot for the item
     * diff.
     */
    private record OpenContainerSession(
        UUID playerId,
        class_5321<class_1937> dimension,
        class_2338 pos,
        String containerType,
        byte[] beforeBlockEntityData,
        ContainerSnapshot beforeSnapshot
    ) {
    }

    /**
     * Keeps the live before state for the next-tick equality test, and its serialized bytes for
     * the log row.
     */
    private record PendingBlockInteraction(
        UUID playerId,
        String playerName,
        class_5321<class_1937> dimension,
        class_2338 pos,
        class_2680 beforeState,
        byte[] beforeStateData,
        byte[] beforeBlockEntityData,
        class_1799 heldItem,
        long readyTick
    ) {
    }
}
