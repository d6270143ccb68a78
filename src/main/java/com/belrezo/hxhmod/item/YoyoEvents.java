package com.belrezo.hxhmod.item;

import com.belrezo.hxhmod.entity.YoyoEntity;
import com.belrezo.hxhmod.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Left-click with the Killua yoyo launches it: at the attacked entity, or at
 * the block (or end of reach) being aimed at when swinging at nothing.
 */
public final class YoyoEvents {

    /**
     * Static holder for event handlers; never instantiated.
     */
    private YoyoEvents() {
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player p = event.getEntity();
        // The event fires on both sides; only the server launches, so one attack spawns one yoyo.
        if (!(p.level() instanceof ServerLevel sl)) return;
        if (!p.getMainHandItem().is(ModItems.KILLUA_YOYO.get())) return;

        // Aims at the centre of the target's bounding box rather than its feet.
        YoyoEntity.launch(sl, p, event.getTarget().getBoundingBox().getCenter());
    }

    /** Handles a swing that hit no entity: launches the yoyo towards the first
     *  block in reach along the view ray, or the end of the reach. */
    public static void swingEmpty(ServerPlayer p) {
        if (!p.getMainHandItem().is(ModItems.KILLUA_YOYO.get())) return;
        if (!(p.level() instanceof ServerLevel sl)) return;
        // ignore swings while the attack is still mostly on cooldown
        if (p.getAttackStrengthScale(0.5f) < 0.3f) return;

        double reach = p.entityInteractionRange();
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getViewVector(1f).scale(reach));
        // Fluids are ignored and only collision shapes stop the ray. On a miss, the hit location
        // is the ray's end, so the yoyo still flies the full reach.
        BlockHitResult hit = sl.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        YoyoEntity.launch(sl, p, hit.getLocation());
    }

}
