package net.minecraft;

/** Stand-in for Minecraft's EntityType; its id comes from the ENTITY_TYPE registry. */
public final class class_1299 {
}
