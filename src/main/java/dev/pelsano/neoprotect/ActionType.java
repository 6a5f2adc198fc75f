/*
 * Defines five action kinds, each with an integer code and a rollback flag. fromCode maps a stored
 * code back to its constant, and the two predicates split the block actions from the container
 * actions.
 */
package dev.pelsano.neoprotect;

public enum ActionType {
    BLOCK_PLACE(1, true),
    BLOCK_BREAK(2, true),
    BLOCK_MODIFY(3, true),
    CONTAINER_ADD(4, true),
    CONTAINER_TAKE(5, true);

    private final int code;
    private final boolean rollbackable;

    ActionType(int code, boolean rollbackable) {
        this.code = code;
        this.rollbackable = rollbackable;
    }

    public int code() {
        return this.code;
    }

    public boolean rollbackable() {
        return this.rollbackable;
    }

    public boolean isBlockAction() {
        return this == BLOCK_PLACE || this == BLOCK_BREAK || this == BLOCK_MODIFY;
    }

    public boolean isContainerAction() {
        return this == CONTAINER_ADD || this == CONTAINER_TAKE;
    }

    /**
     * Scans values() in declaration order. The codes are 1 to 5, so a code such as 0 or 6 throws
     * IllegalArgumentException rather than returning null.
     */
    public static ActionType fromCode(int code) {
        for (var value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown action code: " + code);
    }
}
