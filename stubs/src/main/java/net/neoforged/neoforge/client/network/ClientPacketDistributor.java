// Stand-in for the host's API (Minecraft/NeoForge): ClientPacketDistributor, payloads from this client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    /** Encoded, decoded and handled on the server with this client's server player as the sender. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Minecraft.getInstance().serverPlayer();
        if (sender == null) throw new IllegalStateException("Not connected: cannot send " + payload.type().id());
        NetworkRegistry.sendToServer(sender, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToServer(sender, p);
    }
}
