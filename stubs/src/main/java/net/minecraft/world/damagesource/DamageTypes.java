// Stand-in for the host's API (Minecraft/NeoForge): DamageTypes.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> HOLDERS = new ConcurrentHashMap<>();

    public static final ResourceKey<DamageType> GENERIC = create("generic", "generic");
    public static final ResourceKey<DamageType> FLY_INTO_WALL = create("fly_into_wall", "flyIntoWall");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt", "lightningBolt");
    public static final ResourceKey<DamageType> MAGIC = create("magic", "magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic", "indirectMagic");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack", "mob");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile", "mob");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack", "player");

    private DamageTypes() {}

    private static ResourceKey<DamageType> create(String name, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        HOLDERS.put(key, new Holder.Reference<>(key, new DamageType(msgId)));
        return key;
    }

    /** The holder of a damage type above. */
    public static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        // Only the types created above resolve here, and any other key throws; the game resolves
        // every registered damage type through the registry.
        Holder<DamageType> holder = HOLDERS.get(key);
        if (holder == null) throw new IllegalArgumentException("Unknown damage type " + key);
        return holder;
    }
}
