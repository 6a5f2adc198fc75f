package net.minecraft;

import com.mojang.serialization.DynamicOps;

/**
 * Stand-in for Minecraft's RegistryOps. The stand-in's codecs find items in the built-in registries,
 * so the ops they are given need nothing more than the format's own.
 */
public final class class_6903 {

    private class_6903() {
    }

    public static <T> DynamicOps<T> method_46632(DynamicOps<T> ops, class_5455 registryAccess) {
        // Returns ops unwrapped, unlike Minecraft.
        return ops;
    }
}
