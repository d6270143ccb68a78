// Stand-in for the host's API (Minecraft/NeoForge): sends payloads from the server to players' clients.
package net.neoforged.neoforge.network;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToClient(player, p);
    }

    /** To the players whose client sees the entity (here: every player in its level), and to the entity if it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Set<ServerPlayer> targets = new LinkedHashSet<>();
        if (entity instanceof ServerPlayer self) targets.add(self);
        if (entity.level() instanceof ServerLevel level) targets.addAll(level.players());
        for (ServerPlayer p : targets) sendToPlayer(p, payload, payloads);
    }
}
