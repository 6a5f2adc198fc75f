/*
 * Checks logging of breaks, placements and lever toggles, along with the lookup, recent, inspect
 * and rollback commands, through scripted server sessions on a temporary world. The shared setup
 * makes Steve an operator and places stone at 0 64 0 and 1 64 0, plus a lever at 2 64 0. In these
 * assertions, lines Steve receives carry a [Steve] prefix and console replies carry none.
 */
package dev.pelsano.neoprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerBlockJobsTest {

    @TempDir
    Path world;

    private String run(String... lines) throws Exception {
        String[] setup = {"join Steve", "op Steve", "setblock 0 64 0 stone", "setblock 1 64 0 stone", "setblock 2 64 0 lever"};
        return ServerScript.run(world, setup, lines);
    }

    @Test
    void aBreakIsLogged() throws Exception {
        String output = run("break Steve 1 64 0", "as Steve neoprotect lookup 1 64 0", "block 1 64 0");

        ServerScript.assertHas(output, "[Steve] - (now) | Steve | broke | minecraft:stone | break", "1, 64, 0: minecraft:air");
    }

    @Test
    void aPlacementIsLoggedAndUsesUpTheHeldStack() throws Exception {
        // Only one plank is given, so the placement at 0 65 0 uses it up and the second click, on
        // 1 64 0, places nothing.
        String output = run("give Steve oak_planks 1", "use Steve 0 64 0 up", "use Steve 1 64 0 up",
                "as Steve neoprotect lookup 0 65 0", "block 0 65 0", "block 1 65 0");

        ServerScript.assertHas(output, "[Steve] - (now) | Steve | placed | minecraft:oak_planks | place",
                "0, 65, 0: minecraft:oak_planks", "1, 65, 0: minecraft:air");
    }

    @Test
    void aToggledLeverIsLoggedAsModifiedOnTheNextTick() throws Exception {
        // The lookup before the tick finds nothing and the one after it finds the toggle, so a
        // lever change is logged only once a tick passes.
        String output = run("use Steve 2 64 0 up", "as Steve neoprotect lookup 2 64 0", "tick", "as Steve neoprotect lookup 2 64 0");

        ServerScript.assertHas(output, "[Steve] NeoProtect: no matching records found.\n[Steve] ----- NeoProtect -----\n[Steve] Location: 2, 64, 0\n"
                + "[Steve] - (now) | Steve | modified | minecraft:lever | modify");
    }

    @Test
    void lookupIsNewestFirstWithinRadiusAndLimit() throws Exception {
        // With radius 2 and limit 10, both records show, newest (the lever) first. Radius 1 from 0
        // 64 0 drops the lever at x 2, and limit 1 keeps only the lever. The console lookup finds
        // 2 records at 0 64 0 and 0 at 9 64 9.
        String output = run("break Steve 1 64 0", "tick", "use Steve 2 64 0 up", "tick",
                "as Steve neoprotect lookup 0 64 0 2 10", "as Steve neoprotect lookup 0 64 0 1 10",
                "as Steve neoprotect lookup 0 64 0 2 1", "neoprotect lookup 0 64 0 2", "neoprotect lookup 9 64 9");

        String modified = "[Steve] - (now) | Steve | modified | minecraft:lever | modify\n";
        String broke = "[Steve] - (now) | Steve | broke | minecraft:stone | break\n";
        String location = "[Steve] Location: 0, 64, 0\n";
        String end = "[Steve] ----------------------\n";
        ServerScript.assertHas(output, location + modified + broke + end, location + broke + end, location + modified + end,
                "NeoProtect returned 2 record(s).", "NeoProtect returned 0 record(s).");
    }

    @Test
    void recentListsWhatChangedAroundThePlayerWithinTheTime() throws Exception {
        // After 25 ticks the break no longer falls inside a 1s window, so the second recent finds
        // nothing.
        String output = run("break Steve 1 64 0", "as Steve neoprotect recent 1h 5", "tick 25", "as Steve neoprotect recent 1s 5");

        ServerScript.assertHas(output, "[Steve] Recent: 1h | radius 5\n[Steve] - (now) | Steve | broke | minecraft:stone | break",
                "[Steve] NeoProtect: no recent records found.");
    }

    @Test
    void inspectShowsHistoryInsteadOfBreakingOrPlacing() throws Exception {
        // With inspect on, the break at 0 64 0 shows that block's empty history. The dirt click on
        // its east face shows the history of 1 64 0, where the dirt would land. Neither block
        // changes, and a second inspect turns the mode off.
        String output = run("break Steve 1 64 0", "give Steve dirt 5", "as Steve neoprotect inspect",
                "break Steve 0 64 0", "use Steve 0 64 0 east", "block 0 64 0", "block 1 64 0", "as Steve neoprotect inspect");

        ServerScript.assertHas(output, "[Steve] NeoProtect inspect enabled.\n[Steve] NeoProtect: no matching records found.\n"
                + "[Steve] ----- NeoProtect -----\n[Steve] Location: 1, 64, 0\n[Steve] - (now) | Steve | broke | minecraft:stone | break",
                "0, 64, 0: minecraft:stone", "1, 64, 0: minecraft:air", "[Steve] NeoProtect inspect disabled.");
    }

    @Test
    void rollbackUndoesBlocksByDirectionAndPlayer() throws Exception {
        // Alex's dirt lands at 0 64 -1. The rollback filtered by actor removes only that dirt, and
        // -blocks restores the broken stone while keeping the planks. Then +blocks removes the
        // planks but leaves the lever toggle, which only the unsigned blocks rollback sets back to
        // unpowered.
        String output = run("break Steve 1 64 0", "use Steve 2 64 0 up", "tick", "give Steve oak_planks 10", "use Steve 0 64 0 up", "tick",
                "join Alex", "give Alex dirt 1", "use Alex 0 64 0 north",
                "as Steve neoprotect rollback blocks 1h 5 Alex", "block 0 64 -1", "block 0 65 0",
                "as Steve neoprotect rollback -blocks 1h 5", "block 1 64 0", "block 0 65 0",
                "as Steve neoprotect rollback +blocks 1h 5", "block 0 65 0", "block 2 64 0",
                "as Steve neoprotect rollback blocks 1h 5", "block 2 64 0");

        ServerScript.assertHas(output, "- actor | Alex\n- blocks | 1", "0, 64, -1: minecraft:air\n0, 65, 0: minecraft:oak_planks",
                "1, 64, 0: minecraft:stone\n0, 65, 0: minecraft:oak_planks",
                "0, 65, 0: minecraft:air\n2, 64, 0: minecraft:lever[powered=true]", "2, 64, 0: minecraft:lever[powered=false]");
    }

    @Test
    void badTimesScopesAndConsoleOnlyUsesAreRefused() throws Exception {
        // Each line fails before changing anything. The console may not use recent or inspect,
        // wood is not a scope, and rollback refuses 1y, so the stone at 1 64 0 stays broken.
        String output = run("break Steve 1 64 0", "as Steve neoprotect recent 10x 5", "as Steve neoprotect recent 0s 5",
                "neoprotect recent 1h 5", "neoprotect inspect",
                "as Steve neoprotect rollback wood 1h 5", "as Steve neoprotect rollback blocks 1y 5", "block 1 64 0");

        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
        // counts the message: once for 10x and once for 0s.
        assertEquals(2, output.split("\\[Steve] Invalid recent time\\.", -1).length - 1);
        ServerScript.assertHas(output, "Only players can use recent here.", "Only players can use inspect mode.",
                "[Steve] Invalid rollback scope.", "[Steve] Invalid rollback time.", "1, 64, 0: minecraft:air");
    }
}
