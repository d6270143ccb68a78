// Stand-in for the host's API (Minecraft/NeoForge): Attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Holder;

/**
 * Only these thirteen of the game's attributes exist here.
 */
public final class Attributes {
    private static final List<Holder<Attribute>> ALL = new ArrayList<>();

    public static final Holder<Attribute> ARMOR = register("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("entity_interaction_range", 3.0, 0.0, 64.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> JUMP_STRENGTH = register("jump_strength", 0.42, 0.0, 32.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> SCALE = register("scale", 1.0, 0.0625, 16.0);
    public static final Holder<Attribute> STEP_HEIGHT = register("step_height", 0.6, 0.0, 10.0);

    private Attributes() {}

    private static Holder<Attribute> register(String name, double def, double min, double max) {
        Attribute attribute = new Attribute("attribute.name." + name, def, min, max);
        // Holder.direct gives an unregistered holder with no key, unlike the game's attributes,
        // which are registry references.
        Holder<Attribute> holder = Holder.direct(attribute);
        ALL.add(holder);
        return holder;
    }

    /** Every attribute above, for entities whose type registered no supplier. */
    public static List<Holder<Attribute>> all() {
        return Collections.unmodifiableList(ALL);
    }
}
