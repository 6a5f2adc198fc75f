/*
 * Rollback tallies; totalOperations adds block changes and container transactions, not items or
 * skips.
 */
package dev.pelsano.neoprotect;

public record RollbackResult(int blockChanges, int containerTransactions, int itemUnits, int skippedEntries) {

    public int totalOperations() {
        return blockChanges + containerTransactions;
    }
}
