/*
 * Captures the non-empty slots of a container as a map from each serialized single-count item to
 * its total count. Equal items in different slots merge into one entry. diff compares two such
 * snapshots and returns one add or take change per item whose total changed.
 */
package dev.pelsano.neoprotect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1263;
import net.minecraft.class_5455;

public final class ContainerSnapshot {

    private final String containerType;
    private final Map<ByteArrayKey, SnapshotStack> stacks;

    private ContainerSnapshot(String containerType, Map<ByteArrayKey, SnapshotStack> stacks) {
        this.containerType = containerType;
        this.stacks = stacks;
    }

    public String containerType() {
        return this.containerType;
    }

    public static ContainerSnapshot capture(String containerType, class_1263 container, class_5455 registryAccess) {
        Map<ByteArrayKey, SnapshotStack> stacks = new HashMap<>();
        for (int slot = 0; slot < container.method_5439(); slot++) {
            var stack = container.method_5438(slot);
            if (stack.method_7960()) {
                continue;
            }

            var single = stack.method_7972();
            single.method_7939(1); // Keyed without the count, so the same item at another count matches.
            byte[] itemData = NbtSerializers.serializeItem(single, registryAccess);
            ByteArrayKey key = new ByteArrayKey(itemData);
            SnapshotStack existing = stacks.get(key);
            if (existing == null) {
                // The first slot holding an item supplies the stored id and name. For example, 10
                // in slot 0 and 5 in slot 3 of the same item end up as one entry with count 15.
                stacks.put(key, new SnapshotStack(
                        key,
                        NbtSerializers.itemId(stack),
                        stack.method_7964().getString(),
                        itemData,
                        stack.method_7947()
                ));
            } else {
                // The record is immutable, so a new one with the summed count replaces the old
                // entry.
                stacks.put(key, existing.withCount(existing.count + stack.method_7947()));
            }
        }
        return new ContainerSnapshot(containerType, stacks);
    }

    public List<InventoryChange> diff(ContainerSnapshot after) {
        Map<ByteArrayKey, SnapshotStack> remaining = new HashMap<>(after.stacks);
        List<InventoryChange> changes = new ArrayList<>();

        // Examples: a before count of 15 with an after count of 9 gives a take of 6. An after
        // count of 20 gives an add of 5. A missing after entry counts as 0 and gives a take of 15.
        // Equal counts give nothing.
        for (var before : this.stacks.values()) {
            SnapshotStack afterStack = remaining.remove(before.key);
            int afterCount = afterStack == null ? 0 : afterStack.count;
            if (afterCount > before.count) {
                // afterStack is non-null here, because afterCount is at least 2 whenever it
                // exceeds a before count.
                changes.add(afterStack.toChange(afterCount - before.count, ActionType.CONTAINER_ADD));
            } else if (afterCount < before.count) {
                changes.add(before.toChange(before.count - afterCount, ActionType.CONTAINER_TAKE));
            }
        }

        // Keys still left exist only in the after snapshot, so each is a pure addition.
        for (var added : remaining.values()) {
            changes.add(added.toChange(added.count, ActionType.CONTAINER_ADD));
        }

        return changes;
    }

    private record SnapshotStack(
            ByteArrayKey key,
            String itemId,
            String itemName,
            byte[] itemData,
            int count
    ) {
        private SnapshotStack withCount(int count) {
            return new SnapshotStack(this.key, this.itemId, this.itemName, this.itemData, count);
        }

        private InventoryChange toChange(int count, ActionType actionType) {
            return new InventoryChange(this.itemId, this.itemName, this.itemData, count, actionType);
        }
    }

    /**
     * Wraps the byte array so the map compares contents instead of array identity. The hash is
     * computed once, so the array must not change after construction.
     */
    private static final class ByteArrayKey {

        private final byte[] data;
        private final int hash;

        private ByteArrayKey(byte[] data) {
            this.data = data;
            this.hash = Arrays.hashCode(data);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ByteArrayKey key && Arrays.equals(this.data, key.data);
        }

        @Override
        public int hashCode() {
            return this.hash;
        }
    }
}
