package net.minecraft;

/** Stand-in for Minecraft's Item. */
public class class_1792 {

    private final int maxStackSize;

    public class_1792(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int maxStackSize() {
        return this.maxStackSize;
    }
}
