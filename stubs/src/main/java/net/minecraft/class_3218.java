package net.minecraft;

/** Stand-in for Minecraft's ServerLevel. */
public class class_3218 extends class_1937 {

    public class_3218(class_5321<class_1937> dimension, class_5455 registryAccess) {
        super(dimension, registryAccess);
    }
}
