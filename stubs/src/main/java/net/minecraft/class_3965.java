package net.minecraft;

/** Stand-in for Minecraft's BlockHitResult: the block clicked and the face. */
public record class_3965(class_2338 pos, class_2350 face) {

    public class_2338 method_17777() {
        return this.pos;
    }

    public class_2350 method_17780() {
        return this.face;
    }
}
