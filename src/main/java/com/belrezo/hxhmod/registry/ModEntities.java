/*
 * Registers the mod's entity types under the "hxhmod" namespace through one deferred register, and
 * each holder resolves to its EntityType only after that register has been attached and
 * registration has run. Two static handlers then read those holders: one gives ground spawn rules
 * to the two wolf types and the tortoise, and the other supplies attribute maps for the types
 * listed in it. Both handlers call get() on holders, so they rely on entity registration having
 * already completed when their events fire.
 */
package com.belrezo.hxhmod.registry;

import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.GonEffectEntity;
import com.belrezo.hxhmod.entity.HxhWolf;
import com.belrezo.hxhmod.entity.IndoorFish;
import com.belrezo.hxhmod.entity.KannonEntity;
import com.belrezo.hxhmod.entity.KilluaSkateboard;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.entity.OrderPuppetEntity;
import com.belrezo.hxhmod.entity.RockTortoise;
import com.belrezo.hxhmod.entity.SkillFxEntity;
import com.belrezo.hxhmod.entity.YoyoEntity;
import com.belrezo.hxhmod.npc.HxhNpc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {

    /**
     * The private constructor keeps the class a static holder of registry entries and handlers.
     */
    private ModEntities() {}

    /**
     * Every entry below is added to this register, which only registers anything once it is
     * attached to an event bus.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("hxhmod");

    /**
     * The sized call sets hitbox width then height in blocks, so 0.6 by 1.8 matches a player-sized
     * box; clientTrackingRange counts chunks, so clients within 10 chunks receive this entity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HxhNpc>> NPC =
            ENTITIES.registerEntityType(
                    "npc",
                    HxhNpc::new,
                    MobCategory.MISC,
                    b -> b.sized(0.6f, 1.8f)
                            .clientTrackingRange(10));

    /**
     * The MONSTER category counts these entities toward the hostile mob cap, unlike the MISC
     * entries.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Foxbear>> FOXBEAR =
            ENTITIES.registerEntityType(
                    "foxbear",
                    Foxbear::new,
                    MobCategory.MONSTER,
                    b -> b.sized(1.6f, 3.4f)
                            .clientTrackingRange(10));

    /**
     * Largest hitbox in this registry at 4.5 wide by 3 tall, with a 16-chunk tracking range so
     * clients see it from further away than the 10-chunk range most entries use.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LakeMaster>> LAKE_MASTER =
            ENTITIES.registerEntityType(
                    "lake_master",
                    LakeMaster::new,
                    MobCategory.MISC,
                    b -> b.sized(4.5f, 3.0f)
                            .clientTrackingRange(16));

    /**
     * Night and alpha wolves share the HxhWolf constructor and differ here only in hitbox size, so
     * code that must tell them apart has to compare the entity type rather than the class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HxhWolf>> NIGHT_WOLF =
            ENTITIES.registerEntityType(
                    "night_wolf",
                    HxhWolf::new,
                    MobCategory.MONSTER,
                    b -> b.sized(1.0f, 1.3f)
                            .clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<HxhWolf>> ALPHA_WOLF =
            ENTITIES.registerEntityType(
                    "alpha_wolf",
                    HxhWolf::new,
                    MobCategory.MONSTER,
                    b -> b.sized(1.15f, 1.5f)
                            .clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<RockTortoise>> ROCK_TORTOISE =
            ENTITIES.registerEntityType(
                    "rock_tortoise",
                    RockTortoise::new,
                    MobCategory.MONSTER,
                    b -> b.sized(1.6f, 1.35f)
                            .clientTrackingRange(10));

    /**
     * updateInterval(1) sends movement updates to tracking clients every tick instead of at the
     * builder's default interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KilluaSkateboard>> KILLUA_SKATEBOARD =
            ENTITIES.registerEntityType(
                    "killua_skateboard",
                    KilluaSkateboard::new,
                    MobCategory.MISC,
                    b -> b.sized(0.85f, 0.25f)
                            .clientTrackingRange(10)
                            .updateInterval(1));

    /** Yoyo; not saved with the chunk. */
    public static final DeferredHolder<EntityType<?>, EntityType<YoyoEntity>> YOYO =
            ENTITIES.registerEntityType(
                    "yoyo",
                    YoyoEntity::new,
                    MobCategory.MISC,
                    b -> b.sized(0.25f, 0.25f)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .noSave());

    /** Indoor Fishing; not saved with the chunk. */
    public static final DeferredHolder<EntityType<?>, EntityType<IndoorFish>> INDOOR_FISH =
            ENTITIES.registerEntityType(
                    "indoor_fish",
                    IndoorFish::new,
                    MobCategory.MISC,
                    b -> b.sized(0.9f, 1.2f)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .noSave());

    /** Kannon; not saved with the chunk. */
    public static final DeferredHolder<EntityType<?>, EntityType<KannonEntity>> KANNON =
            ENTITIES.registerEntityType(
                    "kannon",
                    KannonEntity::new,
                    MobCategory.MISC,
                    b -> b.sized(1.2f, 2.6f)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .noSave());

    /** Order And Pieces puppet. */
    public static final DeferredHolder<EntityType<?>, EntityType<OrderPuppetEntity>> ORDER_PUPPET =
            ENTITIES.registerEntityType(
                    "order_puppet",
                    OrderPuppetEntity::new,
                    MobCategory.MISC,
                    b -> b.sized(0.6f, 1.8f)
                            .clientTrackingRange(10)
                            .noSave());

    /** Generic skill-effect entity. */
    public static final DeferredHolder<EntityType<?>, EntityType<SkillFxEntity>> SKILL_FX =
            ENTITIES.registerEntityType(
                    "skill_fx",
                    SkillFxEntity::new,
                    MobCategory.MISC,
                    b -> b.sized(0.5f, 0.5f)
                            .clientTrackingRange(8)
                            .updateInterval(2)
                            .noSave());

    /** Gon skill effect entity. */
    public static final DeferredHolder<EntityType<?>, EntityType<GonEffectEntity>> GON_EFFECT =
            ENTITIES.registerEntityType(
                    "gon_effect",
                    GonEffectEntity::new,
                    MobCategory.MISC,
                    b -> b.sized(0.8f, 0.8f)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .noSave());

    // ── Event handlers ──────────────────────────────────────────────────────

    public static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // ON_GROUND placement requires a solid block beneath the chosen spawn position.
        SpawnPlacementType ground = SpawnPlacementTypes.ON_GROUND;
        // This heightmap takes the topmost motion-blocking block while ignoring leaves, so surface
        // spawn positions sit on the ground beneath trees rather than on the canopy.
        Heightmap.Types hm = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        // REPLACE overwrites any placement already registered for the same type instead of
        // combining its predicate with the new one.
        RegisterSpawnPlacementsEvent.Operation replace =
                RegisterSpawnPlacementsEvent.Operation.REPLACE;

        // Only these three types get spawn placements here; FOXBEAR is also a MONSTER type but
        // receives none in this handler.
        event.register(NIGHT_WOLF.get(), ground, hm, HxhWolf::checkSpawn, replace);
        event.register(ALPHA_WOLF.get(), ground, hm, HxhWolf::checkSpawn, replace);
        event.register(ROCK_TORTOISE.get(), ground, hm, RockTortoise::checkSpawn, replace);
    }

    /**
     * Only the seven types listed get attribute maps from this handler; each builder is built once
     * here and the result applies to every entity of that type.
     */
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // The wolf types share one class but take separate attribute suppliers, which is what sets
        // their stats apart beyond hitbox size.
        event.put(NIGHT_WOLF.get(),    HxhWolf.nightWolfAttributes().build());
        event.put(ALPHA_WOLF.get(),    HxhWolf.alphaWolfAttributes().build());
        event.put(ROCK_TORTOISE.get(), RockTortoise.createAttributes().build());
        event.put(NPC.get(),           HxhNpc.createAttributes().build());
        event.put(FOXBEAR.get(),       Foxbear.createAttributes().build());
        event.put(LAKE_MASTER.get(),   LakeMaster.createAttributes().build());
        // ORDER_PUPPET is registered as MISC but still needs an attribute map here, so the MISC
        // category alone does not show which types need one.
        event.put(ORDER_PUPPET.get(),  OrderPuppetEntity.createAttributes().build());
    }
}
