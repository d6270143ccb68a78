// Stand-in for the host's API (Minecraft/NeoForge): a kind of data attached to entities and levels (default, saving, copying, syncing).
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import java.util.function.BiPredicate;
import java.util.function.Supplier;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

public final class AttachmentType<T> {
    final Supplier<T> defaultValue;
    final MapCodec<T> serializer;
    final boolean copyOnDeath;
    final BiPredicate<IAttachmentHolder, ServerPlayer> syncPredicate;
    final StreamCodec<? super ByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> b) {
        this.defaultValue = b.defaultValue;
        this.serializer = b.serializer;
        this.copyOnDeath = b.copyOnDeath;
        this.syncPredicate = b.syncPredicate;
        this.syncCodec = b.syncCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier);
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private MapCodec<T> serializer;
        private boolean copyOnDeath;
        private BiPredicate<IAttachmentHolder, ServerPlayer> syncPredicate;
        private StreamCodec<? super ByteBuf, T> syncCodec;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Saved with its holder under the type's id. */
        public Builder<T> serialize(MapCodec<T> codec) {
            this.serializer = codec;
            return this;
        }

        /** Kept by a player through death (it needs a serializer). */
        public Builder<T> copyOnDeath() {
            if (serializer == null) throw new IllegalStateException("copyOnDeath needs serialize first");
            this.copyOnDeath = true;
            return this;
        }

        /** Sent, on each change, to every player for whom {@code predicate} holds. */
        public Builder<T> sync(BiPredicate<IAttachmentHolder, ServerPlayer> predicate, StreamCodec<? super ByteBuf, T> codec) {
            this.syncPredicate = predicate;
            this.syncCodec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
