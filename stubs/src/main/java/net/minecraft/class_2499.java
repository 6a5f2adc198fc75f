package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's ListTag. */
public record class_2499(List<class_2520> items) implements class_2520 {
}
