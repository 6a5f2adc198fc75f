package net.minecraft;

/** Stand-in for Minecraft's Tag: compound, list, string and int tags. */
public interface class_2520 {
}
