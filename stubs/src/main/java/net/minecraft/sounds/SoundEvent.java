// Stand-in for the host's API (Minecraft/NeoForge): SoundEvent.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
