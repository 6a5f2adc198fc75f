/*
 * Which action kinds a rollback covers, tested in memory by includes and in SQL by a fixed list of
 * action codes, parsed from command text.
 */
package dev.pelsano.neoprotect;

import java.util.Locale;

public enum RollbackScope {
    BLOCKS,
    CONTAINERS,
    BOTH;

    public boolean includes(ActionType actionType) {
        return switch (this) {
            case BLOCKS -> actionType.isBlockAction();
            case CONTAINERS -> actionType.isContainerAction();
            case BOTH -> true;
        };
    }

    public String actionSqlFilter() {
        return switch (this) {
            case BLOCKS -> "1, 2, 3";
            case CONTAINERS -> "4, 5";
            case BOTH -> "1, 2, 3, 4, 5";
        };
    }

    /**
     * Case-insensitive with the root locale; singular and plural forms are accepted, "all" means
     * BOTH, anything else throws, and a null value throws from toLowerCase.
     */
    public static RollbackScope parse(String value) {
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "blocks", "block" -> BLOCKS;
            case "containers", "container" -> CONTAINERS;
            case "both", "all" -> BOTH;
            default -> throw new IllegalArgumentException("Unknown rollback scope: " + value);
        };
    }
}
