package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Minecraft's ChestBlockEntity: 27 slots, saved as Items: [{Slot, id, count}]. */
public class class_2595 extends class_2586 implements class_1263 {

    private final class_1799[] items = new class_1799[27];

    public class_2595(class_2338 pos) {
        super("minecraft:chest", pos);
        Arrays.fill(this.items, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return this.items.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return this.items[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.items[slot] = stack;
    }

    @Override
    protected void saveAdditional(class_2487 tag) {
        List<class_2520> saved = new ArrayList<>();
        for (int slot = 0; slot < this.items.length; slot++) {
            if (!this.items[slot].method_7960()) {
                class_2487 item = (class_2487) class_1799.field_24671.encodeStart(class_2509.field_11560, this.items[slot]).result().orElseThrow();
                // Slot is an int tag here; Minecraft writes a byte.
                item.put("Slot", new class_2497(slot));
                saved.add(item);
            }
        }
        tag.put("Items", new class_2499(saved));
    }

    @Override
    protected void loadAdditional(class_11368 input) {
        Arrays.fill(this.items, class_1799.field_8037);
        for (class_2520 item : input.list("Items")) {
            // An out-of-range Slot throws here, where Minecraft's ContainerHelper skips it.
            this.items[((class_2487) item).getInt("Slot")] = class_1799.field_24671.parse(class_2509.field_11560, item).result().orElse(class_1799.field_8037);
        }
    }
}
