package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's ValueInput: what a block entity loads from. */
public interface class_11368 {

    /** The list saved under the key, or an empty one. */
    List<class_2520> list(String key);
}
