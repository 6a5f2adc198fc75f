package net.minecraft;

/** Stand-in for Minecraft's Explosion. */
public interface class_1927 {

    /** The indirect source: the player who lit the TNT, or the creeper. */
    class_1309 method_8347();

    /** The direct source: the TNT or the creeper. */
    class_1297 method_46406();

    class_243 method_55109();
}
