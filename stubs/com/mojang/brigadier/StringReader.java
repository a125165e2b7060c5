// Stand-in for Mojang's Brigadier (host library, not the real one): reads a command's words.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) throw new CommandSyntaxException("Expected '" + c + "' at position " + cursor + ": " + string);
        cursor++;
    }

    /** Letters, digits and {@code _ - . +}. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) cursor++;
        return string.substring(start, cursor);
    }

    /** A string in double quotes, or else an unquoted one. */
    public String readString() throws CommandSyntaxException {
        // Only double quotes work here, with no backslash escapes; Brigadier's readString also
        // takes single quotes and unescapes.
        if (!canRead() || peek() != '"') return readUnquotedString();
        int end = string.indexOf('"', cursor + 1);
        if (end < 0) throw new CommandSyntaxException("Unclosed quoted string at position " + cursor + ": " + string);
        String value = string.substring(cursor + 1, end);
        cursor = end + 1;
        return value;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) cursor++;
        try {
            return Integer.parseInt(string.substring(start, cursor));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + string.substring(start, cursor) + "' at position " + start);
        }
    }
}
