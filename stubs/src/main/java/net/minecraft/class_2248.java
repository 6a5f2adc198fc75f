package net.minecraft;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/** Stand-in for Minecraft's Block: whether it burns, its block entity if any, and its default properties. */
public class class_2248 {

    private final boolean flammable;
    private final Function<class_2338, class_2586> blockEntityFactory;
    private final class_2680 defaultState;

    public class_2248(boolean flammable, Function<class_2338, class_2586> blockEntityFactory, Map<String, String> properties) {
        this.flammable = flammable;
        this.blockEntityFactory = blockEntityFactory;
        this.defaultState = new class_2680(this, new TreeMap<>(properties));
    }

    public class_2680 method_9564() {
        return this.defaultState;
    }

    public boolean isFlammable() {
        return this.flammable;
    }

    public class_2586 newBlockEntity(class_2338 pos) {
        return this.blockEntityFactory == null ? null : this.blockEntityFactory.apply(pos);
    }
}
