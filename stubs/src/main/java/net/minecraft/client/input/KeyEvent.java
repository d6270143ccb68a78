// Stand-in for the host's API (Minecraft/NeoForge): KeyEvent, a key press or release (GLFW key code and modifier bits).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
