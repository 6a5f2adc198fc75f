/*
 * Pairs serialized block-state bytes with block-entity bytes; only the state bytes decide
 * emptiness.
 */
package dev.pelsano.neoprotect;

public record BlockSnapshot(byte[] stateData, byte[] blockEntityData) {
    public boolean isEmpty() {
        return this.stateData == null || this.stateData.length == 0;
    }
}
