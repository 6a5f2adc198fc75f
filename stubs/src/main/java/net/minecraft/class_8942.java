package net.minecraft;

/** Stand-in for Minecraft's ProblemReporter; DISCARDING drops what it is told. */
public interface class_8942 {

    class_8942 field_60348 = new class_8942() {
    };
}
