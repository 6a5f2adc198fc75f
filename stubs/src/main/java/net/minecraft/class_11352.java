package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's TagValueInput: a ValueInput over a tag. */
public record class_11352(class_8942 problemReporter, class_2487 tag) implements class_11368 {

    /**
     * registryAccess is ignored, where Minecraft builds registry-aware ops from it.
     */
    public static class_11368 method_71417(class_8942 problemReporter, class_5455 registryAccess, class_2487 tag) {
        return new class_11352(problemReporter, tag);
    }

    @Override
    public List<class_2520> list(String key) {
        return this.tag.get(key) instanceof class_2499 list ? list.items() : List.of();
    }
}
