package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for Minecraft's BlockState: a block with values for its properties. */
public record class_2680(class_2248 block, Map<String, String> properties) {

    public class_2248 method_26204() {
        return this.block;
    }

    public boolean method_26215() {
        return this.block == class_2246.field_10124;
    }

    /** This state with one property changed; a property the block does not have is ignored. */
    public class_2680 with(String property, String value) {
        if (!this.properties.containsKey(property)) {
            return this;
        }
        Map<String, String> changed = new TreeMap<>(this.properties);
        changed.put(property, value);
        return new class_2680(this.block, changed);
    }

    @Override
    public String toString() {
        String id = class_7923.field_41175.method_10221(this.block).toString();
        return this.properties.isEmpty() ? id : id + this.properties.toString().replace('{', '[').replace('}', ']').replace(" ", "");
    }
}
