package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for Minecraft's Player; ids are offline-mode ids made from the name. */
public abstract class class_1657 extends class_1309 {

    protected class_1657(String name, class_2338 blockPosition) {
        super(class_7923.field_41177.get("player"), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, blockPosition);
    }
}
