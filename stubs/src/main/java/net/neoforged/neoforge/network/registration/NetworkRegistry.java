// Stand-in for the host's API (Minecraft/NeoForge): the registered payloads, and their delivery (encode, decode, handle).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final class Registration<T extends CustomPacketPayload> {
        final StreamCodec<? super ByteBuf, T> codec;
        IPayloadHandler<T> handler;

        Registration(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
            this.codec = codec;
            this.handler = handler;
        }
    }

    private static final Map<Identifier, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<Identifier, Registration<?>> TO_CLIENT = new HashMap<>();

    /** Set by the host: the player object on the client of a server player, or null when that player has no client here. */
    public static Function<ServerPlayer, Player> clientPlayer = p -> null;

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A later registration of the same id (the mod booted again in one JVM) replaces the earlier one.
        TO_SERVER.remove(type.id());
        TO_CLIENT.remove(type.id());
        (toServer ? TO_SERVER : TO_CLIENT).put(type.id(), new Registration<>(codec, handler));
    }

    /** The client side's handler for a server-to-client payload (from the client's payload registration). */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void setClientHandler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        Registration<T> reg = (Registration<T>) TO_CLIENT.get(type.id());
        if (reg == null) throw new IllegalStateException("Payload " + type.id() + " is not registered to the client");
        reg.handler = handler;
    }

    /** A payload the client of {@code sender} sends; handled on the server with {@code sender} as player(). */
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(TO_SERVER, payload, sender, "server");
    }

    /** A payload for the client of {@code target}; dropped when that player has no client here. */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Player receiver = clientPlayer.apply(target);
        if (receiver == null) {
            lookup(TO_CLIENT, payload, "client");
            return;
        }
        deliver(TO_CLIENT, payload, receiver, "client");
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Registration<T> lookup(Map<Identifier, Registration<?>> map,
            CustomPacketPayload payload, String side) {
        Registration<T> reg = (Registration<T>) map.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to the " + side);
        return reg;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<Identifier, Registration<?>> map,
            CustomPacketPayload payload, Player receiver, String side) {
        Registration<T> reg = lookup(map, payload, side);
        ByteBuf buf = Unpooled.buffer();
        T copy;
        try {
            reg.codec.encode(buf, (T) payload);
            copy = reg.codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
        } finally {
            buf.release();
        }
        if (reg.handler == null) throw new IllegalStateException("Payload " + payload.type().id() + " has no " + side + " handler");
        IPayloadContext context = () -> receiver;
        reg.handler.handle(copy, context);
    }
}
