/*
 * Bootstraps the mod when the loader constructs the @Mod class. It hands each deferred register to
 * the mod event bus so that their entries are created during registration. It adds mod-bus
 * listeners for entity attributes, spawn placements and network setup, and subscribes the gameplay
 * handler classes to the game event bus. It then registers the common config spec and logs that
 * loading finished. The behaviour itself lives in the registered classes.
 */
package com.belrezo.hxhmod;

import com.mojang.logging.LogUtils;
import com.belrezo.hxhmod.combat.CombatEvents;
import com.belrezo.hxhmod.combat.Defense;
import com.belrezo.hxhmod.command.HxhCommand;
import com.belrezo.hxhmod.energy.EnergyEvents;
import com.belrezo.hxhmod.hatsu.GonAbilities;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.hatsu.NeteroAbilities;
import com.belrezo.hxhmod.hunter.HunterEvents;
import com.belrezo.hxhmod.item.YoyoEvents;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.npc.NpcEvents;
import com.belrezo.hxhmod.party.PartyEvents;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.registry.ModItems;
import com.belrezo.hxhmod.registry.ModWorldgen;
import com.belrezo.hxhmod.story.FishingGame;
import com.belrezo.hxhmod.story.QuestEvents;
import com.belrezo.hxhmod.story.WorldBosses;
import com.belrezo.hxhmod.world.WhaleIslandSetup;
import com.belrezo.hxhmod.world.exam.ExamRegionManager;
import com.belrezo.hxhmod.world.exam.ExamTownManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/** Ponto de entrada do Hunter x Hunter Mod. */
@Mod(HxHMod.MODID)
public class HxHMod {

    public static final String MODID = "hxhmod";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Called by the mod loader, which supplies the mod event bus for registry and setup events and
     * this mod's container for config registration.
     */
    public HxHMod(IEventBus modEventBus, ModContainer modContainer) {
        // Deferred registers only queue entries; registering them on the mod bus lets them add
        // those entries when the registry events fire.
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModItems.TABS.register(modEventBus);

        ModWorldgen.DENSITY_FUNCTION_TYPES.register(modEventBus);
        ModWorldgen.FEATURES.register(modEventBus);

        ModEntities.ENTITIES.register(modEventBus);
        // Attribute creation and spawn placement events fire on the mod bus, so these listeners go
        // there rather than on NeoForge.EVENT_BUS.
        modEventBus.addListener(ModEntities::onAttributes);
        modEventBus.addListener(ModEntities::onSpawnPlacements);

        modEventBus.addListener(ModNetwork::register);
        // Registering a Class rather than an instance subscribes only its static @SubscribeEvent
        // methods to the game event bus.
        NeoForge.EVENT_BUS.register(EnergyEvents.class);
        NeoForge.EVENT_BUS.register(HunterEvents.class);
        NeoForge.EVENT_BUS.register(CombatEvents.class);
        NeoForge.EVENT_BUS.register(Defense.class);
        NeoForge.EVENT_BUS.register(QuestEvents.class);
        NeoForge.EVENT_BUS.register(WhaleIslandSetup.class);
        NeoForge.EVENT_BUS.register(ExamRegionManager.class);
        NeoForge.EVENT_BUS.register(ExamTownManager.class);
        NeoForge.EVENT_BUS.register(NpcEvents.class);
        NeoForge.EVENT_BUS.register(PartyEvents.class);
        NeoForge.EVENT_BUS.register(FishingGame.class);
        NeoForge.EVENT_BUS.register(WorldBosses.class);
        NeoForge.EVENT_BUS.register(YoyoEvents.class);
        NeoForge.EVENT_BUS.register(NenManager.class);
        NeoForge.EVENT_BUS.register(KuroroAbilities.class);
        NeoForge.EVENT_BUS.register(NeteroAbilities.class);
        NeoForge.EVENT_BUS.register(KilluaAbilities.class);
        NeoForge.EVENT_BUS.register(GonAbilities.class);
        // addListener infers the event type from the parameter of HxhCommand.register, so commands
        // are added when that game-bus event fires.
        NeoForge.EVENT_BUS.addListener(HxhCommand::register);

        // Registered as COMMON, so the same spec is loaded on both the client and the server.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        LOGGER.info("Hunter x Hunter Mod carregado.");
    }
}
