// Stand-in for Mojang's Brigadier (host library, not the real one): input that is not a command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
