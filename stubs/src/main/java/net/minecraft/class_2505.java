package net.minecraft;

/** Stand-in for Minecraft's NbtAccounter: how much a tag read may take; the stand-in only has the unlimited one. */
public final class class_2505 {

    private class_2505() {
    }

    public static class_2505 method_53898() {
        return new class_2505();
    }
}
