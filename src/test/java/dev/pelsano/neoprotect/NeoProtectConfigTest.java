/*
 * Checks how the config loader creates, repairs and rewrites serverconfig/neoprotect.properties in
 * a temporary world folder. Each test reads the written file back with java.util.Properties and
 * compares it with the loaded values.
 */
package dev.pelsano.neoprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class NeoProtectConfigTest {

    @TempDir
    Path world;

    private Properties saved() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(world.resolve("serverconfig/neoprotect.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void aMissingFileIsWrittenWithEveryKeyAtItsDefault() throws IOException {
        // Loading with no file creates one holding all 16 keys at their defaults, and the loaded
        // LOOKUP_DEFAULT_LIMIT reads 8 too.
        NeoProtectConfig.load(world, LoggerFactory.getLogger(NeoProtectConfigTest.class));

        Properties saved = saved();
        assertEquals(16, saved.size());
        assertEquals("neoprotect/neoprotect", saved.getProperty("databasePath"));
        assertEquals("8", saved.getProperty("lookupDefaultLimit"));
        assertEquals("true", saved.getProperty("trackFire"));
        assertEquals("10000", saved.getProperty("rollbackMaxRecords"));
        assertEquals(8, NeoProtectConfig.LOOKUP_DEFAULT_LIMIT.get());
    }

    @Test
    void invalidValuesFallBackToTheirDefaultsAndTheFileIsRewritten() throws IOException {
        Files.createDirectories(world.resolve("serverconfig"));
        // This covers four cases. The value 500 is refused for lookupDefaultLimit and falls back
        // to 8, and maybe is no boolean, so trackFire falls back to true. The value 12 is kept,
        // and FALSE is accepted regardless of case.
        Files.writeString(world.resolve("serverconfig/neoprotect.properties"),
                "lookupDefaultLimit=500\ntrackFire=maybe\ninspectResults=12\ntrackContainers=FALSE\n");

        NeoProtectConfig.load(world, LoggerFactory.getLogger(NeoProtectConfigTest.class));

        assertEquals(8, NeoProtectConfig.LOOKUP_DEFAULT_LIMIT.get());
        assertTrue(NeoProtectConfig.TRACK_FIRE.get());
        assertEquals(12, NeoProtectConfig.INSPECT_RESULTS.get());
        assertFalse(NeoProtectConfig.TRACK_CONTAINERS.get());
        // The rewritten file holds the values in effect, so FALSE is saved as lowercase false and
        // 500 is replaced by 8.
        Properties saved = saved();
        assertEquals("8", saved.getProperty("lookupDefaultLimit"));
        assertEquals("true", saved.getProperty("trackFire"));
        assertEquals("12", saved.getProperty("inspectResults"));
        assertEquals("false", saved.getProperty("trackContainers"));
    }
}
