// Stand-in for the host's API (Minecraft/NeoForge): the attachment store that entities and levels extend.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public abstract class AttachmentHolder implements IAttachmentHolder {
    /** Receives each synced value (already sent through its stream codec) for the client of {@code to}. */
    @FunctionalInterface
    public interface SyncListener {
        void received(ServerPlayer to, IAttachmentHolder holder, AttachmentType<?> type, Object value);
    }

    /** Set by the host (its client side mirrors the values); by default synced values go nowhere. */
    public static SyncListener syncListener = (to, holder, type, value) -> {};

    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        Object value = attachments.get(type);
        if (value == null) {
            value = type.defaultValue.get();
            attachments.put(type, value);
        }
        return (T) value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        T previous = (T) attachments.put(type, data);
        if (type.syncCodec != null) {
            for (ServerPlayer player : syncPlayers()) sync(type, data, player);
        }
        return previous;
    }

    /** Sends every stored synced attachment that {@code player} may see (the host calls it at login and respawn). */
    public void syncAllTo(ServerPlayer player) {
        attachments.forEach((type, value) -> {
            if (type.syncCodec != null) syncUnchecked(type, value, player);
        });
    }

    /**
     * Copies the attachments of a replaced holder (a player after death or return from the End); after a
     * death only the copyOnDeath types. Values go through their codec, so mutable values are not shared.
     */
    public void copyAttachmentsFrom(AttachmentHolder from, boolean wasDeath) {
        from.attachments.forEach((type, value) -> {
            if (type.serializer != null && (!wasDeath || type.copyOnDeath)) attachments.put(type, copyUnchecked(type, value));
        });
    }

    /** All saved attachments as a map of type id to encoded value. */
    public <O> O serializeAttachments(DynamicOps<O> ops) {
        Map<String, O> out = new LinkedHashMap<>();
        attachments.forEach((type, value) -> {
            Identifier id = RegisterEvent.idOf(type);
            if (type.serializer != null && id != null) out.put(id.toString(), encodeUnchecked(type, ops, value));
        });
        return ops.createMap(out);
    }

    /** Reads what {@link #serializeAttachments} wrote; unknown ids and unreadable values are skipped. */
    public <O> void deserializeAttachments(DynamicOps<O> ops, O tree) {
        ops.getMap(tree).result().ifPresent(map -> map.forEach((key, raw) -> {
            Object type = RegisterEvent.lookup(NeoForgeRegistries.ATTACHMENT_TYPES, Identifier.parse(key));
            if (type instanceof AttachmentType<?> t && t.serializer != null) {
                t.serializer.codec().parse(ops, raw).result().ifPresent(v -> attachments.put(t, v));
            }
        }));
    }

    private List<ServerPlayer> syncPlayers() {
        Object self = this;
        Level level = self instanceof Entity e ? e.level() : self instanceof Level l ? l : null;
        if (level instanceof ServerLevel server && server.getServer() != null) {
            return List.copyOf(server.getServer().getPlayerList().getPlayers());
        }
        return List.of();
    }

    @SuppressWarnings("unchecked")
    private <T> void syncUnchecked(AttachmentType<T> type, Object value, ServerPlayer player) {
        sync(type, (T) value, player);
    }

    private <T> void sync(AttachmentType<T> type, T value, ServerPlayer player) {
        if (!type.syncPredicate.test(this, player)) return;
        ByteBuf buf = Unpooled.buffer();
        try {
            type.syncCodec.encode(buf, value);
            syncListener.received(player, this, type, type.syncCodec.decode(buf));
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T copyUnchecked(AttachmentType<T> type, Object value) {
        var codec = type.serializer.codec();
        return codec.parse(JsonOps.INSTANCE, codec.encodeStart(JsonOps.INSTANCE, (T) value).getOrThrow()).getOrThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T, O> O encodeUnchecked(AttachmentType<T> type, DynamicOps<O> ops, Object value) {
        return type.serializer.codec().encodeStart(ops, (T) value).getOrThrow();
    }
}
