package net.minecraft;

/** Stand-in for Minecraft's permissions; field_63211 is the operator permission that /neoprotect requires. */
public record class_12099(int level) {

    public static final class_12099 field_63211 = new class_12099(2);

    /** What a command source may do. */
    @FunctionalInterface
    public interface PermissionSet {
        boolean hasPermission(class_12099 permission);
    }
}
