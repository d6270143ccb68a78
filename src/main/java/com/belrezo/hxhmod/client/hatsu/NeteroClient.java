/*
 * Runs the client side of this strike ability on each client tick. It passes the Hatsu key to the
 * server, moves the camera onto an owned KannonEntity of rank 2 or higher, and turns use and
 * attack input into KannonStrike packets. The attack event and the pre-tick handler both check
 * NeteroAbilities.active, so vanilla melee is cancelled during exactly the ticks in which strikes
 * are sent. Targets are found on the client with a raycast that checks blocks first and then
 * entities, and the id sent to the server is offset by one.
 */
package com.belrezo.hxhmod.client.hatsu;

import com.belrezo.hxhmod.client.ModKeys;
import com.belrezo.hxhmod.entity.KannonEntity;
import com.belrezo.hxhmod.hatsu.NeteroAbilities;
import com.belrezo.hxhmod.network.ModNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side Netero logic: resets the cannon camera when not Netero or inactive,
 * cancels vanilla melee swings while active,
 * and sends {@link ModNetwork.KannonStrike} packets each
 * tick the attack button is held (every second tick) plus alternate strikes
 * for Shift+attack and the use key.
 */
@EventBusSubscriber(modid = "hxhmod", value = Dist.CLIENT)
public final class NeteroClient {

    private NeteroClient() {}

    // While the ability is active, vanilla melee is canceled.
    @SubscribeEvent
    static void onAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Only attacks made by the local player are affected; other entities' attack events pass
        // through unchanged.
        if (event.getEntity() != mc.player) return;
        if (NeteroAbilities.active(mc.player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onTickPre(ClientTickEvent.Pre event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.player.LocalPlayer p = mc.player;
        if (p == null || mc.level == null) return;
        if (!"netero".equals(com.belrezo.hxhmod.hunter.HunterManager.get(p).character())) {
            // Without this reset, switching away from the "netero" character would leave the view
            // stuck on the cannon.
            if (mc.getCameraEntity() instanceof KannonEntity) mc.setCameraEntity(p);
            return;
        }

        boolean active = NeteroAbilities.active(p);

        while (ModKeys.HATSU.consumeClick()) {
            // Every queued press is drained. Presses made while a screen is open are discarded
            // here, so they do not fire once the screen closes.
            if (mc.gui.screen() != null) continue;
            if (active && p.isShiftKeyDown()) {
                send(mc, p, NeteroAbilities.TECH_ZERO); // Shift+V while active
            } else {
                net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.belrezo.hxhmod.network.ModNetwork.HatsuKey.INSTANCE);
            }
        }

        // find only runs while the ability is active. An inactive player gets null, which makes
        // the else branch return the camera to the player.
        KannonEntity kannon = active ? find(mc, p) : null;
        if (kannon != null && kannon.rank() >= 2) {
            if (mc.getCameraEntity() != kannon) mc.setCameraEntity(kannon);
        } else if (mc.getCameraEntity() instanceof KannonEntity) {
            mc.setCameraEntity(p);
        }

        if (!active) return;
        // Use = tech 1 (Shift: 2), Shift+attack = tech 3, attack or held attack = tech 0.
        if (mc.gui.screen() != null) return;
        boolean used = false;
        while (mc.options.keyUse.consumeClick()) used = true;
        // Use is handled before attack, so one tick can send both a use technique and an attack
        // technique.
        if (used) send(mc, p, p.isShiftKeyDown() ? NeteroAbilities.TECH_THIRD : NeteroAbilities.TECH_FIRST);
        boolean clicked = false;
        while (mc.options.keyAttack.consumeClick()) clicked = true;
        // Returning here stops a shift-click from also sending TECH_PALM below.
        if (clicked && p.isShiftKeyDown()) { send(mc, p, NeteroAbilities.TECH_99); return; }
        // A held attack repeats TECH_PALM only on even tickCount values, which is every second
        // tick. A fresh click sends it on any tick.
        if (clicked || (mc.options.keyAttack.isDown() && p.tickCount % 2 == 0)) send(mc, p, NeteroAbilities.TECH_PALM);
    }

    private static void send(net.minecraft.client.Minecraft mc,
            net.minecraft.world.entity.player.Player p, int tech) {
        int r = NeteroAbilities.rank(p);
        net.minecraft.world.phys.Vec3 eye = NeteroAbilities.eye(p, r);
        // Every technique except TECH_PALM reaches 3 blocks further. For example, a base reach of
        // 5 becomes 8.
        double reach = NeteroAbilities.reach(r) + (tech == NeteroAbilities.TECH_PALM ? 0 : 3);
        net.minecraft.world.phys.Vec3 end = eye.add(p.getViewVector(1f).scale(reach));
        net.minecraft.world.phys.BlockHitResult block = mc.level.clip(new net.minecraft.world.level.ClipContext(eye, end,
            net.minecraft.world.level.ClipContext.Block.COLLIDER,
            net.minecraft.world.level.ClipContext.Fluid.NONE, p));
        // Shortening the ray to the first solid block means entities behind walls cannot be hit.
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) end = block.getLocation();
        // The search box grows by 1 plus 0.5 per rank, so rank 2 pads it by 2.0. The
        // squared-distance limit keeps hits within the shortened ray.
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(p, eye, end,
            new net.minecraft.world.phys.AABB(eye, end).inflate(1.0 + r * 0.5),
            e -> e instanceof net.minecraft.world.entity.LivingEntity && e.isAlive()
                && !e.isSpectator() && e != p && !(e instanceof KannonEntity),
            eye.distanceToSqr(end));
        // target encoded +1 (0 = none)
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
            new com.belrezo.hxhmod.network.ModNetwork.KannonStrike(tech,
                hit != null ? hit.getEntity().getId() + 1 : 0));
    }

    /** Sends strike technique 5 without a target. */
    public static void useShingenStep() {
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
            new com.belrezo.hxhmod.network.ModNetwork.KannonStrike(5, 0));
    }

    private static @org.jspecify.annotations.Nullable KannonEntity find(net.minecraft.client.Minecraft mc,
            net.minecraft.world.entity.player.Player p) {
        // The first Kannon within 4 blocks owned by this player is returned. If there are several,
        // the rest are ignored, and if there are none the method returns null.
        for (KannonEntity k : mc.level.getEntitiesOfClass(KannonEntity.class,
                p.getBoundingBox().inflate(4), candidate -> candidate.ownerId() == p.getId())) {
            return k;
        }
        return null;
    }
}
