/*
 * Checks server start-up end to end. The first session creates the config file and the database
 * and logs a break, and a second session on the same world folder must still find that record. The
 * other test covers operator-only commands and a bad config value.
 */
package dev.pelsano.neoprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {

    @TempDir
    Path world;

    @Test
    void startWritesConfigAndDatabaseAndARestartKeepsWhatWasLogged() throws Exception {
        // Nothing after stop runs, so the final stats command prints nothing.
        String first = ServerScript.run(world, "setblock 0 64 0 stone", "join Steve", "break Steve 0 64 0",
                "neoprotect flush", "stop", "neoprotect stats");

        assertTrue(first.contains("NeoProtect database is ready."));
        assertTrue(first.contains("NeoProtect queue flushed."));
        assertFalse(first.contains("Stats: summary"), "lines after stop are not run");
        assertEquals(16, Files.readAllLines(world.resolve("serverconfig/neoprotect.properties")).stream()
                .filter(line -> line.contains("=")).count());
        assertTrue(Files.exists(world.resolve("neoprotect/neoprotect.mv.db")));

        // The restart finds the earlier break, yet every stats counter reads 0 in the new session.
        String second = ServerScript.run(world, "neoprotect lookup 0 64 0", "neoprotect stats");

        assertTrue(second.contains("NeoProtect returned 1 record(s)."));
        assertTrue(second.contains("Stats: summary\n- persisted | 0\n- pending | 0\n- dropped | 0"));
    }

    @Test
    void nonOperatorsAreRefusedAndABadConfigValueFallsBackToItsDefault() throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/neoprotect.properties"), "lookupDefaultLimit=abc\n");

        // Alex gets Unknown command until he is made an operator. The invalid value abc is
        // reported and replaced by 8 in the file, and reload then succeeds.
        String output = ServerScript.run(world, "join Alex", "as Alex neoprotect stats", "op Alex",
                "as Alex neoprotect stats", "neoprotect reload");

        assertTrue(output.contains("[Alex] Unknown command"));
        assertTrue(output.contains("[Alex] ----- NeoProtect -----\nStats: summary"));
        assertTrue(output.contains("NeoProtect config value 'lookupDefaultLimit' is invalid: abc. Using default '8'."));
        assertTrue(output.contains("Reload: summary\n- config | reloaded"));
        assertTrue(Files.readString(world.resolve("serverconfig/neoprotect.properties")).contains("lookupDefaultLimit=8"));
    }
}
