package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's LivingEntity. */
public class class_1309 extends class_1297 {

    private class_1309 lastHurtByMob;

    public class_1309(class_1299 type, UUID uuid, String name, class_2338 blockPosition) {
        super(type, uuid, name, blockPosition);
    }

    public class_1309 method_6065() {
        return this.lastHurtByMob;
    }

    public void setLastHurtByMob(class_1309 attacker) {
        this.lastHurtByMob = attacker;
    }
}
