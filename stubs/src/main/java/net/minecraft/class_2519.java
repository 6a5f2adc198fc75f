package net.minecraft;

/** Stand-in for Minecraft's StringTag. */
public record class_2519(String value) implements class_2520 {
}
