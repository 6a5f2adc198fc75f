package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ServerExplosion: destroys every non-air block within its radius of the centre. */
public class class_9892 implements class_1927 {

    private final class_3218 level;
    private final class_1297 source;
    private final class_1309 indirectSource;
    private final class_243 center;
    private final int radius;

    public class_9892(class_3218 level, class_1297 source, class_1309 indirectSource, class_243 center, int radius) {
        this.level = level;
        this.source = source;
        this.indirectSource = indirectSource;
        this.center = center;
        this.radius = radius;
    }

    @Override
    public class_1309 method_8347() {
        return this.indirectSource;
    }

    @Override
    public class_1297 method_46406() {
        return this.source;
    }

    @Override
    public class_243 method_55109() {
        return this.center;
    }

    public class_3218 method_64504() {
        return this.level;
    }

    /** explode. */
    public void method_61737() {
        class_2338 middle = class_2338.method_49638(this.center);
        List<class_2338> blocks = new ArrayList<>();
        for (int x = -this.radius; x <= this.radius; x++) {
            for (int y = -this.radius; y <= this.radius; y++) {
                for (int z = -this.radius; z <= this.radius; z++) {
                    class_2338 pos = new class_2338(middle.method_10263() + x, middle.method_10264() + y, middle.method_10260() + z);
                    // A plain sphere, with no rays, randomness or blast resistance, unlike
                    // Minecraft, where sturdy blocks such as obsidian survive.
                    if (x * x + y * y + z * z <= this.radius * this.radius && !this.level.method_8320(pos).method_26215()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        method_61732(blocks);
    }

    /** Destroys the blocks. */
    public void method_61732(List<class_2338> blocks) {
        for (class_2338 pos : blocks) {
            // Unlike Minecraft, there are no drops, no entity damage and no fire; each block
            // simply becomes air.
            this.level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
    }
}
