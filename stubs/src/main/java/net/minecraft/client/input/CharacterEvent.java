// Stand-in for Minecraft's CharacterEvent: one typed character (a code point).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    /** Vanilla's chat rule: no section sign, no control characters. */
    public boolean isAllowedChatCharacter() {
        return codepoint != 167 && codepoint >= ' ' && codepoint != 127;
    }
}
