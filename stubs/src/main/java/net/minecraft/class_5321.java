package net.minecraft;

/** Stand-in for Minecraft's ResourceKey: the id of a value within the registry it belongs to. */
public record class_5321<T>(class_2960 registry, class_2960 location) {

    public class_2960 method_29177() {
        return this.location;
    }
}
