package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Stand-in for Brigadier's ArgumentBuilder; in the stand-in it is also the built node of the command tree. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        this.arguments.add(argument);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return this.arguments;
    }

    public Predicate<S> getRequirement() {
        return this.requirement;
    }

    public Command<S> getCommand() {
        return this.command;
    }

    protected abstract T getThis();

    /** Reads this node's part of the input: false when it is not this node's, an exception when it is but is wrong. */
    public abstract boolean parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;
}
