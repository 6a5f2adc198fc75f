package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** Stand-in for Brigadier's LiteralArgumentBuilder: a fixed word of a command. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * A mismatch leaves the cursor after the word, whereas Brigadier's literal node restores it.
     */
    @Override
    public boolean parse(StringReader reader, CommandContext<S> context) {
        return reader.readUnquotedString().equals(this.literal);
    }
}
