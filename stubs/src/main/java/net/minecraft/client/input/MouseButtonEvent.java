// Stand-in for the host's API (Minecraft/NeoForge): MouseButtonEvent, a mouse button at a GUI position (GLFW button and modifier bits).
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }
}
