package net.minecraft;

import java.util.Map;

/** Stand-in for Minecraft's BuiltInRegistries, holding the stand-in's blocks, items and entity types. */
public final class class_7923 {

    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    public static final class_2378<class_1299> field_41177 = new class_2378<>();

    static {
        field_41175.register("air", new class_2248(false, null, Map.of()));
        field_41175.register("fire", new class_2358());
        withItem("stone", new class_2248(false, null, Map.of()));
        withItem("dirt", new class_2248(false, null, Map.of()));
        withItem("oak_planks", new class_2248(true, null, Map.of()));
        withItem("chest", new class_2248(false, class_2595::new, Map.of()));
        withItem("lever", new class_2248(false, null, Map.of("powered", "false")));
        field_41178.register("flint_and_steel", new class_1792(1));
        field_41178.register("diamond", new class_1792(64));
        for (String type : new String[]{"player", "tnt", "creeper"}) {
            field_41177.register(type, new class_1299());
        }
    }

    private class_7923() {
    }

    private static void withItem(String name, class_2248 block) {
        field_41175.register(name, block);
        field_41178.register(name, new class_1747(block));
    }
}
