package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/** Stand-in for Minecraft's Registry: values and their ids, both ways. */
public final class class_2378<T> {

    private final Map<class_2960, T> values = new HashMap<>();
    private final Map<T, class_2960> keys = new IdentityHashMap<>();

    public T register(String path, T value) {
        class_2960 id = new class_2960("minecraft", path);
        // A second value under one id replaces the first here, where Minecraft throws.
        this.values.put(id, value);
        this.keys.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return this.keys.get(value);
    }

    public T get(String id) {
        return this.values.get(class_2960.parse(id));
    }
}
