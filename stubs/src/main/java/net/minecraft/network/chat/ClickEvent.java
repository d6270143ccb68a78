// Stand-in for the host's API (Minecraft/NeoForge): ClickEvent.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
}
