/*
 * Carries one inventory change: item id, name, serialized item bytes, count and action type.
 */
package dev.pelsano.neoprotect;

public record InventoryChange(
        String itemId,
        String itemName,
        byte[] itemData,
        int count,
        ActionType actionType
) {
}
