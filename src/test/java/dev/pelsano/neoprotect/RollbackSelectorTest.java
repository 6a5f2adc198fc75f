/*
 * Checks parsing of rollback selectors, which are an optional + or - direction followed by a scope
 * word. It also checks which action types and which SQL code list each selector yields.
 */
package dev.pelsano.neoprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RollbackSelectorTest {

    @Test
    void parsesScopesDirectionsAndAliases() {
        // No sign means both directions. Input is trimmed and read regardless of case, and
        // singular forms and ALL are accepted as scope aliases.
        assertEquals(new RollbackSelector(RollbackScope.BLOCKS, RollbackDirection.BOTH), RollbackSelector.parse("blocks"));
        assertEquals(new RollbackSelector(RollbackScope.CONTAINERS, RollbackDirection.PLUS), RollbackSelector.parse("+containers"));
        assertEquals(new RollbackSelector(RollbackScope.BOTH, RollbackDirection.MINUS), RollbackSelector.parse(" -Both "));
        assertEquals(RollbackScope.BLOCKS, RollbackScope.parse("block"));
        assertEquals(RollbackScope.CONTAINERS, RollbackScope.parse("container"));
        assertEquals(RollbackScope.BOTH, RollbackScope.parse("ALL"));
    }

    @Test
    void refusesUnknownAndEmptySelectors() {
        // An unknown word, a sign with no scope, blank text and null each throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> RollbackSelector.parse("wood"));
        assertThrows(IllegalArgumentException.class, () -> RollbackSelector.parse("+"));
        assertThrows(IllegalArgumentException.class, () -> RollbackSelector.parse("  "));
        assertThrows(IllegalArgumentException.class, () -> RollbackSelector.parse(null));
    }

    @Test
    void eachSelectorIncludesAndFiltersItsActionTypes() {
        Set<ActionType> blocks = EnumSet.of(ActionType.BLOCK_PLACE, ActionType.BLOCK_BREAK, ActionType.BLOCK_MODIFY);
        Set<ActionType> containers = EnumSet.of(ActionType.CONTAINER_ADD, ActionType.CONTAINER_TAKE);
        Map<String, Set<ActionType>> expected = Map.of(
                "blocks", blocks,
                "+blocks", EnumSet.of(ActionType.BLOCK_PLACE),
                "-blocks", EnumSet.of(ActionType.BLOCK_BREAK),
                "containers", containers,
                "+containers", EnumSet.of(ActionType.CONTAINER_ADD),
                "-containers", EnumSet.of(ActionType.CONTAINER_TAKE),
                "both", EnumSet.allOf(ActionType.class),
                "+both", EnumSet.of(ActionType.BLOCK_PLACE, ActionType.CONTAINER_ADD),
                "-both", EnumSet.of(ActionType.BLOCK_BREAK, ActionType.CONTAINER_TAKE));

        // For every selector and every action type, includes must agree with the expected set. A +
        // keeps placements and adds, a - keeps breaks and takes, and BLOCK_MODIFY belongs only to
        // unsigned blocks and both.
        expected.forEach((raw, types) -> {
            RollbackSelector selector = RollbackSelector.parse(raw);
            for (ActionType type : ActionType.values()) {
                assertEquals(types.contains(type), selector.includes(type), raw + " includes " + type);
            }
            // The expected filter joins the codes as text sorted as strings, so 10 would come
            // before 2, separated by a comma and a space.
            String codes = types.stream().map(type -> Integer.toString(type.code())).sorted().collect(Collectors.joining(", "));
            assertEquals(codes, selector.actionSqlFilter(), raw);
        });
    }
}
