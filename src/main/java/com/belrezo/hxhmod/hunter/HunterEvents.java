package com.belrezo.hxhmod.hunter;

import com.belrezo.hxhmod.party.PartyManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Keeps the stat-driven attributes on the player and awards hunter XP for mob kills. */
public final class HunterEvents {

    private HunterEvents() {}

    /** The modifiers are transient, so every login pushes them again (and clamps over-cap levels). */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            HunterManager.applyEffects(player);
        }
    }

    /**
     * The respawned player is a new entity with fresh attributes. This event comes after the
     * copied hunter data is in place, so the bonuses are rebuilt from it.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        HunterManager.applyEffects(player);
        // After a death the new body starts at the base maximum; a return from the End keeps its
        // health.
        if (!event.isEndConquered()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /** A non-player killed by a player gives its experience reward as hunter XP, shared with the party. */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player || !(victim.level() instanceof ServerLevel level)) return;
        // The entity credited with the kill, such as an arrow's shooter.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        // Mobs set their reward in xpReward; 0 (Order puppets) grants nothing.
        int xp = victim.getExperienceReward(level, killer);
        if (xp > 0) {
            PartyManager.shareXp(killer, xp);
        }
    }
}
