package net.minecraft;

/** Stand-in for Minecraft's Registries: the keys of the registries. */
public final class class_7924 {

    public static final class_5321<class_2378<class_2248>> field_41254 = new class_5321<>(class_2960.parse("root"), class_2960.parse("block"));

    private class_7924() {
    }
}
