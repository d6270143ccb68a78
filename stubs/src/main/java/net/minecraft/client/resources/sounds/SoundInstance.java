// Stand-in for the host's API (Minecraft/NeoForge): SoundInstance, a sound to play (nothing is heard here).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
