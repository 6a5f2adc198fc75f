package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission, and where replies go. */
public class class_2168 {

    private final class_1297 entity;
    private final class_243 position;
    private final class_3218 level;
    private final int permissionLevel;
    private final Consumer<class_2561> output;

    public class_2168(class_1297 entity, class_243 position, class_3218 level, int permissionLevel, Consumer<class_2561> output) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public class_1297 method_9228() {
        return this.entity;
    }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored; Minecraft would also pass the message on to operators.
        this.output.accept(message.get());
    }

    public void method_9213(class_2561 message) {
        this.output.accept(message);
    }

    public class_3218 method_9225() {
        return this.level;
    }

    public class_243 method_9222() {
        return this.position;
    }

    public class_12099.PermissionSet method_75037() {
        return permission -> permission.level() <= this.permissionLevel;
    }
}
