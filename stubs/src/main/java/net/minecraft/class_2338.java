package net.minecraft;

/** Stand-in for Minecraft's BlockPos (always immutable here). */
public record class_2338(int x, int y, int z) {

    public int method_10263() {
        return this.x;
    }

    public int method_10264() {
        return this.y;
    }

    public int method_10260() {
        return this.z;
    }

    public class_2338 method_10062() {
        return this;
    }

    public class_2338 method_10093(class_2350 direction) {
        return new class_2338(this.x + direction.x, this.y + direction.y, this.z + direction.z);
    }

    public static class_2338 method_49638(class_243 position) {
        return new class_2338((int) Math.floor(position.x()), (int) Math.floor(position.y()), (int) Math.floor(position.z()));
    }

    public String method_23854() {
        return this.x + ", " + this.y + ", " + this.z;
    }
}
