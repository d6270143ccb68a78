// Stand-in for the host's API (Minecraft/NeoForge): SoundManager (no audio: sounds are accepted and not played).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
