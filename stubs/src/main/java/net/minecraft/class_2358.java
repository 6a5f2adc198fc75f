package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's FireBlock; its tick burns and spreads without chance. */
public class class_2358 extends class_4770 {

    /** Each flammable neighbour burns away, and fire spreads into each air neighbour touching a flammable block. */
    public void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        List<class_2338> burning = new ArrayList<>();
        List<class_2338> spreading = new ArrayList<>();
        for (class_2350 direction : class_2350.values()) {
            class_2338 side = pos.method_10093(direction);
            class_2680 sideState = level.method_8320(side);
            if (sideState.method_26204().isFlammable()) {
                burning.add(side);
            } else if (sideState.method_26215() && touchesFlammable(level, side)) {
                spreading.add(side);
            }
        }
        for (class_2338 side : burning) {
            level.method_8652(side, class_2246.field_10124.method_9564(), 3);
        }
        for (class_2338 side : spreading) {
            level.method_8652(side, method_9564(), 3);
        }
    }

    private static boolean touchesFlammable(class_3218 level, class_2338 pos) {
        for (class_2350 direction : class_2350.values()) {
            if (level.method_8320(pos.method_10093(direction)).method_26204().isFlammable()) {
                return true;
            }
        }
        return false;
    }
}
