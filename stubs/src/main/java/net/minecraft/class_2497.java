package net.minecraft;

/** Stand-in for Minecraft's IntTag. */
public record class_2497(int value) implements class_2520 {
}
