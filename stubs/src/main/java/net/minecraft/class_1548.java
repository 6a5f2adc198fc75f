package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's Creeper. */
public class class_1548 extends class_1309 {

    public class_1548(class_2338 blockPosition) {
        super(class_7923.field_41177.get("creeper"), UUID.randomUUID(), "Creeper", blockPosition);
    }
}
