// Stand-in for the host's API (Minecraft/NeoForge): DamageType.
package net.minecraft.world.damagesource;

/** A kind of damage; its message id names the death message. */
public record DamageType(String msgId) {
}
