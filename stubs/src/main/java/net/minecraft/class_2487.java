package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's CompoundTag: named tags, kept in the order they were put. */
public final class class_2487 implements class_2520 {

    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public Map<String, class_2520> entries() {
        return this.entries;
    }

    public void put(String key, class_2520 value) {
        this.entries.put(key, value);
    }

    public class_2520 get(String key) {
        return this.entries.get(key);
    }

    public String getString(String key) {
        return get(key) instanceof class_2519 tag ? tag.value() : "";
    }

    public int getInt(String key) {
        return get(key) instanceof class_2497 tag ? tag.value() : 0;
    }
}
