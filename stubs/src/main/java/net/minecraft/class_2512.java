package net.minecraft;

import java.util.Map;

/** Stand-in for Minecraft's NbtUtils: block states as {Name, Properties} tags. */
public final class class_2512 {

    private class_2512() {
    }

    public static class_2487 method_10686(class_2680 state) {
        class_2487 tag = new class_2487();
        tag.put("Name", new class_2519(class_7923.field_41175.method_10221(state.method_26204()).toString()));
        if (!state.properties().isEmpty()) {
            class_2487 properties = new class_2487();
            state.properties().forEach((name, value) -> properties.put(name, new class_2519(value)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    public static class_2680 method_10681(class_2378<class_2248> blocks, class_2487 tag) {
        class_2248 block = blocks.get(tag.getString("Name"));
        if (block == null) {
            return class_2246.field_10124.method_9564();
        }
        class_2680 state = block.method_9564();
        if (tag.get("Properties") instanceof class_2487 properties) {
            for (Map.Entry<String, class_2520> property : properties.entries().entrySet()) {
                state = state.with(property.getKey(), ((class_2519) property.getValue()).value());
            }
        }
        return state;
    }
}
