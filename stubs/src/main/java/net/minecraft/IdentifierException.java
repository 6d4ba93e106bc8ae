// Stand-in for Minecraft's IdentifierException: thrown for text that isn't a valid namespace:path id.
package net.minecraft;

public class IdentifierException extends RuntimeException {
    public IdentifierException(String message) {
        super(message);
    }
}
