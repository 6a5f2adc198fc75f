package net.minecraft;

/** Stand-in for Minecraft's InteractionResult: PASS, SUCCESS and CONSUME. */
public enum class_1269 {
    field_5811,
    field_5812,
    field_21466;

    public boolean method_23665() {
        return this != field_5811;
    }
}
