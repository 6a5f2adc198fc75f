package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Stand-in for Minecraft's ItemStack: an item and a count, encoded as {id, count}. */
public final class class_1799 {

    public static final class_1799 field_8037 = new class_1799(null, 0);

    public static final Codec<class_1799> field_24671 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            if (stack.method_7960()) {
                return DataResult.error("Empty stack can't be encoded");
            }
            T map = ops.set(ops.emptyMap(), "id", ops.createString(class_7923.field_41178.method_10221(stack.item).toString()));
            return DataResult.success(ops.set(map, "count", ops.createInt(stack.count)));
        }

        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "id").flatMap(ops::getStringValue).flatMap(id -> {
                class_1792 item = class_7923.field_41178.get(id);
                if (item == null) {
                    return DataResult.error("Unknown item: " + id);
                }
                return ops.get(input, "count").flatMap(ops::getNumberValue).flatMap(count -> DataResult.success(new class_1799(item, count.intValue())));
            });
        }
    };

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** The item, or none (air) once the stack is used up. */
    public class_1792 method_7909() {
        // Gives null for an empty stack, where Minecraft gives the air item.
        return method_7960() ? null : this.item;
    }

    public boolean method_7960() {
        return this.item == null || this.count <= 0;
    }

    public int method_7947() {
        return this.count;
    }

    public class_2561 method_7964() {
        // Minecraft gives the item's display name; here it is the id's path, or Air.
        return class_2561.method_43470(method_7960() ? "Air" : class_7923.field_41178.method_10221(this.item).path());
    }

    public class_1799 method_7972() {
        return new class_1799(this.item, this.count);
    }

    public void method_7934(int amount) {
        this.count -= amount;
    }

    public void method_7933(int amount) {
        this.count += amount;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public int method_7914() {
        return this.item == null ? 64 : this.item.maxStackSize();
    }

    public static boolean method_31577(class_1799 first, class_1799 second) {
        // Compares the raw item fields, so a used-up stack still matches its old item; Minecraft
        // treats an empty stack as air.
        return first.item == second.item;
    }

    @Override
    public String toString() {
        return this.count + "x " + class_7923.field_41178.method_10221(this.item);
    }
}
