// Stand-in for the host's API (Minecraft/NeoForge): DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** Factory of the damage sources the game and the mod use. */
public class DamageSources {
    private final DamageSource generic = source(DamageTypes.GENERIC, null, null);
    private final DamageSource magic = source(DamageTypes.MAGIC, null, null);
    private final DamageSource flyIntoWall = source(DamageTypes.FLY_INTO_WALL, null, null);

    /**
     * Takes no registries here; the game's constructor needs the registry access to look damage
     * types up.
     */
    public DamageSources() {
    }

    public DamageSource source(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(DamageTypes.holder(type), direct, causing);
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource flyIntoWall() {
        return flyIntoWall;
    }

    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity thrower) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, thrower);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }
}
