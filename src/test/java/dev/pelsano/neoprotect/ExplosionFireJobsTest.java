/*
 * Checks that explosion and fire damage is logged, credited to a player and rolled back, using
 * scripted server sessions on a temporary world. The shared setup places stone at 10 64 0, a chest
 * of 7 diamonds at 11 64 0 and stone at 13 64 0. It then sets off Steve's power-2 TNT at 10 65 0
 * and ticks, and each test's lines run after that.
 */
package dev.pelsano.neoprotect;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExplosionFireJobsTest {

    @TempDir
    Path world;

    // Steve's TNT takes a stone and a chest of 7 diamonds; a stone two blocks too far is left standing.
    private String explodeBesideSteve(String... lines) throws Exception {
        String[] setup = {"join Steve 10 64 0", "join Alex", "op Steve", "setblock 10 64 0 stone", "setblock 11 64 0 chest",
            "setblock 13 64 0 stone", "use Steve 11 64 0 up", "put Steve diamond 7", "close Steve", "explode 10 65 0 2 tnt Steve", "tick"};
        return ServerScript.run(world, setup, lines);
    }

    @Test
    void explosionsAreLoggedAndAttributed() throws Exception {
        // The creeper is credited to the named Alex, and the TNT at 30 with no named source is
        // credited to Alex as well. The TNT at 200 gets unknown. The first lookup uses radius 1,
        // so it reaches the chest at 11 too.
        String output = explodeBesideSteve(
                "setblock 20 64 0 stone", "explode 20 65 0 2 creeper Alex", "tick",
                "setblock 30 64 0 stone", "explode 30 65 0 2 tnt", "tick",
                "setblock 200 64 0 stone", "explode 200 65 0 2 tnt", "tick",
                "as Steve neoprotect lookup 10 64 0 1 10", "as Steve neoprotect lookup 20 64 0",
                "as Steve neoprotect lookup 30 64 0", "as Steve neoprotect lookup 200 64 0", "block 13 64 0");

        ServerScript.assertHas(output, "[Steve] - (now) | Steve | broke | minecraft:stone | explosion:minecraft:tnt",
                "[Steve] - (now) | Steve | broke | minecraft:chest | explosion:minecraft:tnt",
                "[Steve] Location: 20, 64, 0\n[Steve] - (now) | Alex | broke | minecraft:stone | explosion:minecraft:creeper",
                "[Steve] Location: 30, 64, 0\n[Steve] - (now) | Alex | broke | minecraft:stone | explosion:minecraft:tnt",
                "[Steve] Location: 200, 64, 0\n[Steve] - (now) | unknown | broke | minecraft:stone | explosion:minecraft:tnt",
                "13, 64, 0: minecraft:stone");
    }

    @Test
    void rollingBackAnExplosionRestoresTheChestWithItsItems() throws Exception {
        // The chest is air before the rollback. Undoing only breaks within radius 3 restores both
        // blocks, and the chest returns with all 7 diamonds.
        String output = explodeBesideSteve("block 11 64 0", "as Steve neoprotect rollback -blocks 1h 3", "block 10 64 0", "block 11 64 0");

        ServerScript.assertHas(output, "11, 64, 0: minecraft:air", "- blocks | 2",
                "10, 64, 0: minecraft:stone\n11, 64, 0: minecraft:chest holding [7x minecraft:diamond]");
    }

    @Test
    void fireIsLoggedAndAttributedToWhoeverLitItAndRollsBack() throws Exception {
        // Lighting the planks at 40 64 0 places fire above them, which is logged as place. The
        // fire tick then burns that plank and spreads fire to 41 65 0, and both changes are
        // credited to Steve. The rollback in both directions restores the plank and clears both
        // fires.
        String output = ServerScript.run(world, "join Steve 40 64 0", "op Steve", "setblock 40 64 0 oak_planks", "setblock 41 64 0 oak_planks",
                "give Steve flint_and_steel", "use Steve 40 64 0 up", "tick", "firetick 40 65 0", "tick",
                "as Steve neoprotect lookup 40 64 0 1 10", "block 40 64 0", "block 41 65 0",
                "as Steve neoprotect rollback blocks 1h 3", "block 40 64 0", "block 40 65 0", "block 41 65 0");

        ServerScript.assertHas(output, "[Steve] - (now) | Steve | broke | minecraft:oak_planks | fire",
                "[Steve] - (now) | Steve | placed | minecraft:fire | fire",
                "[Steve] - (now) | Steve | placed | minecraft:fire | place",
                "40, 64, 0: minecraft:air\n41, 65, 0: minecraft:fire",
                "40, 64, 0: minecraft:oak_planks\n40, 65, 0: minecraft:air\n41, 65, 0: minecraft:air");
    }
}
