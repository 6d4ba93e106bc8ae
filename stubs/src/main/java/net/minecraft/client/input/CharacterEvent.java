// Stand-in for Minecraft's CharacterEvent: one typed character (a code point) and the modifier bits held.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    /** Vanilla's chat rule: no section sign, no control characters. */
    public boolean isAllowedChatCharacter() {
        return codepoint != 167 && codepoint >= ' ' && codepoint != 127;
    }
}
