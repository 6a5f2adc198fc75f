package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's Level: its blocks and block entities, kept in maps. */
public abstract class class_1937 {

    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final class_5321<class_1937> dimension;
    private final class_5455 registryAccess;

    protected class_1937(class_5321<class_1937> dimension, class_5455 registryAccess) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    public class_2680 method_8320(class_2338 pos) {
        return this.blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public class_2586 method_8321(class_2338 pos) {
        return this.blockEntities.get(pos);
    }

    public class_5455 method_30349() {
        return this.registryAccess;
    }

    public class_5321<class_1937> method_27983() {
        return this.dimension;
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_30092(pos, state, flags, 512);
    }

    /** Sets the state; a new block drops the old block entity and brings its own. False when nothing changed. */
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int recursionLeft) {
        class_2680 old = method_8320(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.method_26215()) {
            this.blocks.remove(pos);
        } else {
            this.blocks.put(pos, state);
        }
        if (old.method_26204() != state.method_26204()) {
            this.blockEntities.remove(pos);
            class_2586 blockEntity = state.method_26204().newBlockEntity(pos);
            if (blockEntity != null) {
                this.blockEntities.put(pos, blockEntity);
            }
        }
        // flags and recursionLeft go unused, so unlike Minecraft no neighbour or shape updates and
        // no place or remove hooks run.
        method_8413(pos, old, state, flags);
        return true;
    }

    /** sendBlockUpdated: tells watching clients; the stand-in has none. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }
}
