package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's Entity. */
public class class_1297 {

    private final class_1299 type;
    private final UUID uuid;
    private final String name;
    private final class_2338 blockPosition;
    private boolean sneaking;

    public class_1297(class_1299 type, UUID uuid, String name, class_2338 blockPosition) {
        this.type = type;
        this.uuid = uuid;
        this.name = name;
        this.blockPosition = blockPosition;
    }

    public UUID method_5667() {
        return this.uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(this.name);
    }

    public class_1299 method_5864() {
        return this.type;
    }

    public class_2338 method_24515() {
        return this.blockPosition;
    }

    /** isShiftKeyDown. */
    public boolean method_5715() {
        return this.sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }
}
