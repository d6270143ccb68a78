package com.belrezo.hxhmod.party;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Drives {@link PartyManager}: ticking, client sync, reset on stop, and no friendly fire. */
public final class PartyEvents {

    private PartyEvents() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        PartyManager.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PartyManager.syncTo(player);
        }
    }

    /** Members see the player go offline; the next tick resyncs them again. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PartyManager.syncAll(player.level().getServer());
        }
    }

    /** Parties live only in memory and do not outlast the server. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PartyManager.clear();
    }

    /**
     * Cancels hits between two members of one party. It runs first, so a blocked hit costs no
     * dodge stamina. Self-inflicted damage is left alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim
                && event.getSource().getEntity() instanceof ServerPlayer attacker
                && attacker != victim && PartyManager.sameParty(attacker, victim)) {
            event.setCanceled(true);
        }
    }
}
