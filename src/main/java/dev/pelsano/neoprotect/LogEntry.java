/*
 * Records one action at a dimension and block position, with its actor, action type, the state and
 * block-entity bytes before and after, item details and a metadata string. The accessors below
 * regroup each before or after byte pair into a BlockSnapshot.
 */
package dev.pelsano.neoprotect;

import java.util.UUID;

public record LogEntry(
        long timestamp,
        String dimension,
        int x,
        int y,
        int z,
        UUID actorUuid,
        String actorName,
        ActionType actionType,
        byte[] beforeState,
        byte[] beforeBlockEntity,
        byte[] afterState,
        byte[] afterBlockEntity,
        String itemId,
        String itemName,
        byte[] itemData,
        int itemCount,
        String metadata
) {
    /**
     * Delegates to the action type, so every entry of one type answers the same; all five current
     * types return true.
     */
    public boolean isRollbackable() {
        return this.actionType.rollbackable();
    }

    public BlockSnapshot beforeSnapshot() {
        return new BlockSnapshot(this.beforeState, this.beforeBlockEntity);
    }

    public BlockSnapshot afterSnapshot() {
        return new BlockSnapshot(this.afterState, this.afterBlockEntity);
    }
}
