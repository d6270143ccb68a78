package com.belrezo.hxhmod.energy;

import com.belrezo.hxhmod.Config;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side tick + action hooks for stamina (the body meter) and aura. Stamina refills from rest
 * (after a regen delay), drains while sprinting, jumping and attacking. Exhaustion halves direct
 * damage; a hungry body can't recover.
 *
 * Aura refills passively in {@link #tickAura} for players who can use Nen.
 */
public final class EnergyEvents {

    /**
     * Per-second config rates are multiplied by INTERVAL / 20.0 = 0.25, so a rate of 4 per second
     * adds or removes 1.0 per update.
     */
    private static final int INTERVAL = 5; // ticks between updates (0.25s)
    /** Hunger at or below which the body is too depleted to meditate/recover stamina. */
    public static final int HUNGRY_FOOD = 6;

    private EnergyEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.isSpectator()) return;
        // Cooldowns are reduced by INTERVAL on each update, which keeps them counted in game ticks
        // even though this runs every fifth tick.
        if (player.tickCount % INTERVAL != 0) return;

        tickStamina(player);
        // Stamina ticks for everyone. Aura regen and its cooldown countdown only run once Nen is
        // awakened.
        if (AuraManager.canUseNen(player)) {
            tickAura(player);
        }
    }

    /** Non-creative player with vanilla food level at or below {@link #HUNGRY_FOOD}. */
    public static boolean hungry(ServerPlayer player) {
        return !player.isCreative() && player.getFoodData().getFoodLevel() <= HUNGRY_FOOD;
    }

    private static void tickStamina(ServerPlayer player) {
        // A hungry body can't recover stamina (or meditate) — the body's too depleted.
        if (hungry(player)) {
            if (player.isSprinting()) {
                StaminaManager.spend(player, (float) (Config.SPRINT_COST_PER_SECOND.getAsDouble() * INTERVAL / 20.0));
            }
            return;
        }
        // Meditating recovers stamina three times as fast.
        if (NenManager.meditating(player)) {
            if (!StaminaManager.get(player).isFull()) {
                StaminaManager.restore(player, (float) (Config.STAMINA_REGEN_PER_SECOND.getAsDouble() * INTERVAL / 20.0
                        * HunterManager.staminaRegenMultiplier(player) * 3.0));
            }
            return;
        }
        // Creative sprinters skip this branch and fall through to normal regen.
        if (player.isSprinting() && !player.isCreative()) {
            // Sprinting drains stamina and does not refill it.
            StaminaManager.spend(player, (float) (Config.SPRINT_COST_PER_SECOND.getAsDouble() * INTERVAL / 20.0));
            return;
        } else {
            EnergyPool d = StaminaManager.get(player);
            if (d.regenCooldown() > 0) {
                // This writes directly, not through StaminaManager.set. If the result goes
                // negative, the constructor floors it at 0 (cooldown 3 becomes 0).
                player.setData(ModAttachments.STAMINA, d.withCooldown(d.regenCooldown() - INTERVAL));
                return;
            }
            if (d.isFull()) return;
            // Zetsu speeds up recovery, scaled by Zetsu mastery (1.25× to 2×).
            StaminaManager.restore(player, (float) (Config.STAMINA_REGEN_PER_SECOND.getAsDouble() * INTERVAL / 20.0
                    * HunterManager.staminaRegenMultiplier(player) * zetsu(player, 1.25f, 2.0f)));
        }
    }

    /** 1.0 unless Zetsu is active; else lerp(at0, at100) by ZETSU mastery. Shared by both pools. */
    private static float zetsu(ServerPlayer player, float at0, float at100) {
        NenData d = NenManager.get(player);
        if (!d.isActive(NenSkill.ZETSU)) return 1f;   // off → inert regen mult
        return NenSkill.lerp(d.mastery(NenSkill.ZETSU), at0, at100);
    }

    private static void tickAura(ServerPlayer player) {
        EnergyPool d = AuraManager.get(player);
        // Meditation takes priority over Zetsu, and Zetsu takes priority over the cooldown.
        boolean zetsu = NenManager.get(player).isActive(NenSkill.ZETSU);
        // Meditating recovers aura three times as fast.
        if (NenManager.meditating(player)) {
            if (!d.isFull()) {
                AuraManager.restore(player, (float) (Config.REGEN_PER_SECOND.getAsDouble() * INTERVAL / 20.0
                        * HunterManager.auraRegenMultiplier(player) * 3.0));
            }
            return;
        }
        // Zetsu keeps aura refilling even during the regen cooldown, at a mastery-scaled rate.
        if (zetsu && !d.isFull()) {
            AuraManager.restore(player, (float) (Config.REGEN_PER_SECOND.getAsDouble() * INTERVAL / 20.0
                    * HunterManager.auraRegenMultiplier(player) * zetsu(player, 0.6f, 1.0f)));
            return;
        }
        if (d.regenCooldown() > 0) {
            player.setData(ModAttachments.AURA, d.withCooldown(d.regenCooldown() - INTERVAL));
            return;
        }
        if (d.isFull()) return;
        AuraManager.restore(player, (float) (Config.REGEN_PER_SECOND.getAsDouble() * INTERVAL / 20.0
                * HunterManager.auraRegenMultiplier(player)));
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // This goes through spend, so creative players and spectators jump for free. Every
            // jump restarts the stamina cooldown.
            StaminaManager.spend(player, (float) Config.JUMP_COST.getAsDouble());
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StaminaManager.spend(player, (float) Config.ATTACK_COST.getAsDouble());
        }
    }

    /** An exhausted player (effectively no stamina) deals half damage with direct hits. */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Only hits whose direct entity is the player count. A projectile's direct entity is the
        // projectile, so ranged hits are not halved.
        if (!(event.getSource().getDirectEntity() instanceof ServerPlayer attacker)) return;
        if (StaminaManager.isExhausted(attacker)) {
            event.setAmount(event.getAmount() * StaminaManager.EXHAUSTED_DAMAGE_MULT);
        }
    }
}
