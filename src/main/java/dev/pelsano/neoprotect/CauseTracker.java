/*
 * Keeps recent fire and explosion causes in two history deques, each capped at 4096 records with
 * the newest at the back, plus a map from each explosion object still being processed to its
 * record. Callers record causes as they happen. Later lookups first drop records older than a
 * cutoff from the front of the deque, then return the closest remaining record in the same level
 * within a radius. beginExplosion puts one record into both the pending map and the explosion
 * history, and takeExplosion removes it from the map only.
 */
package dev.pelsano.neoprotect;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1548;
import net.minecraft.class_1927;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class CauseTracker {

    private final ArrayDeque<CauseRecord> fireCauses = new ArrayDeque<>();
    private final ArrayDeque<CauseRecord> explosionCauses = new ArrayDeque<>();
    /**
     * Keyed by object identity, so two explosion objects that compare equal still get separate
     * entries.
     */
    private final Map<class_1927, CauseRecord> pendingExplosions = new IdentityHashMap<>();

    public void clear() {
        this.fireCauses.clear();
        this.explosionCauses.clear();
        this.pendingExplosions.clear();
    }

    public void recordFireStart(class_3222 player, class_3218 level, class_2338 pos) {
        this.recordFireCause(level, pos, player.method_5667(), player.method_5477().getString());
    }

    public void recordFireCause(class_3218 level, class_2338 pos, UUID actorId, String actorName) {
        this.record(this.fireCauses, new CauseRecord(System.currentTimeMillis(), level, pos, actorId, actorName));
    }

    public CauseRecord beginExplosion(class_3218 level, class_1927 explosion, UUID actorId, String actorName) {
        var impact = class_2338.method_49638(explosion.method_55109());
        var record = new CauseRecord(System.currentTimeMillis(), level, impact, actorId, actorName);
        this.pendingExplosions.put(explosion, record);
        this.record(this.explosionCauses, record);
        return record;
    }

    /**
     * Returns null if the explosion was never begun or was already taken, so only the first call
     * for a given explosion gets its record.
     */
    public CauseRecord takeExplosion(class_1927 explosion) {
        return this.pendingExplosions.remove(explosion);
    }

    public CauseRecord findNearestExplosion(class_3218 level, class_2338 pos, int radius, long cutoffMillis) {
        return this.findNearest(this.explosionCauses, level, pos, radius, cutoffMillis);
    }

    public CauseRecord findNearestFire(class_3218 level, class_2338 pos, int radius, long cutoffMillis) {
        return this.findNearest(this.fireCauses, level, pos, radius, cutoffMillis);
    }

    /**
     * Checks the same cases as resolveExplosionActorName, so the UUID and the name always come
     * from the same class_3222 or are both null.
     */
    public static UUID resolveExplosionActorUuid(class_1927 explosion) {
        var indirect = explosion.method_8347();
        if (indirect instanceof class_3222 player) {
            return player.method_5667();
        }
        if (indirect instanceof class_1548 creeper) {
            var attacker = creeper.method_6065();
            if (attacker instanceof class_3222 player) {
                return player.method_5667();
            }
        }
        return null;
    }

    public static String resolveExplosionActorName(class_1927 explosion) {
        var indirect = explosion.method_8347();
        if (indirect instanceof class_3222 player) {
            return player.method_5477().getString();
        }
        if (indirect instanceof class_1548 creeper) {
            var attacker = creeper.method_6065();
            if (attacker instanceof class_3222 player) {
                return player.method_5477().getString();
            }
        }
        return null;
    }

    /**
     * Evicts the oldest records first, so adding a 4097th record drops the one at the front.
     */
    private void record(ArrayDeque<CauseRecord> deque, CauseRecord record) {
        deque.addLast(record);
        while (deque.size() > 4096) {
            deque.removeFirst();
        }
    }

    /**
     * Records in another level are skipped by reference comparison. Because the check uses
     * `distance >= bestDistance`, the earliest record wins a tie.
     */
    private CauseRecord findNearest(ArrayDeque<CauseRecord> deque, class_3218 level, class_2338 pos, int radius, long cutoffMillis) {
        this.prune(deque, cutoffMillis);
        CauseRecord best = null;
        long bestDistance = Long.MAX_VALUE;
        // Comparing squared distances avoids a square root, so the radius is applied as a sphere.
        // For example, an offset of (3, 4, 0) gives 25, which radius 5 still accepts.
        int radiusSq = radius * radius;
        for (var candidate : deque) {
            if (candidate.level != level) {
                continue;
            }
            // Uses long so that squaring large coordinate differences cannot overflow int.
            long dx = candidate.pos.method_10263() - pos.method_10263();
            long dy = candidate.pos.method_10264() - pos.method_10264();
            long dz = candidate.pos.method_10260() - pos.method_10260();
            long distance = dx * dx + dy * dy + dz * dz;
            if (distance > radiusSq || distance >= bestDistance) {
                continue;
            }
            best = candidate;
            bestDistance = distance;
        }
        return best;
    }

    /**
     * Assumes timestamps rise from front to back and stops at the first record at or after the
     * cutoff. Anything pruned is gone for later queries too, even ones with an older cutoff.
     */
    private void prune(ArrayDeque<CauseRecord> deque, long cutoffMillis) {
        while (!deque.isEmpty()) {
            var first = deque.peekFirst();
            if (first.timestamp >= cutoffMillis) {
                break;
            }
            deque.removeFirst();
        }
    }

    public record CauseRecord(
            long timestamp,
            class_3218 level,
            class_2338 pos,
            UUID actorId,
            String actorName
    ) {
    }
}
