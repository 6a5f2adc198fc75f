package net.minecraft;

import java.util.Random;

/** Stand-in for Minecraft's RandomSource. */
public class class_5819 extends Random {
}
