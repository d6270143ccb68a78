package com.belrezo.hxhmod.client.hatsu;

import com.belrezo.hxhmod.client.ModKeys;
import com.belrezo.hxhmod.entity.GonEffectEntity;
import com.belrezo.hxhmod.hatsu.GonAbilities;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

import org.jspecify.annotations.Nullable;

/**
 * Client half of Gon's hatsu input: reads the binds and raycasts a target
 * from the crosshair; the server carries out the actions.
 */
@EventBusSubscriber(modid = "hxhmod", value = Dist.CLIENT)
public final class GonClient {
    private GonClient() {}

    /** Client mirror of the Wild Instinct timer (game time). */
    private static long wildSenseExpireTick = 0;

    /** Wild Instinct started: keep the client visual active for {@code ticks}. */
    public static void activateWildSenseClient(int ticks) {
        var mc = Minecraft.getInstance();
        // The expiry is absolute game time; with no level loaded the timer is left unchanged.
        if (mc.level != null) wildSenseExpireTick = mc.level.getGameTime() + ticks;
    }

    /** Current overlay radius for Wild Instinct: 0 when inactive; larger from rank 2. */
    public static float wildSenseRadius(Player p) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || !GonAbilities.isGon(p)) return 0;
        // The overlay turns off on the expiry tick itself.
        if (mc.level.getGameTime() >= wildSenseExpireTick) return 0;
        int r = NenManager.charRank(p, CharacterSkill.WILD_INSTINCT);
        return r >= 2 ? 28.0F : 18.0F;
    }

    /**
     * Jajanken: Round Two's combo window — true while it's ranked and a throw
     * was made within the last 60 ticks.
     */
    private static long roundTwoExpireTick = 0;

    /**
     * The window is set only by markRoundTwoWindow and is closed early by Shift + Hatsu.
     */
    public static boolean isRoundTwoWindowActive(Player p) {
        var mc = Minecraft.getInstance();
        return mc.level != null && GonAbilities.isGon(p)
                && NenManager.charRank(p, CharacterSkill.JAJANKEN_ROUND_TWO) >= 1
                && mc.level.getGameTime() < roundTwoExpireTick;
    }

    /** Jajanken: the player's own stance entity nearby, if any. */
    public static @Nullable GonEffectEntity findStance(Player p) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        // Kind 0 is the stance.
        for (var e : mc.level.getEntitiesOfClass(
                GonEffectEntity.class, p.getBoundingBox().inflate(6.0),
                x -> x.kind() == GonEffectEntity.KIND_STANCE && x.ownerId() == p.getId())) {
            // Only the first match within 6 blocks is used; ownership is checked by entity id.
            return e;
        }
        return null;
    }

    /** During a Jajanken stance the local player's normal attacks are canceled. */
    @SubscribeEvent
    static void onAttack(AttackEntityEvent event) {
        var mc = Minecraft.getInstance();
        // Only the local player's attacks are canceled; other entities' attacks pass through.
        if (event.getEntity() == mc.player && GonAbilities.inStance(mc.player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onTickPre (ClientTickEvent.Pre  event) {
        var mc = Minecraft.getInstance();
        var p = mc.player;
        // Without a world the timers, kept as absolute game time, belong to no level and are dropped.
        if (p == null || mc.level == null) {
            wildSenseExpireTick = roundTwoExpireTick = 0;
            return;
        }
        if (!GonAbilities.isGon(p)) return;
        // Returning here leaves queued clicks unconsumed.
        if (mc.gui.screen() != null) return; // not while a menu is open

        // Read once per tick, so actions sent below don't change which branch later clicks take in
        // this tick.
        boolean inStance = GonAbilities.inStance(p);

        // Hatsu key: Shift sends action 1 (and closes Round Two's window), otherwise action 0.
        while (ModKeys.HATSU.consumeClick()) {
            if (p.isShiftKeyDown()) {
                roundTwoExpireTick = 0;
                sendAction(mc, p, GonAbilities.ACTION_SHIFT_V, 9.0F);
                continue;
            }
            // A plain Hatsu press in a stance also opens Round Two's window, but only once Paper
            // is ranked.
            if (inStance && NenManager.charRank(p, CharacterSkill.JAJANKEN_PAPER) >= 1) {
                markRoundTwoWindow(mc, p);
            }
            sendAction(mc, p, GonAbilities.ACTION_V, 16.0F);
        }

        // Outside a stance, use and attack clicks are left for normal handling.
        if (!inStance) return;

        // Right-click in a stance: Scissors (action 3), once per tick however many clicks queued.
        boolean rightClicked = false;
        // All queued right-clicks are drained so none reach normal item use, yet only one action
        // is sent.
        while (mc.options.keyUse.consumeClick()) {
            rightClicked = true;
        }
        if (rightClicked) {
            markRoundTwoWindow(mc, p);
            // Rank is clamped to at least 1. Range is 5.2 at rank 1 and 7 from rank 2.
            int r = Math.max(1, NenManager.charRank(p, CharacterSkill.JAJANKEN_SCISSORS));
            sendAction(mc, p, GonAbilities.ACTION_SCISSORS, r >= 2 ? 7.0F : 5.2F);
            // A right-click tick skips the left-click check; queued left-clicks wait for the next
            // tick.
            return;
        }

        // Left-click in a stance: Shift throws Paper (action 4), otherwise Rock (action 2).
        boolean leftClicked = false;
        while (mc.options.keyAttack.consumeClick()) {
            leftClicked = true;
        }
        if (leftClicked) {
            markRoundTwoWindow(mc, p);
            // Shift without a Paper rank falls through to Rock.
            if (p.isShiftKeyDown() && NenManager.charRank(p, CharacterSkill.JAJANKEN_PAPER) >= 1) {
                sendAction(mc, p, GonAbilities.ACTION_PAPER, 16.0F);
            } else {
                int r = Math.max(1, NenManager.charRank(p, CharacterSkill.JAJANKEN_ROCK));
                // Range grows 0.8 per rank: 5.3 at rank 1, 6.9 at rank 3.
                sendAction(mc, p, GonAbilities.ACTION_ROCK, 4.5F + 0.8F * r);
            }
        }
    }

    /** Opens Round Two's 60-tick window if it's ranked. */
    private static void markRoundTwoWindow(Minecraft mc, Player p) {
        if (mc.level != null && NenManager.charRank(p, CharacterSkill.JAJANKEN_ROUND_TWO) >= 1) {
            // Each call restarts the window at 60 ticks from now rather than adding to it.
            roundTwoExpireTick = mc.level.getGameTime() + 60;
        }
    }

    /** Shift sends the flagstone action (6), otherwise Wild Instinct (5). */
    public static void useWildOrFlagstone(Player p, boolean shift) {
        Minecraft mc = Minecraft.getInstance();
        if (shift) {
            sendAction(mc, p, GonAbilities.ACTION_FLAGSTONE, 14.0F);
        } else {
            sendAction(mc, p, GonAbilities.ACTION_WILD_DASH, 10.0F);
        }
    }

    private static void sendAction(Minecraft mc, Player p, int action, float range) {
        int targetId = raycastTarget(mc, p, range);
        // +1 so 0 can mean "no target" on the packet.
        ClientPacketDistributor.sendToServer(new ModNetwork.GonAction(action, targetId >= 0 ? targetId + 1 : 0));
    }

    /** An entity the player is aiming at (block-clipped), or -1. */
    private static int raycastTarget(Minecraft mc, Player p, float range) {
        if (mc.level == null) return -1;
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getViewVector(1.0F).scale(range));
        // The ray stops at the first solid block, so entities behind walls can't be targeted.
        var blockHit = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }
        // The search box is the clipped segment grown by 1.25 blocks; the distance limit is its
        // squared length.
        var hit = ProjectileUtil.getEntityHitResult(p, eye, end, new AABB(eye, end).inflate(1.25),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && e != p,
                eye.distanceToSqr(end));
        return hit != null ? hit.getEntity().getId() : -1;
    }
}
