// Stand-in for the host's API (Minecraft/NeoForge): SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Holder<SoundEvent> sound;
    private final float pitch;

    private SimpleSoundInstance(Holder<SoundEvent> sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    /**
     * Stores only sound and pitch; the game also sets volume 0.25.
     */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }
}
