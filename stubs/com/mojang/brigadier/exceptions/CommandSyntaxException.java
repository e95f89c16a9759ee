// Stand-in for Brigadier's CommandSyntaxException (Brigadier is served by no registry here): the
// message is what the player is shown.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
