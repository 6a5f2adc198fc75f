/*
 * Checks chest logging and container rollback by running scripted server sessions on a temporary
 * world. Every test adds its console lines after one shared setup. In that setup Steve opens the
 * chest at 3 64 0 three times: he puts in 5 diamonds, then 3, then takes 4, closing and ticking
 * after each visit. ServerScript.run feeds the setup lines and then the test lines, and returns
 * everything printed, which the assertions search as substrings.
 */
package dev.pelsano.neoprotect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContainerJobsTest {

    @TempDir
    Path world;

    // Five diamonds put in, three more, then four taken, each through the chest opened and closed.
    private String run(String... lines) throws Exception {
        String[] setup = {"join Steve", "op Steve", "setblock 3 64 0 chest",
            "use Steve 3 64 0 up", "put Steve diamond 5", "close Steve", "tick",
            "use Steve 3 64 0 up", "put Steve diamond 3", "close Steve", "tick",
            "use Steve 3 64 0 up", "take Steve diamond 4", "close Steve", "tick"};
        return ServerScript.run(world, setup, lines);
    }

    @Test
    void itemsPutAndTakenAreLoggedOnCloseNewestFirst() throws Exception {
        // The extra open and close moves nothing, so the player lookup still lists three records
        // and the chest holds 5 + 3 - 4 = 4 diamonds.
        String output = run("use Steve 3 64 0 up", "close Steve", "as Steve neoprotect lookup 3 64 0", "neoprotect lookup 3 64 0", "block 3 64 0");

        assertTrue(output.contains("[Steve] Location: 3, 64, 0\n"
                + "[Steve] - (now) | Steve | took | 4x minecraft:diamond | minecraft:chest\n"
                + "[Steve] - (now) | Steve | added | 3x minecraft:diamond | minecraft:chest\n"
                + "[Steve] - (now) | Steve | added | 5x minecraft:diamond | minecraft:chest\n"
                + "[Steve] ----------------------"), output);
        assertTrue(output.contains("NeoProtect returned 3 record(s)."));
        assertTrue(output.contains("3, 64, 0: minecraft:chest holding [4x minecraft:diamond]"));
    }

    @Test
    void aSneakingClickWithABlockOpensNoChestSoAnotherPlayersItemsAreNotLoggedAsTheClicker() throws Exception {
        // Steve sneaks with stone in hand, so no chest opens for him. Alex's add of 2 must then be
        // listed under Alex and sit directly above Steve's take of 4.
        String output = run("join Alex", "give Steve stone", "use Steve 3 64 0 up sneak",
                "use Alex 3 64 0 up", "put Alex diamond 2", "close Alex", "close Steve", "tick", "as Steve neoprotect lookup 3 64 0");

        assertTrue(output.contains("[Steve] - (now) | Alex | added | 2x minecraft:diamond | minecraft:chest\n"
                + "[Steve] - (now) | Steve | took | 4x minecraft:diamond"), output);
    }

    @Test
    void rollbackPutsTheChestBackAsItWasAndSkipsAChestThatIsGone() throws Exception {
        // Rolling back both directions undoes all three records (5 + 3 + 4 = 12 items) and empties
        // the chest. Once the chest is removed, the take-only rollback counts its one record as
        // skipped and restores nothing.
        String output = run("as Steve neoprotect rollback containers 1h 5", "block 3 64 0",
                "setblock 3 64 0 air", "as Steve neoprotect rollback -containers 1h 5");

        assertTrue(output.contains("- containers | 3\n- items | 12\n- skipped | 0"));
        assertTrue(output.contains("3, 64, 0: minecraft:chest holding []"));
        assertTrue(output.contains("- containers | 0\n- items | 0\n- skipped | 1"));
        assertFalse(output.contains("diamond]"));
    }
}
