/*
 * Boots a host with the player Gon and checks what the client registers. That is the mod's config
 * screen, key bindings and HUD layer order, and the client handler for each server-to-client
 * payload. It then summons every registered entity type with its owner set up and draws several
 * frames through the render dispatcher. It also checks that the aura layer submits geometry over
 * the player and that the coat's armour model shows only some parts.
 */
package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.HostConsole;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.client.gui.AuraColorScreen;
import com.belrezo.hxhmod.client.gui.CharacterSelectScreen;
import com.belrezo.hxhmod.client.gui.FishingScreen;
import com.belrezo.hxhmod.client.hatsu.BookPagesScreen;
import com.belrezo.hxhmod.entity.GonEffectEntity;
import com.belrezo.hxhmod.entity.IndoorFish;
import com.belrezo.hxhmod.entity.KannonEntity;
import com.belrezo.hxhmod.entity.OrderPuppetEntity;
import com.belrezo.hxhmod.entity.SkillFxEntity;
import com.belrezo.hxhmod.entity.YoyoEntity;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The client the host starts: what it registers, and a frame of every entity drawn through its renderers. */
class ClientLoadTest {
    @TempDir
    static Path dir;
    static Host host;
    static ServerPlayer gon;

    @BeforeAll
    static void boot() {
        host = HostConsole.boot(dir, "Gon");
        gon = host.player("Gon");
    }

    @Test
    void clientLoads() {
        Minecraft mc = host.mc;
        // The mod container must supply a config screen factory. It is called here with no parent
        // screen.
        assertInstanceOf(ConfigurationScreen.class,
                host.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(host.container, null));
        // toMap throws on a duplicate name. Comparing the whole map means no extra hxhmod binding
        // may exist.
        Map<String, Integer> keys = mc.options.keyMappings.stream().filter(k -> k.getName().startsWith("key.hxhmod."))
                .collect(Collectors.toMap(KeyMapping::getName, KeyMapping::getKey));
        assertEquals(Map.of("key.hxhmod.open_license", GLFW.GLFW_KEY_H, "key.hxhmod.nen_wheel", GLFW.GLFW_KEY_X,
                "key.hxhmod.hatsu", GLFW.GLFW_KEY_V, "key.hxhmod.meditate", GLFW.GLFW_KEY_C), keys);
        // A list comparison, so both the set of layers and their draw order must match.
        assertEquals(List.of("minecraft:player_health", "minecraft:armor_level", "hxhmod:aura_bar", "minecraft:food_level",
                "hxhmod:stamina_bar", "hxhmod:quest_tracker", "hxhmod:target_health", "hxhmod:party", "hxhmod:nen",
                "hxhmod:screen_flash", "hxhmod:killua_charge"), Hud.LAYERS.stream().map(l -> l.id().toString()).toList());
        // The layer under the vanilla health id is drawn by the mod's HealthHudLayer.
        assertInstanceOf(HealthHudLayer.class, Hud.LAYERS.get(0).layer());
        // Each server-to-client payload reaches the client's handler.
        PacketDistributor.sendToPlayer(gon, new ModNetwork.OpenCharacterSelect());
        assertInstanceOf(CharacterSelectScreen.class, mc.gui.screen());
        PacketDistributor.sendToPlayer(gon, new ModNetwork.OpenBookPages());
        assertInstanceOf(BookPagesScreen.class, mc.gui.screen());
        PacketDistributor.sendToPlayer(gon, new ModNetwork.OpenAuraColor());
        assertInstanceOf(AuraColorScreen.class, mc.gui.screen());
        PacketDistributor.sendToPlayer(gon, new ModNetwork.FishingUpdate(1, "LR", 0, 60, 0));
        assertInstanceOf(FishingScreen.class, mc.gui.screen());
        var sync = new ModNetwork.PartySync("Gon", List.of(), "Killua");
        PacketDistributor.sendToPlayer(gon, sync);
        // The client keeps the last party sync as it was received, equal to the sent record.
        assertEquals(sync, PartyClient.state());
        // No assertion follows. This only requires the client handler for this payload to run
        // without throwing.
        PacketDistributor.sendToPlayer(gon, new ModNetwork.KuroroVisualSync(gon.getId(), 1, 40));
        // Closes the fishing screen so it does not stay open for the next test.
        mc.gui.setScreen(null);
    }

    @Test
    void everyEntityRendersInAFrame() {
        // Gon wears the yoyo and three armour pieces so that his renderer's item and armour layers
        // have something to draw.
        gon.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.KILLUA_YOYO.get()));
        gon.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.KURORO_COAT.get()));
        gon.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.NETERO_TROUSERS.get()));
        gon.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.NETERO_GETA.get()));
        // One of each registered mod entity type, all summoned through host.summon with the same
        // two offsets.
        for (DeferredHolder<?, ?> type : ModEntities.ENTITIES.getEntries()) host.summon(type.getId().toString(), 3, 1);
        // The next entities get an owner and settings through setup, so their renderers draw with
        // that data.
        YoyoEntity.launch(host.overworld, gon, gon.position().add(0, 1, 4));
        ((KannonEntity) host.summon("hxhmod:kannon", -2, 0)).setup(gon, 3);
        ((IndoorFish) host.summon("hxhmod:indoor_fish", -2, 2)).setup(gon, 0, 3);
        ((OrderPuppetEntity) host.summon("hxhmod:order_puppet", 2, -2)).setup(gon, 1, 20, 2, true);
        // Effect kinds 0 to 5, one entity each.
        for (int kind = 0; kind <= 5; kind++) ((GonEffectEntity) host.summon("hxhmod:gon_effect", 1, 2)).setup(gon, kind, 2, 0.8f, 0x30FF40);
        // Skill effect kinds 1 to 50, each spawned at the same point two blocks from Gon, with the
        // same settings.
        for (int kind = 1; kind <= 50; kind++) {
            SkillFxEntity.spawn(host.overworld, kind, gon.position().add(0, 1, 2), 30, 0xFF8000, 2, new Vec3(0, 0, 4), 1, gon);
        }
        Set<EntityType<?>> drawn = new HashSet<>();
        // A one-element array so the anonymous collector below can increase the count.
        int[] submitted = {0};
        // Counts each custom-geometry submission, then passes it to the default handling.
        SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override
            public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
                submitted[0]++;
                super.submitCustomGeometry(pose, type, renderer);
            }
        };
        // Six frames, with two ticks between frames after the first, so entities that change over
        // their life are drawn in several states. A type counts as drawn when the dispatcher
        // returns true for any of its entities in any frame.
        for (int frame = 0; frame < 6; frame++) {
            if (frame > 0) host.tick(2);
            for (Entity e : host.mc.level.getAllEntities()) {
                if (host.mc.getEntityRenderDispatcher().render(e, 0.5f, new PoseStack(), collector)) drawn.add(e.getType());
            }
        }
        // The failure message names the type's id, so a missing renderer is easy to find.
        for (DeferredHolder<?, ?> type : ModEntities.ENTITIES.getEntries()) assertTrue(drawn.contains(type.get()), type.getId().toString());
        assertTrue(drawn.contains(EntityType.PLAYER));
        // the aura layer draws over Gon with his Nen on (the server's upkeep turns it off at the next tick: not awakened)
        gon.setData(ModAttachments.NEN, NenData.EMPTY.withActive(List.of("ten", "ren", "ken", "shu")).withKoPrimed(true)
                .withMeditating(true).withColor(0xFF3040));
        // Resets the counter so that only the draw of Gon's client player below counts.
        submitted[0] = 0;
        host.mc.getEntityRenderDispatcher().render(host.mc.player, 0, new PoseStack(), collector);
        assertTrue(submitted[0] > 0);
        ItemStack coat = gon.getItemBySlot(EquipmentSlot.CHEST);
        // The coat's humanoid armour model must show the right arm while hiding the head and the
        // right leg.
        var coatModel = (HumanoidModel<?>) IClientItemExtensions.of(coat).getHumanoidArmorModel(coat, EquipmentClientInfo.LayerType.HUMANOID, null);
        assertTrue(coatModel.rightArm.visible && !coatModel.head.visible && !coatModel.rightLeg.visible);
    }
}
