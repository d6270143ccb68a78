// Stand-in for the host's API (Minecraft/NeoForge): DamageTypeTags (members: damage type ids).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

/**
 * Members are fixed in code here, so checks against these tags see only the ids listed; in the
 * game, tag contents come from data packs and can be changed by them.
 */
public class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor", "on_fire", "in_wall", "cramming", "drown",
            "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "ender_pearl", "freeze", "stalagmite",
            "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border");
    public static final TagKey<DamageType> BYPASSES_SHIELD = create("bypasses_shield", "on_fire", "in_wall", "cramming", "drown",
            "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "ender_pearl", "freeze", "stalagmite",
            "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border", "falling_anvil",
            "falling_stalactite", "lightning_bolt", "in_fire", "lava", "hot_floor", "campfire");
    public static final TagKey<DamageType> IS_FIRE = create("is_fire", "in_fire", "campfire", "on_fire", "lava", "hot_floor",
            "unattributed_fireball", "fireball");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion", "fireworks", "explosion", "player_explosion",
            "bad_respawn_point");
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile", "arrow", "trident", "mob_projectile",
            "unattributed_fireball", "fireball", "wither_skull", "thrown", "wind_charge", "spit");
    public static final TagKey<DamageType> IS_LIGHTNING = create("is_lightning", "lightning_bolt");
    public static final TagKey<DamageType> WITCH_RESISTANT_TO = create("witch_resistant_to", "magic", "indirect_magic",
            "sonic_boom", "thorns");

    private static TagKey<DamageType> create(String name, Object... members) {
        return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name)).add(members);
    }
}
