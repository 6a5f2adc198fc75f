/*
 * Holds NeoProtect's settings as typed static values that are loaded from, and written back to, a
 * properties file in the world's serverconfig folder. load resets each listed value to its
 * default, reads the file if it exists, lets each value parse its own key, and then rewrites the
 * file from the current values. A missing, blank or invalid entry falls back to its default
 * independently, with a warning for invalid ones, instead of failing the whole load. Other code
 * reads settings through get() and sees whatever the latest load produced.
 */
package dev.pelsano.neoprotect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;

public final class NeoProtectConfig
{
    public static final StringValue DATABASE_PATH = new StringValue("databasePath", "neoprotect/neoprotect");

    /**
     * Arguments are key, default, then inclusive min and max. A file value outside the range is
     * replaced by the default, not clamped, so writeBatchSize=10000 yields 512.
     */
    public static final IntValue WRITE_BATCH_SIZE = new IntValue("writeBatchSize", 512, 32, 8192);

    public static final IntValue FLUSH_INTERVAL_MILLIS = new IntValue("flushIntervalMillis", 250, 25, 5000);

    public static final IntValue QUEUE_CAPACITY = new IntValue("queueCapacity", 65536, 1024, 1_000_000);

    public static final BooleanValue TRACK_BLOCK_MODIFY = new BooleanValue("trackBlockModify", true);

    public static final BooleanValue TRACK_CONTAINERS = new BooleanValue("trackContainers", true);

    public static final BooleanValue TRACK_EXPLOSIONS = new BooleanValue("trackExplosions", true);

    public static final BooleanValue TRACK_FIRE = new BooleanValue("trackFire", true);

    public static final IntValue ATTRIBUTION_RADIUS = new IntValue("attributionRadius", 64, 1, 256);

    public static final IntValue ATTRIBUTION_WINDOW_SECONDS = new IntValue("attributionWindowSeconds", 45, 1, 600);

    public static final IntValue EXPLOSION_MAX_BLOCKS = new IntValue("explosionMaxBlocks", 8192, 256, 131072);

    /**
     * The lookup command falls back to these two values when radius or limit is omitted, and their
     * bounds match the argument ranges that command accepts.
     */
    public static final IntValue LOOKUP_DEFAULT_RADIUS = new IntValue("lookupDefaultRadius", 0, 0, 128);

    public static final IntValue LOOKUP_DEFAULT_LIMIT = new IntValue("lookupDefaultLimit", 8, 1, 100);

    public static final IntValue INSPECT_RESULTS = new IntValue("inspectResults", 6, 1, 20);

    public static final IntValue ROLLBACK_MAX_RADIUS = new IntValue("rollbackMaxRadius", 64, 1, 256);

    public static final IntValue ROLLBACK_MAX_RECORDS = new IntValue("rollbackMaxRecords", 10000, 32, 250000);

    /**
     * Only values listed here are reset, loaded and written. A new setting left out of this array
     * keeps its default and never appears in the file.
     */
    private static final Value<?>[] VALUES = new Value<?>[]{
        DATABASE_PATH,
        WRITE_BATCH_SIZE,
        FLUSH_INTERVAL_MILLIS,
        QUEUE_CAPACITY,
        TRACK_BLOCK_MODIFY,
        TRACK_CONTAINERS,
        TRACK_EXPLOSIONS,
        TRACK_FIRE,
        ATTRIBUTION_RADIUS,
        ATTRIBUTION_WINDOW_SECONDS,
        EXPLOSION_MAX_BLOCKS,
        LOOKUP_DEFAULT_RADIUS,
        LOOKUP_DEFAULT_LIMIT,
        INSPECT_RESULTS,
        ROLLBACK_MAX_RADIUS,
        ROLLBACK_MAX_RECORDS
    };

    private NeoProtectConfig()
    {
    }

    /**
     * Can be called again to reload. On an I/O failure it throws IllegalStateException, after
     * every listed value has already been reset to its default.
     */
    public static void load(Path worldRoot, Logger logger)
    {
        Path configPath = worldRoot.resolve("serverconfig").resolve("neoprotect.properties");
        Properties properties = new Properties();

        for (Value<?> value : VALUES) // Reset values from any previous load.
        {
            value.reset();
        }

        try
        {
            // The parent folders are created first so the rewrite below can succeed on a first
            // run.
            Files.createDirectories(configPath.getParent());

            if (Files.exists(configPath))
            {
                try (InputStream input = Files.newInputStream(configPath))
                {
                    properties.load(input);
                }
            }

            for (Value<?> value : VALUES) // Apply file overrides after defaults are in place.
            {
                value.load(properties, logger);
            }

            // The file is rebuilt only from VALUES. Unknown keys, such as misspelled ones, are
            // dropped, and invalid entries are written back as the defaults that replaced them.
            try (OutputStream output = Files.newOutputStream(configPath))
            {
                Properties persisted = new Properties();

                for (Value<?> value : VALUES) // Regenerate the config file so defaults and valid values stay visible.
                {
                    persisted.setProperty(value.key(), value.valueAsString());
                }

                persisted.store(output, "NeoProtect Fabric server configuration");
            }
        }
        catch (IOException exception)
        {
            throw new IllegalStateException("Failed to load NeoProtect config from " + configPath, exception);
        }
    }

    /**
     * Keeps a key, its default and the current value. Subclasses supply only parse and, if needed,
     * format.
     */
    private abstract static class Value<T>
    {
        private final String key;

        private final T defaultValue;

        private T value;

        protected Value(String key, T defaultValue)
        {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public final String key()
        {
            return this.key;
        }

        public final T get()
        {
            return this.value;
        }

        public final void reset()
        {
            this.value = this.defaultValue;
        }

        /**
         * The raw text is trimmed before parsing, so " 512 " is accepted, but the warning logs the
         * untrimmed text.
         */
        public final void load(Properties properties, Logger logger)
        {
            String raw = properties.getProperty(this.key);

            if (raw == null || raw.isBlank())
            {
                this.value = this.defaultValue;
                return;
            }

            try
            {
                this.value = this.parse(raw.trim());
            }
            catch (IllegalArgumentException exception)
            {
                // Only IllegalArgumentException is turned into a fallback, so parse must signal
                // bad input that way; any other exception escapes load.
                this.value = this.defaultValue;
                logger.warn("NeoProtect config value '{}' is invalid: {}. Using default '{}'.", this.key, raw, this.defaultValue);
            }
        }

        public final String valueAsString()
        {
            return this.format(this.value);
        }

        protected abstract T parse(String raw);

        /**
         * The output is what gets stored in the file, so parse must accept it for the value to
         * round-trip; all three subclasses do.
         */
        protected String format(T currentValue)
        {
            return String.valueOf(currentValue);
        }
    }

    public static final class StringValue extends Value<String>
    {
        /**
         * With private constructors, only the enclosing config can declare settings.
         */
        private StringValue(String key, String defaultValue)
        {
            super(key, defaultValue);
        }

        @Override
        protected String parse(String raw)
        {
            // Any non-blank text is accepted as it stands, already trimmed by load.
            return raw;
        }
    }

    public static final class BooleanValue extends Value<Boolean>
    {
        private BooleanValue(String key, boolean defaultValue)
        {
            super(key, defaultValue);
        }

        @Override
        protected Boolean parse(String raw)
        {
            // Matching is case-insensitive, so "TRUE" and "False" work, while "yes" or "1" falls
            // back to the default with a warning.
            if ("true".equalsIgnoreCase(raw))
            {
                return Boolean.TRUE;
            }

            if ("false".equalsIgnoreCase(raw))
            {
                return Boolean.FALSE;
            }

            throw new IllegalArgumentException("Expected true or false");
        }
    }

    public static final class IntValue extends Value<Integer>
    {
        private final int min;

        private final int max;

        private IntValue(String key, int defaultValue, int min, int max)
        {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Integer parse(String raw)
        {
            // NumberFormatException from text such as "abc" or "1.5" extends
            // IllegalArgumentException, so load treats it like a range failure.
            int parsed = Integer.parseInt(raw);

            if (parsed < this.min || parsed > this.max)
            {
                throw new IllegalArgumentException("Expected value in range [" + this.min + ", " + this.max + "]");
            }

            return parsed;
        }
    }
}
