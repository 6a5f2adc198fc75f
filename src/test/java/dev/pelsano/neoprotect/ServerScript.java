/*
 * Runs a whole server session for the tests and returns its console output. For one Launcher.main
 * call, standard input and output are swapped for in-memory streams, then restored afterwards.
 */
package dev.pelsano.neoprotect;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.loader.launch.Launcher;

/**
 * Starts the server through the launcher on a world folder, with console lines as its input, and
 * returns what it printed, with each entry's age read as "(now)".
 */
final class ServerScript {

    private ServerScript() {
    }

    static String run(Path world, String[] setup, String... lines) throws Exception {
        // Setup lines run before the test's own lines.
        return run(world, Stream.concat(Stream.of(setup), Stream.of(lines)).toArray(String[]::new));
    }

    static void assertHas(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "missing: " + part + " in\n" + output);
        }
    }

    static String run(Path world, String... lines) throws Exception {
        InputStream input = System.in;
        PrintStream output = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // All lines are joined by newlines into one input, with no newline after the last line.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Launcher.main(new String[]{world.toString()});
        } finally {
            System.setIn(input);
            System.setOut(output);
        }
        // Echoes the captured text to the real output so it still appears in the test log.
        output.print(printed.toString(StandardCharsets.UTF_8));
        // Only ages counted in seconds become (now), so an entry a minute or more old would keep
        // its real age.
        return printed.toString(StandardCharsets.UTF_8).replaceAll("\\(\\d+s ago\\)", "(now)");
    }
}
