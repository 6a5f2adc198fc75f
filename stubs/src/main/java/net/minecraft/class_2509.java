package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Stand-in for Minecraft's NbtOps: DynamicOps over tags. */
public final class class_2509 implements DynamicOps<class_2520> {

    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {
    }

    @Override
    public class_2520 emptyMap() {
        return new class_2487();
    }

    @Override
    public class_2520 createString(String value) {
        return new class_2519(value);
    }

    @Override
    public class_2520 createInt(int value) {
        return new class_2497(value);
    }

    /**
     * Changes the given compound in place, where Minecraft's NbtOps works on a copy.
     */
    @Override
    public class_2520 set(class_2520 map, String key, class_2520 value) {
        ((class_2487) map).put(key, value);
        return map;
    }

    @Override
    public DataResult<class_2520> get(class_2520 input, String key) {
        class_2520 value = input instanceof class_2487 compound ? compound.get(key) : null;
        return value == null ? DataResult.error("No key " + key + " in " + input) : DataResult.success(value);
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 tag ? DataResult.success(tag.value()) : DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        // Only int tags count as numbers here.
        return input instanceof class_2497 tag ? DataResult.success(tag.value()) : DataResult.error("Not a number: " + input);
    }
}
