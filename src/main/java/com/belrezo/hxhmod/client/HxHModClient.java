/*
 * Client-only entry point that registers HUD layers, entity renderers, key mappings and
 * server-to-client payload handlers, then handles input and ticks. The static exhausted latch
 * links the two tick handlers: the Post handler sets or clears it from the stamina pool, and the
 * next tick's Pre handler reads it to release the sprint key before movement input is applied. The
 * Post handler also drains the licence key, a left click in air with the yo-yo is forwarded to the
 * server, and logging out clears the cached party.
 */
package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.client.gui.AuraColorScreen;
import com.belrezo.hxhmod.client.gui.CharacterSelectScreen;
import com.belrezo.hxhmod.client.gui.FishingScreen;
import com.belrezo.hxhmod.client.gui.HunterLicenseScreen;
import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.client.hatsu.BookPagesScreen;
import com.belrezo.hxhmod.client.hatsu.GonEffectRenderer;
import com.belrezo.hxhmod.client.hatsu.IndoorFishRenderer;
import com.belrezo.hxhmod.client.hatsu.KannonRenderer;
import com.belrezo.hxhmod.client.hatsu.KilluaClient;
import com.belrezo.hxhmod.client.hatsu.KuroroClient;
import com.belrezo.hxhmod.client.hatsu.OrderPuppetRenderer;
import com.belrezo.hxhmod.client.hatsu.SkillFxRenderer;
import com.belrezo.hxhmod.client.nen.NenHudLayer;
import com.belrezo.hxhmod.client.npc.CreatureRenderers;
import com.belrezo.hxhmod.client.npc.NpcRenderer;
import com.belrezo.hxhmod.client.npc.SkateboardRenderer;
import com.belrezo.hxhmod.client.vfx.ScreenFx;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.energy.EnergyPool;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@Mod(value = "hxhmod", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "hxhmod", value = Dist.CLIENT)
public class HxHModClient {

    /** Stamina exhaustion: sprint is disabled client-side until the pool regenerates a bit. */
    private static boolean exhausted;

    /**
     * Registers NeoForge's generic ConfigurationScreen as this mod's config screen, so the mod
     * list can open the config values without a custom screen.
     */
    public HxHModClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Both energy bars use EnergyHudLayer and differ in side, pool getter, visibility predicate,
     * icon and two colours; the aura bar passes AuraManager::canUseNen, while the stamina bar
     * passes a predicate that accepts every player.
     */
    @SubscribeEvent
    static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Aura sits above the armor layer (left side), stamina above the hunger bar (right side).
        event.registerAbove(VanillaGuiLayers.ARMOR_LEVEL, id("aura_bar"),
                new EnergyHudLayer(EnergyHudLayer.Side.LEFT, AuraManager::get, AuraManager::canUseNen, HxhGui.HUD_ICON_AURA,
                        0xFF4FC3F7, 0xFF0288D1));
        event.registerAbove(VanillaGuiLayers.FOOD_LEVEL, id("stamina_bar"),
                new EnergyHudLayer(EnergyHudLayer.Side.RIGHT, StaminaManager::get, p -> true, HxhGui.HUD_ICON_STAMINA,
                        0xFFFFB300, 0xFFE65100));
    }

    /**
     * NeoForge calls every handler for this event, so these layers are added alongside the energy
     * bars; within this method each registerAboveAll places its layer above those registered
     * before it, so the call order is the draw order and the Killua charge HUD is drawn last.
     */
    @SubscribeEvent
    static void onRegisterQuestHud(RegisterGuiLayersEvent event) {
        event.registerAboveAll(id("quest_tracker"), new QuestHudLayer());
        event.registerAboveAll(id("target_health"), new TargetHudLayer());
        event.registerAboveAll(id("party"), new PartyHudLayer());
        event.registerAboveAll(id("nen"), new NenHudLayer());
        event.registerAboveAll(id("screen_flash"), ScreenFx::renderFlash);
        event.registerAboveAll(id("killua_charge"), KilluaClient::renderChargeHud);
        // The vanilla heart row is removed, and HealthHudLayer draws in its slot.
        event.replaceLayer(VanillaGuiLayers.PLAYER_HEALTH, new HealthHudLayer());
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.NPC.get(), NpcRenderer::new);
        event.registerEntityRenderer(ModEntities.FOXBEAR.get(), CreatureRenderers.FoxbearRenderer::new);
        event.registerEntityRenderer(ModEntities.LAKE_MASTER.get(), CreatureRenderers.LakeMasterRenderer::new);
        event.registerEntityRenderer(ModEntities.NIGHT_WOLF.get(), CreatureRenderers.WolfRenderer::night);
        event.registerEntityRenderer(ModEntities.ALPHA_WOLF.get(), CreatureRenderers.WolfRenderer::alpha);
        event.registerEntityRenderer(ModEntities.ROCK_TORTOISE.get(), CreatureRenderers.RockTortoiseRenderer::new);
    }

    /**
     * Renderer registration is spread over several handlers of the same event, and NeoForge runs
     * them all.
     */
    @SubscribeEvent
    static void onRegisterYoyo(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.YOYO.get(), YoyoRenderer::new);
        event.registerEntityRenderer(ModEntities.INDOOR_FISH.get(), IndoorFishRenderer::new);
        event.registerEntityRenderer(ModEntities.KANNON.get(), KannonRenderer::new);
        event.registerEntityRenderer(ModEntities.SKILL_FX.get(), SkillFxRenderer::new);
        event.registerEntityRenderer(ModEntities.ORDER_PUPPET.get(), OrderPuppetRenderer::new);
        event.registerEntityRenderer(ModEntities.GON_EFFECT.get(), GonEffectRenderer::new);
    }

    /** Left-click on air with the yo-yo asks the server for a swing. */
    @SubscribeEvent
    static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // Only a held Killua yo-yo sends a request; the payload is one shared instance with no
        // data, so the server decides what the swing does.
        if (event.getItemStack().is(ModItems.KILLUA_YOYO.get())) {
            ClientPacketDistributor.sendToServer(ModNetwork.YoyoSwing.INSTANCE);
        }
    }

    @SubscribeEvent
    static void onRegisterSkateboard(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.KILLUA_SKATEBOARD.get(), SkateboardRenderer::new);
    }

    @SubscribeEvent
    static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the cached roster so the party HUD and leader checks start empty in the next
        // session.
        PartyClient.reset();
    }

    @SubscribeEvent
    static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // The shared category and all four ModKeys mappings are registered here; OPEN_LICENSE is
        // then polled in onClientTick.
        event.registerCategory(ModKeys.CATEGORY);
        event.register(ModKeys.OPEN_LICENSE);
        event.register(ModKeys.NEN_WHEEL);
        event.register(ModKeys.MEDITATE);
        event.register(ModKeys.HATSU);
    }

    @SubscribeEvent
    static void onRegisterClientPayloads(RegisterClientPayloadHandlersEvent event) {
        // The first three payloads only open a screen and ignore their contents; the last three
        // pass the payload on to PartyClient, FishingScreen and KuroroClient.
        event.register(ModNetwork.OpenCharacterSelect.TYPE, (payload, ctx) ->
                Minecraft.getInstance().gui.setScreen(new CharacterSelectScreen()));
        event.register(ModNetwork.OpenBookPages.TYPE, (payload, ctx) ->
                Minecraft.getInstance().gui.setScreen(new BookPagesScreen()));
        event.register(ModNetwork.OpenAuraColor.TYPE, (payload, ctx) ->
                Minecraft.getInstance().gui.setScreen(new AuraColorScreen()));
        event.register(ModNetwork.PartySync.TYPE, (payload, ctx) ->
                PartyClient.receive(payload));
        event.register(ModNetwork.FishingUpdate.TYPE, (payload, ctx) ->
                FishingScreen.receive(payload));
        event.register(ModNetwork.KuroroVisualSync.TYPE, (payload, ctx) ->
                KuroroClient.receiveVisual(payload));
    }

    /** Runs before movement input: while exhausted, release the sprint key and stop sprinting. */
    @SubscribeEvent
    static void onClientTickPre(ClientTickEvent.Pre event) {
        // Uses the latch left by the previous tick's Post handler; releasing the sprint key before
        // movement input is read keeps a held key from restarting the sprint, and setSprinting
        // stops one already running.
        Minecraft mc = Minecraft.getInstance();
        if (exhausted && mc.player != null) {
            mc.options.keySprint.setDown(false);
            mc.player.setSprinting(false);
        }
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Drains every queued press so none carry over; once the first press opens the screen,
        // screen() is no longer null, so further presses in the same tick are discarded.
        while (ModKeys.OPEN_LICENSE.consumeClick()) {
            if (player != null && mc.gui.screen() == null) {
                mc.gui.setScreen(new HunterLicenseScreen());
            }
        }

        // With no player, or in creative or spectator mode, the latch is cleared so a leftover
        // true cannot keep blocking sprint, and the stamina check is skipped.
        if (player == null || player.isCreative() || player.isSpectator()) {
            exhausted = false;
            return;
        }

        EnergyPool stamina = StaminaManager.get(player);
        // Example: stamina falling to 0.6 sets the latch; at a fraction of 0.10 the current value
        // may already be above 1, but the latch holds, and it clears only once the fraction
        // reaches 0.25.
        if (stamina.current() < 1.0f) {
            exhausted = true;
        } else if (stamina.fraction() >= 0.25f) {
            exhausted = false; // hysteresis: regain a quarter tank before the sprint returns
        }
        // Also stops a sprint that began during this tick, after the Pre handler had run.
        if (exhausted && player.isSprinting()) {
            player.setSprinting(false);
        }
    }

    /**
     * Returns the latch as last set by onClientTick, which clears it on any tick with no player or
     * in creative or spectator mode.
     */
    public static boolean isExhausted() {
        return exhausted;
    }

    /**
     * Builds identifiers in the hxhmod namespace; for example, id("aura_bar") gives
     * hxhmod:aura_bar.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("hxhmod", path);
    }
}
