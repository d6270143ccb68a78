package com.belrezo.hxhmod.client.hatsu;

import com.belrezo.hxhmod.entity.SkillFxEntity;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.network.ModNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Client side of Killua's electric abilities: turns key presses into KilluaAction packets
 * (with a crosshair target where needed) and draws the charge gauge.
 */
@EventBusSubscriber(modid = "hxhmod", value = Dist.CLIENT)
public final class KilluaClient {

    private KilluaClient() {}

    private static boolean hasFx(net.minecraft.world.entity.player.Player player, int kind) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return false;
        // Only fx entities within 4 blocks of the player's box count; one farther away reads as
        // absent.
        return !mc.level.getEntitiesOfClass(com.belrezo.hxhmod.entity.SkillFxEntity.class,
                player.getBoundingBox().inflate(4),
                e -> e.kind() == kind && e.ownerId() == player.getId()).isEmpty();
    }

    @SubscribeEvent
    static void onTickPre(net.neoforged.neoforge.client.event.ClientTickEvent.Pre event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.player.LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !KilluaAbilities.isKillua(player)) return;
        // While a screen is open, no clicks are consumed here.
        if (mc.gui.screen() != null) return;        // keys belong to menus

        // Drains every queued press; each press sends its own action.
        while (com.belrezo.hxhmod.client.ModKeys.HATSU.consumeClick()) {
            if (player.isShiftKeyDown()
                    && KilluaAbilities.rank(player, CharacterSkill.GODSPEED) >= 1) {
                send(mc, player, KilluaAbilities.ACTION_GODSPEED, 0);
            } else {
                send(mc, player, KilluaAbilities.ACTION_V, 0);
            }
        }
        // sneak + attack while the fx of kind 40 is up: bolt at the crosshair within bolt range
        if (player.isShiftKeyDown()
                && KilluaAbilities.rank(player, CharacterSkill.NARUKAMI) >= 1
                && hasFx(player, SkillFxEntity.KL_PALM_AURA)) {
            // Drains all attack clicks queued this tick. Several clicks still send a single bolt.
            boolean held = false;
            while (mc.options.keyAttack.consumeClick()) held = true;
            // Bolt range plus 2 blocks.
            if (held) send(mc, player, KilluaAbilities.ACTION_NARUKAMI,
                    2f + KilluaAbilities.boltRange(KilluaAbilities.rank(player, CharacterSkill.NARUKAMI)));
        }
        if (KilluaAbilities.rank(player, CharacterSkill.GODSPEED) >= 1
                && hasFx(player, SkillFxEntity.KL_GODSPEED)
                // yo-yo and battery keep their own use action
                && !player.getMainHandItem().is(com.belrezo.hxhmod.registry.ModItems.KILLUA_YOYO.get())
                && !player.getMainHandItem().is(com.belrezo.hxhmod.registry.ModItems.KILLUA_BATTERY.get())) {
            // Drains all use clicks; several still send a single action 5.
            boolean kicked = false;
            while (mc.options.keyUse.consumeClick()) kicked = true;
            if (kicked) send(mc, player, KilluaAbilities.ACTION_DASH, 0);
        }
    }

    /** Sends the assassin-arts action; with shift it targets the crosshair entity within 4.5 blocks. */
    public static void useAssassinArts(net.minecraft.world.entity.player.Player player, boolean shift) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (shift) send(mc, player, KilluaAbilities.ACTION_CLAW, 4.5f);
        else send(mc, player, KilluaAbilities.ACTION_ECHO, 0);
    }

    /** sends the action with the crosshair entity id (+1), or 0 when there is no target. */
    private static void send(net.minecraft.client.Minecraft mc, net.minecraft.world.entity.player.Player player,
                              int action, float range) {
        // A range of 0 skips the raycast; the action is sent with no target.
        int id = range > 0 ? raycast(mc, player, range) : -1;
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                new ModNetwork.KilluaAction(action, id >= 0 ? id + 1 : 0));
    }

    private static int raycast(net.minecraft.client.Minecraft mc, net.minecraft.world.entity.player.Player player,
                                float range) {
        if (mc.level == null) return -1;
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(player.getViewVector(1f).scale(range));
        // STOP AT WALLS: clip blocks first, THEN look for entities only up to the hit
        net.minecraft.world.phys.BlockHitResult block = mc.level.clip(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // A block hit shortens the segment, so entities behind the wall are not found.
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) end = block.getLocation();
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(
                player, eye, end, new net.minecraft.world.phys.AABB(eye, end).inflate(1.25),
                e -> e instanceof net.minecraft.world.entity.LivingEntity && e.isAlive()
                        && !e.isSpectator() && e != player, eye.distanceToSqr(end));
        return hit != null ? hit.getEntity().getId() : -1;
    }

    /** Vertical charge gauge right of the hotbar, with the current charge as text. */
    public static void renderChargeHud(net.minecraft.client.gui.GuiGraphicsExtractor graphics,
                                        net.minecraft.client.DeltaTracker delta) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.player.LocalPlayer player = mc.player;
        if (player == null || mc.gui.hud.isHidden() || !KilluaAbilities.canUseElectric(player)) return;
        float cur = KilluaAbilities.charge(player);
        float max = KilluaAbilities.maxCharge(player);   // the charge cap
        // 91 is half the 182-pixel hotbar, so the gauge sits 6 pixels past its right edge.
        int x = graphics.guiWidth() / 2 + 91 + 6;            // right of the hotbar
        int y = graphics.guiHeight() - 22;
        int w = 7, h = 21;
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF1A1A1A);
        graphics.fill(x, y, x + w, y + h, 0xFF2B3440);
        // max is at least 1 to avoid dividing by zero, and the ratio is capped at 1. For example,
        // 50 of 100 gives round(10.5) = 11 of 21 pixels.
        int filled = Math.round(h * Math.min(1f, cur / Math.max(1f, max)));
        boolean flash = hasFx(player, SkillFxEntity.KL_GODSPEED)
                && (player.tickCount / 3) % 2 == 0;   // top edge flashes white while the fx of kind 47 is up
        int hot = flash ? 0xFFFFFFFF : 0xFF9FD8FF;
        graphics.fill(x, y + h - filled, x + w, y + h, 0xFF2F8FE0);   // electric fill, up from the bottom
        // Only the top pixel row of the fill takes the highlight colour.
        if (filled > 0) graphics.fill(x, y + h - filled, x + w, y + h - filled + 1, hot);
        com.belrezo.hxhmod.client.gui.HxhGui.text(graphics, mc.font,
                net.minecraft.network.chat.Component.literal("⚡" + Math.round(cur)),
                x + w + 3, y + h - 8, 0xFF9FD8FF, 0.75f, true);
    }
}
