/*
 * Which side a rollback selector keeps: additions (PLUS), removals (MINUS) or both.
 */
package dev.pelsano.neoprotect;

public enum RollbackDirection {
    PLUS,
    MINUS,
    BOTH
}
