// Stand-in for the host's API (Minecraft/NeoForge): HoverEvent.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
