package net.minecraft;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

/** Stand-in for Minecraft's ServerPlayerGameMode: a player's right and left clicks on blocks. */
public class class_3225 {

    /** useItemOn: a chest opens, a lever toggles (unless a sneaking player holds an item), else the held block or fire goes on the face's air neighbour. */
    public class_1269 method_14262(class_3222 player, class_1937 level, class_1799 stack, class_1268 hand, class_3965 hitResult) {
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hitResult);
        if (result != class_1269.field_5811) {
            return result;
        }
        class_2338 pos = hitResult.method_17777();
        class_2680 state = level.method_8320(pos);
        boolean usesBlock = !player.method_5715() || player.method_6047().method_7960() && player.method_6079().method_7960();
        if (usesBlock && level.method_8321(pos) instanceof class_1263 container) {
            player.openContainer(container);
            return class_1269.field_5812;
        }
        if (usesBlock && state.properties().containsKey("powered")) {
            level.method_8652(pos, state.with("powered", String.valueOf(!Boolean.parseBoolean(state.properties().get("powered")))), 3);
            return class_1269.field_5812;
        }
        class_2338 target = pos.method_10093(hitResult.method_17780());
        if (!level.method_8320(target).method_26215()) {
            return class_1269.field_5811;
        }
        if (stack.method_7909() instanceof class_1747 blockItem) {
            level.method_8652(target, blockItem.method_7711().method_9564(), 3);
            // Takes one item whatever the game mode, where Minecraft leaves the stack unchanged in
            // creative.
            stack.method_7934(1);
            return class_1269.field_5812;
        }
        if (!stack.method_7960() && stack.method_7909() == class_7923.field_41178.get("flint_and_steel")) {
            level.method_8652(target, class_7923.field_41175.get("fire").method_9564(), 3);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /** A left click that breaks the block, unless an AttackBlockCallback listener cancels it. */
    public void destroyBlock(class_3222 player, class_1937 level, class_2338 pos) {
        if (AttackBlockCallback.EVENT.invoker().interact(player, level, class_1268.MAIN_HAND, pos, class_2350.UP) != class_1269.field_5811) {
            return;
        }
        class_2680 state = level.method_8320(pos);
        class_2586 blockEntity = level.method_8321(pos);
        // PlayerBlockBreakEvents.BEFORE is never fired here, so only AttackBlockCallback can stop
        // the break; with Fabric API, BEFORE listeners can cancel it too.
        if (level.method_8652(pos, class_2246.field_10124.method_9564(), 3)) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
        }
    }
}
