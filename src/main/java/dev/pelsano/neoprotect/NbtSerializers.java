/*
 * Converts block states, block entities and item stacks to and from NBT byte arrays. Every path
 * goes through serializeTag and deserializeTag, which write and read a class_2487 tag on in-memory
 * streams with class_2507 and turn IOException into IllegalStateException. Null input serializes
 * to null bytes. Null or empty bytes deserialize to a fallback: the default state of
 * class_2246.field_10124 for block states, class_1799.field_8037 for items, and no change for
 * block entities. Steps that need registries take them from the level or from the caller's
 * class_5455.
 */
package dev.pelsano.neoprotect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.minecraft.class_11352;
import net.minecraft.class_11368;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2509;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_5455;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8942;

import org.jetbrains.annotations.Nullable;

public final class NbtSerializers {

    private NbtSerializers() {
    }

    /**
     * Encodes the state through class_2512.method_10686 before writing bytes; the block-entity
     * half is null when blockEntity is null.
     */
    public static BlockSnapshot snapshotBlock(class_1937 level, class_2680 state, @Nullable class_2586 blockEntity) {
        return new BlockSnapshot(serializeTag(class_2512.method_10686(state)), serializeBlockEntity(level, blockEntity));
    }

    public static byte[] serializeBlockEntity(class_1937 level, @Nullable class_2586 blockEntity) {
        if (blockEntity == null) {
            return null;
        }
        return serializeTag(blockEntity.method_38242(level.method_30349()));
    }

    public static byte[] serializeTag(@Nullable class_2487 tag) {
        if (tag == null) {
            return null;
        }
        try (var output = new ByteArrayOutputStream()) {
            class_2507.method_10634(tag, output);
            return output.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to serialize NBT", exception);
        }
    }

    @Nullable
    public static class_2487 deserializeTag(@Nullable byte[] data) {
        // Zero-length arrays are treated like null, so an empty BlockSnapshot's bytes also give
        // null here.
        if (data == null || data.length == 0) {
            return null;
        }
        try (var input = new ByteArrayInputStream(data)) {
            return class_2507.method_10629(input, NbtAccounterHolder.UNLIMITED);
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to deserialize NBT", exception);
        }
    }

    public static class_2680 deserializeBlockState(class_1937 level, byte[] data) {
        var tag = deserializeTag(data);
        if (tag == null) {
            // With no stored state this returns a default state, never null.
            return class_2246.field_10124.method_9564();
        }
        // Resolves the tag against the class_7924.field_41254 registry taken from the level's
        // registry access.
        return class_2512.method_10681(level.method_30349().method_30530(class_7924.field_41254), tag);
    }

    public static void restoreBlockEntity(class_1937 level, class_2338 pos, @Nullable byte[] blockEntityData) {
        if (blockEntityData == null || blockEntityData.length == 0) {
            return;
        }
        // Only loads into a block entity already present at pos and never creates one, so a
        // missing entity or an undecodable tag makes this a no-op.
        var blockEntity = level.method_8321(pos);
        var tag = deserializeTag(blockEntityData);
        if (blockEntity == null || tag == null) {
            return;
        }
        // Wraps the tag in a class_11368 input built with the level's registries, loads it with
        // method_58690, then calls method_5431 on the same entity.
        class_11368 input = class_11352.method_71417(class_8942.field_60348, level.method_30349(), tag);
        blockEntity.method_58690(input);
        blockEntity.method_5431();
    }

    public static byte[] serializeItem(class_1799 stack, class_5455 registryAccess) {
        // Builds registry-aware ops over class_2509.field_11560. An encode failure throws here,
        // unlike decoding, which falls back.
        var dynamicOps = class_6903.method_46632(class_2509.field_11560, registryAccess);
        class_2520 encoded = class_1799.field_24671.encodeStart(dynamicOps, stack)
                .result()
                .orElseThrow(() -> new IllegalStateException("Failed to encode ItemStack"));
        // serializeTag accepts only class_2487, so any other tag type is rejected and its class
        // name is reported.
        if (!(encoded instanceof class_2487 tag)) {
            throw new IllegalStateException("ItemStack serialized into unexpected tag type: " + encoded.getClass().getName());
        }
        return serializeTag(tag);
    }

    public static class_1799 deserializeItem(class_5455 registryAccess, byte[] data) {
        var tag = deserializeTag(data);
        if (tag == null) {
            return class_1799.field_8037;
        }
        var dynamicOps = class_6903.method_46632(class_2509.field_11560, registryAccess);
        // A parse failure returns class_1799.field_8037, the same value that empty data gives.
        return class_1799.field_24671.parse(dynamicOps, tag).result().orElse(class_1799.field_8037);
    }

    public static String itemId(class_1799 stack) {
        // Looks up the stack's method_7909 result in the class_7923.field_41178 registry and
        // returns that key as a string.
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    /**
     * A holder class delays creating the shared class_2505 accounter until deserializeTag first
     * reads UNLIMITED. The single instance is then reused for every read.
     */
    private static final class NbtAccounterHolder {
        private static final class_2505 UNLIMITED = class_2505.method_53898();
    }
}
