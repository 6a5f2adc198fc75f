package net.minecraft;

import java.util.Map;

/** Stand-in for Minecraft's BaseFireBlock. */
public abstract class class_4770 extends class_2248 {

    protected class_4770() {
        super(false, null, Map.of());
    }
}
