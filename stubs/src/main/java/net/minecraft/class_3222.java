package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for Minecraft's ServerPlayer: a main hand, an empty off hand, an open container and a chat. */
public class class_3222 extends class_1657 {

    public final class_3225 gameMode = new class_3225();
    private final Consumer<String> chat;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1263 openContainer;

    public class_3222(String name, class_2338 blockPosition, Consumer<String> chat) {
        super(name, blockPosition);
        this.chat = chat;
    }

    public class_1799 method_6047() {
        return this.mainHand;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.MAIN_HAND ? this.mainHand : method_6079();
    }

    /** The off hand, which nothing fills here. */
    public class_1799 method_6079() {
        return class_1799.field_8037;
    }

    public void setMainHand(class_1799 stack) {
        this.mainHand = stack;
    }

    public void method_64398(class_2561 message) {
        this.chat.accept(message.getString());
    }

    public class_1263 openContainer() {
        return this.openContainer;
    }

    public void openContainer(class_1263 container) {
        this.openContainer = container;
    }

    /** doCloseContainer. */
    public void method_14247() {
        // Minecraft falls back to the player's inventory menu; here nothing is left open, so
        // openContainer() gives null.
        this.openContainer = null;
    }
}
