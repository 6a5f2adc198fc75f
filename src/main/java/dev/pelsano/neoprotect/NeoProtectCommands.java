/*
 * Registers the /neoprotect Brigadier command tree and turns its arguments into calls on one
 * shared NeoProtectService, replying to the command source with styled text. The inspect, flush,
 * reload and stats subcommands call the service directly. The lookup, recent and rollback
 * subcommands go through private execute methods that validate input, take defaults from
 * NeoProtectConfig and choose between a player-facing view and a plain count. The recent and
 * rollback time windows share one duration parser, bounded to between one second and thirty days.
 * Replies are either single-line plain feedback or multi-line panels built by createPanel, then
 * appendPanelLine, then finishPanel.
 */
package dev.pelsano.neoprotect;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_12099;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public final class NeoProtectCommands
{
    /**
     * Lower bound on parsed durations, so zero or negative windows such as "0m" or "-5m" are
     * rejected.
     */
    private static final int MIN_ROLLBACK_SECONDS = 1;

    /**
     * Upper bound of 2,592,000 seconds: "4w" (2,419,200) passes, while "5w" (3,024,000) is
     * rejected.
     */
    private static final int MAX_ROLLBACK_SECONDS = 30 * 24 * 60 * 60;

    /**
     * Every subcommand delegates to this single instance, so inspect toggles, queue state and
     * reloaded config are shared by all invocations.
     */
    private final NeoProtectService service;

    public NeoProtectCommands(NeoProtectService service)
    {
        this.service = service;
    }

    /**
     * The requires check sits on the root literal, so every subcommand below it inherits the same
     * permission gate.
     */
    public void register(CommandDispatcher<class_2168> dispatcher)
    {
        // lookup takes a position plus an optional radius (0–128) and limit (1–100), and reads the
        // config defaults at execution time, so a reload takes effect without re-registering.
        // recent requires time and radius, with an optional limit. rollback requires scope, time
        // and radius (0–256), with an optional player, and is centred on the source's own position
        // rather than on an argument.
        dispatcher.register(class_2170.method_9247("neoprotect")
            .requires(source -> source.method_75037().hasPermission(class_12099.field_63211))
            .then(class_2170.method_9247("inspect").executes(context -> {
                class_1297 entity = context.getSource().method_9228();

                // Inspect mode is toggled per player, so a source whose entity is not a class_3222
                // gets an error reply and a result of 0.
                if (entity instanceof class_3222 player)
                {
                    // toggleInspect returns the new state, and that state picks the "enabled" or
                    // "disabled" wording.
                    boolean enabled = this.service.toggleInspect(player);

                    context.getSource().method_9226(
                        () -> formatPlainFeedback("NeoProtect inspect " + (enabled ? "enabled" : "disabled") + "."),
                        false);
                    return 1;
                }

                context.getSource().method_9213(formatPlainFeedback("Only players can use inspect mode."));
                return 0;
            }))
            .then(class_2170.method_9247("flush").executes(context -> {
                this.service.flush();
                context.getSource().method_9226(() -> formatPlainFeedback("NeoProtect queue flushed."), false);
                return 1;
            }))
            .then(class_2170.method_9247("reload").executes(context -> {
                // A failed reload is reported as false rather than thrown. The success panel is
                // sent only after a true result, and failure gives a command result of 0.
                boolean reloaded = this.service.reloadConfig();

                if (!reloaded)
                {
                    context.getSource().method_9213(
                        formatPlainFeedback("NeoProtect config reload failed. Check the server log."));
                    return 0;
                }

                context.getSource().method_9226(
                    () -> formatSingleValueSummary("Reload", "config", "reloaded", class_124.field_1060), false);
                return 1;
            }))
            .then(class_2170.method_9247("stats").executes(context -> {
                // The service builds the whole stats message, and this subcommand only forwards it
                // as feedback.
                context.getSource().method_9226(this.service::statsMessage, false);
                return 1;
            }))
            .then(class_2170.method_9247("lookup")
                .then(class_2170.method_9244("pos", class_2262.method_9698())
                    .executes(context -> executeLookup(
                        context.getSource().method_9225(),
                        class_2262.method_48299(context, "pos"),
                        NeoProtectConfig.LOOKUP_DEFAULT_RADIUS.get(),
                        NeoProtectConfig.LOOKUP_DEFAULT_LIMIT.get(),
                        context.getSource()))
                    .then(class_2170.method_9244("radius", IntegerArgumentType.integer(0, 128))
                        .executes(context -> executeLookup(
                            context.getSource().method_9225(),
                            class_2262.method_48299(context, "pos"),
                            IntegerArgumentType.getInteger(context, "radius"),
                            NeoProtectConfig.LOOKUP_DEFAULT_LIMIT.get(),
                            context.getSource()))
                        .then(class_2170.method_9244("limit", IntegerArgumentType.integer(1, 100))
                            .executes(context -> executeLookup(
                                context.getSource().method_9225(),
                                class_2262.method_48299(context, "pos"),
                                IntegerArgumentType.getInteger(context, "radius"),
                                IntegerArgumentType.getInteger(context, "limit"),
                                context.getSource()))))))
            .then(class_2170.method_9247("recent")
                .then(class_2170.method_9244("time", StringArgumentType.word())
                    .then(class_2170.method_9244("radius", IntegerArgumentType.integer(0, 128))
                        .executes(context -> executeRecent(
                            context.getSource(),
                            StringArgumentType.getString(context, "time"),
                            IntegerArgumentType.getInteger(context, "radius"),
                            NeoProtectConfig.LOOKUP_DEFAULT_LIMIT.get()))
                        .then(class_2170.method_9244("limit", IntegerArgumentType.integer(1, 100))
                            .executes(context -> executeRecent(
                                context.getSource(),
                                StringArgumentType.getString(context, "time"),
                                IntegerArgumentType.getInteger(context, "radius"),
                                IntegerArgumentType.getInteger(context, "limit")))))))
            .then(class_2170.method_9247("rollback")
                .then(class_2170.method_9244("scope", StringArgumentType.word())
                    .then(class_2170.method_9244("time", StringArgumentType.word())
                    .then(class_2170.method_9244("radius", IntegerArgumentType.integer(0, 256))
                        .executes(context -> executeRollback(
                            context.getSource().method_9225(),
                            class_2338.method_49638(context.getSource().method_9222()),
                            IntegerArgumentType.getInteger(context, "radius"),
                            StringArgumentType.getString(context, "time"),
                            StringArgumentType.getString(context, "scope"),
                            null,
                            context.getSource()))
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                            .executes(context -> executeRollback(
                                context.getSource().method_9225(),
                                class_2338.method_49638(context.getSource().method_9222()),
                                IntegerArgumentType.getInteger(context, "radius"),
                                StringArgumentType.getString(context, "time"),
                                StringArgumentType.getString(context, "scope"),
                                StringArgumentType.getString(context, "player"),
                                context.getSource()))))))));
    }

    /**
     * A player source gets the service's own lookup display. Any other source only gets the number
     * of records that lookup returned. The result is 1 even when nothing is found.
     */
    private int executeLookup(
        class_3218 level,
        class_2338 pos,
        int radius,
        int limit,
        class_2168 source)
    {
        if (source.method_9228() instanceof class_3222 player)
        {
            this.service.showLookup(player, level, pos, radius, limit);
        }
        else
        {
            // The count is held in an effectively final local so the feedback lambda can capture
            // it.
            int count = this.service.lookup(level, pos, radius, limit).size();
            source.method_9226(() -> formatPlainFeedback("NeoProtect returned " + count + " record(s)."), false);
        }

        return 1;
    }

    /**
     * Only player sources are served, and the search is centred on player.method_24515() instead
     * of a given position. The time text goes through the rollback parser, so "2h" becomes 7200
     * seconds with the same 1-second to 30-day bounds. The raw text is passed on unchanged
     * alongside the seconds.
     */
    private int executeRecent(class_2168 source, String timeInput, int radius, int limit)
    {
        if (source.method_9228() instanceof class_3222 player)
        {
            int seconds;

            try
            {
                // NumberFormatException from amounts such as "abch" extends
                // IllegalArgumentException, so it also lands in this catch.
                seconds = parseRollbackDurationSeconds(timeInput);
            }
            catch (IllegalArgumentException exception)
            {
                source.method_9213(formatPlainFeedback("Invalid recent time. Use values like 30s, 15m, 2h, 3d, or 1w."));
                return 0;
            }

            this.service.showRecent(player, source.method_9225(), player.method_24515(), radius, seconds, limit, timeInput);
            return 1;
        }

        source.method_9213(formatPlainFeedback("Only players can use recent here."));
        return 0;
    }

    /**
     * The scope is validated before the time, so when both are bad only the scope error is shown,
     * and neither failure reaches the service. actorName is null when the player argument was
     * omitted.
     */
    private int executeRollback(
        class_3218 level,
        class_2338 center,
        int radius,
        String timeInput,
        String scopeName,
        String actorName,
        class_2168 source)
    {
        RollbackSelector selector;

        try
        {
            selector = RollbackSelector.parse(scopeName);
        }
        catch (IllegalArgumentException exception)
        {
            source.method_9213(formatPlainFeedback("Invalid rollback scope. Use blocks, containers, both, +blocks, -blocks, +containers, -containers, +both, or -both."));
            return 0;
        }

        int seconds;

        try
        {
            seconds = parseRollbackDurationSeconds(timeInput);
        }
        catch (IllegalArgumentException exception)
        {
            source.method_9213(formatPlainFeedback("Invalid rollback time. Use values like 30s, 15m, 2h, 3d, or 1w."));
            return 0;
        }

        RollbackResult result = this.service.rollback(level, center, radius, seconds, actorName, selector);
        // The summary echoes the raw scope and time text. Unlike every other reply here, it passes
        // true as the second argument.
        source.method_9226(() -> formatRollbackSummary(scopeName, timeInput, radius, actorName, result), true);
        // The command result is the rollback's operation total, so a rollback that changes nothing
        // returns 0.
        return result.totalOperations();
    }

    /**
     * Lines appear in a fixed order: scope, window, radius, an optional actor, then the counts.
     * The skipped count changes colour only when it is above zero.
     */
    private static class_2561 formatRollbackSummary(String scopeName, String timeInput, int radius, String actorName, RollbackResult result)
    {
        class_5250 message = createPanel("Rollback");
        appendPanelLine(message, "scope", scopeName, class_124.field_1068);
        appendPanelLine(message, "window", timeInput, class_124.field_1068);
        appendPanelLine(message, "radius", Integer.toString(radius), class_124.field_1068);

        // The actor line is left out when no player argument was given (null) or when it is blank.
        if (actorName != null && !actorName.isBlank())
        {
            appendPanelLine(message, "actor", actorName, class_124.field_1065);
        }

        appendPanelLine(message, "blocks", Integer.toString(result.blockChanges()), class_124.field_1060);
        appendPanelLine(message, "containers", Integer.toString(result.containerTransactions()), class_124.field_1075);
        appendPanelLine(message, "items", Integer.toString(result.itemUnits()), class_124.field_1068);
        appendPanelLine(message, "skipped", Integer.toString(result.skippedEntries()),
            result.skippedEntries() > 0 ? class_124.field_1061 : class_124.field_1060);
        return finishPanel(message);
    }

    /**
     * Example: "15m" is trimmed, the suffix 'm' gives a multiplier of 60, the amount part is "15",
     * and 15 × 60 = 900 seconds. A bare number such as "90" is read as seconds. Suffixes are
     * case-insensitive, so "2H" equals "2h".
     */
    private static int parseRollbackDurationSeconds(String input)
    {
        if (input == null)
        {
            throw new IllegalArgumentException("Missing rollback duration");
        }

        String trimmed = input.trim();

        if (trimmed.isEmpty())
        {
            throw new IllegalArgumentException("Missing rollback duration");
        }

        long multiplier = 1L;
        String amountPart = trimmed;
        // Only the last character is taken as the unit, so "1h30m" leaves the amount part "1h30",
        // which then fails parseLong.
        char suffix = trimmed.charAt(trimmed.length() - 1);

        if (!Character.isDigit(suffix))
        {
            amountPart = trimmed.substring(0, trimmed.length() - 1);
            multiplier = switch (Character.toLowerCase(suffix))
            {
                case 's' -> 1L;
                case 'm' -> 60L;
                case 'h' -> 60L * 60L;
                case 'd' -> 24L * 60L * 60L;
                case 'w' -> 7L * 24L * 60L * 60L;
                default -> throw new IllegalArgumentException("Unsupported rollback duration suffix");
            };
        }

        // A lone suffix such as "m" leaves nothing to parse, so it is rejected here before
        // parseLong runs.
        if (amountPart.isEmpty())
        {
            throw new IllegalArgumentException("Missing rollback duration amount");
        }

        // parseLong accepts a leading sign, so "-5m" parses to -300 and is then caught by the
        // range check below.
        long amount = Long.parseLong(amountPart);
        long totalSeconds = amount * multiplier;

        if (totalSeconds < MIN_ROLLBACK_SECONDS || totalSeconds > MAX_ROLLBACK_SECONDS)
        {
            throw new IllegalArgumentException("Rollback duration out of range");
        }

        // The range check above guarantees the total fits in an int.
        return (int) totalSeconds;
    }

    /**
     * Produces the header rule and a "title: summary" line. Callers append lines to the result and
     * must close it with finishPanel.
     */
    private static class_5250 createPanel(String title)
    {
        return class_2561.method_43470("----- NeoProtect -----").method_27692(class_124.field_1075)
            .method_10852(class_2561.method_43470("\n"))
            .method_10852(class_2561.method_43470(title + ": ").method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470("summary").method_27692(class_124.field_1068));
    }

    /**
     * Each entry starts with a newline, so the panel grows downward as "- label | value", with the
     * value colour chosen by the caller.
     */
    private static void appendPanelLine(class_5250 panel, String label, String value, class_124 valueColor)
    {
        panel.method_10852(class_2561.method_43470("\n- ").method_27692(class_124.field_1075))
            .method_10852(class_2561.method_43470(label).method_27692(class_124.field_1078))
            .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470(value).method_27692(valueColor));
    }

    private static class_2561 finishPanel(class_5250 panel)
    {
        return panel.method_10852(class_2561.method_43470("\n----------------------").method_27692(class_124.field_1075));
    }

    /**
     * The smallest panel form, used by reload: one header, one line, one closing rule.
     */
    private static class_2561 formatSingleValueSummary(String title, String label, String value, class_124 valueColor)
    {
        class_5250 message = createPanel(title);
        appendPanelLine(message, label, value, valueColor);
        return finishPanel(message);
    }

    /**
     * Every single-line reply, whether success or error, uses this same style.
     */
    private static class_2561 formatPlainFeedback(String message)
    {
        return class_2561.method_43470(message).method_27692(class_124.field_1078);
    }
}
