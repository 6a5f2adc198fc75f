package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException: input that the command tree refuses. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
