package com.belrezo.hxhmod.energy;

import com.belrezo.hxhmod.Config;
import com.belrezo.hxhmod.registry.ModAttachments;

import net.minecraft.world.entity.player.Player;

/**
 * SHOUNEN — the STAMINA pool (the body's endurance, attached as {@link ModAttachments#STAMINA}).
 * It is distinct from AURA ({@link AuraManager}, the Nen resource). Drained and refilled by
 * {@link EnergyEvents}.
 */
public final class StaminaManager {

    /** Below this STAMINA you are "exhausted" — deals reduced damage. */
    public static final float EXHAUSTED_BELOW = 1.0f;
    public static final float RECOVER_FRACTION = 0.25f;
    /** Exhausted attackers deal this fraction of normal damage. */
    public static final float EXHAUSTED_DAMAGE_MULT = 0.5f;

    private StaminaManager() {}

    public static EnergyPool get(Player player) {
        return player.getData(ModAttachments.STAMINA);
    }

    /**
     * Writes happen only on the server, and only when the new record differs from the stored one.
     */
    private static void set(Player player, EnergyPool d) {
        if (player.level().isClientSide()) return;
        if (!d.equals(get(player))) player.setData(ModAttachments.STAMINA, d);
    }

    /** Exhausted = STAMINA below {@link #EXHAUSTED_BELOW}. */
    public static boolean isExhausted(Player player) {
        // The check is strictly below 1.0, so 0.9 stamina counts as exhausted but 1.0 does not.
        return get(player).current() < EXHAUSTED_BELOW;
    }

    /** Ungated, cost-agnostic drain (sprint, jump, attack). Does nothing for non-positive amounts,
     *  creative or spectators; the pool floors at zero; restarts the regen cooldown. */
    public static void spend(Player player, float amount) {
        // Unlike the aura pool, this restarts STAMINA_REGEN_DELAY_TICKS rather than
        // REGEN_DELAY_TICKS.
        if (amount <= 0 || player.isCreative() || player.isSpectator()) return;
        EnergyPool d = get(player);
        set(player, d.withCurrent(d.current() - amount).withCooldown(Config.STAMINA_REGEN_DELAY_TICKS.getAsInt()));
    }

    /** Gated spend. Fails (no spend) if it can't afford. Creative always succeeds (infinite). */
    public static boolean consume(Player player, float amount) {
        // Creative returns before the balance check. For spectators, or an amount of zero or less,
        // the check can pass and return true while spend charges nothing.
        if (player.isCreative()) return true;
        if (get(player).current() < amount) return false;
        spend(player, amount);
        return true;
    }

    /** Ungated top-up that does NOT reset the regen cooldown. */
    public static void restore(Player player, float amount) {
        EnergyPool d = get(player);
        set(player, d.withCurrent(d.current() + amount));
    }

    public static void setMax(Player player, int max) {
        set(player, get(player).withMax(max));
    }

    /**
     * Clearing the cooldown lets regen resume on the next update.
     */
    public static void refill(Player player) {
        EnergyPool d = get(player);
        set(player, d.withCurrent(d.max()).withCooldown(0));
    }
}
