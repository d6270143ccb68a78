package com.belrezo.hxhmod.energy;

import com.belrezo.hxhmod.Config;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.registry.ModAttachments;

import net.minecraft.world.entity.player.Player;

/**
 * NEN — the AURA pool (the resource that Nen skills spend), with the same refill
 * cooldown as stamina.
 */
public final class AuraManager {

    private AuraManager() {}

    public static EnergyPool get(Player player) {
        return player.getData(ModAttachments.AURA);
    }

    /**
     * Writes happen only on the server, and only when the new record differs from the stored one,
     * so a no-op change never touches the attachment.
     */
    private static void set(Player player, EnergyPool d) {
        if (player.level().isClientSide()) return;
        if (!d.equals(get(player))) {
            player.setData(ModAttachments.AURA, d);
        }
    }

    /** Whether the player can do anything Nen-related at all. */
    public static boolean canUseNen(Player player) {
        return HunterManager.get(player).nenAwakened();
    }

    /** Player-adjusted cost of {@code baseCost} (scaled by the player's aura cost multiplier).
     *  Does NOT require an awakened Nen user; gating is the caller's job. */
    public static float effectiveCost(Player player, float baseCost) {
        return (float) (baseCost * HunterManager.auraCostMultiplier(player));
    }

    /** Can the player afford {@code baseCost} (multiplier-aware)? False if Nen isn't unlocked. */
    public static boolean has(Player player, float baseCost) {
        if (!canUseNen(player)) return false;
        return player.isCreative() || get(player).current() >= effectiveCost(player, baseCost);
    }

    /** Spends {@code baseCost} (multiplier-aware). Fails (no charge) if Nen isn't unlocked or they can't
     *  afford. Creative is infinite; the refill cooldown restarts. */
    public static boolean consume(Player player, float baseCost) {
        if (!canUseNen(player)) return false;
        // A zero or negative cost succeeds without charging or restarting the cooldown. Nen must
        // still be awakened, because the gate above runs first.
        if (baseCost <= 0 || player.isCreative()) return true;
        float cost = effectiveCost(player, baseCost);
        EnergyPool d = get(player);
        // The check uses the scaled cost. With a multiplier of 1.5, a baseCost of 10 needs at
        // least 15 aura.
        if (d.current() < cost) return false;
        set(player, d.withCurrent(d.current() - cost).withCooldown(Config.REGEN_DELAY_TICKS.getAsInt()));
        return true;
    }

    /** Ungated, cost-agnostic drain. The pool floors at zero; stamps the refill cooldown. */
    public static void drain(Player player, float amount) {
        // This does not check canUseNen. A negative amount adds aura instead, and the EnergyPool
        // constructor clamps the result to [0, max].
        EnergyPool d = get(player);
        set(player, d.withCurrent(d.current() - amount).withCooldown(Config.REGEN_DELAY_TICKS.getAsInt()));
    }

    /** Ungated top-up that does NOT reset the refill cooldown. */
    public static void restore(Player player, float amount) {
        EnergyPool d = get(player);
        set(player, d.withCurrent(d.current() + amount));
    }

    public static void setCurrent(Player player, float value) {
        set(player, get(player).withCurrent(value));
    }

    /**
     * If the new max is lower, the constructor lowers current to fit it.
     */
    public static void setMax(Player player, int max) {
        set(player, get(player).withMax(max));
    }

    /**
     * Clearing the cooldown lets passive regen resume on the next update.
     */
    public static void refill(Player player) {
        EnergyPool d = get(player);
        set(player, d.withCurrent(d.max()).withCooldown(0));
    }
}
