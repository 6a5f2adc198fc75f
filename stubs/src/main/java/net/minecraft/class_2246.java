package net.minecraft;

/** Stand-in for Minecraft's Blocks. */
public final class class_2246 {

    public static final class_2248 field_10124 = class_7923.field_41175.get("air");

    private class_2246() {
    }
}
