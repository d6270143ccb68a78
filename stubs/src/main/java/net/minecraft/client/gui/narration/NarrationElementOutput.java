// Stand-in for the host's API (Minecraft/NeoForge): NarrationElementOutput, where a widget tells the narrator about itself (no narrator here).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
