// Stand-in for the host's API (Minecraft/NeoForge): SignText (four lines; immutable).
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;

    public SignText() { this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()}); }

    private SignText(Component[] messages) { this.messages = messages; }

    /**
     * Ignores filtered, where the game's sign text returns its filtered lines when it is true.
     */
    public Component getMessage(int line, boolean filtered) { return messages[line]; }

    public SignText setMessage(int line, Component message) {
        Component[] next = messages.clone();
        next[line] = message;
        return new SignText(next);
    }
}
