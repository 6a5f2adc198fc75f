package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's StringReader: a cursor over the command being parsed. */
public class StringReader {

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return this.cursor < this.string.length();
    }

    public char peek() {
        return this.string.charAt(this.cursor);
    }

    public void expect(char expected) throws CommandSyntaxException {
        if (!canRead() || peek() != expected) {
            throw new CommandSyntaxException("Expected '" + expected + "'");
        }
        this.cursor++;
    }

    public String readUnquotedString() {
        int start = this.cursor;
        // Character.isLetterOrDigit also accepts non-ASCII letters and digits, where Brigadier
        // accepts only ASCII ones besides _-.+.
        while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) {
            this.cursor++;
        }
        return this.string.substring(start, this.cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = this.cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) {
            this.cursor++;
        }
        String number = this.string.substring(start, this.cursor);
        if (number.isEmpty()) {
            throw new CommandSyntaxException("Expected integer");
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException exception) {
            this.cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
    }
}
