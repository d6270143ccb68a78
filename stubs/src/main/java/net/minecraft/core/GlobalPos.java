// Stand-in for the host's API (Minecraft/NeoForge): GlobalPos (dimension + block position).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    /**
     * Saves pos as one packed long; the game's codec writes it as an x, y, z int array.
     */
    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("dimension").forGetter(g -> g.dimension().identifier()),
            Codec.LONG.fieldOf("pos").forGetter(g -> g.pos().asLong())
    ).apply(i, GlobalPos::of));
    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, g -> g.dimension().identifier().toString(),
            ByteBufCodecs.VAR_LONG, g -> g.pos().asLong(),
            (dim, pos) -> of(Identifier.parse(dim), pos));

    private static GlobalPos of(Identifier dimension, long pos) {
        return new GlobalPos(ResourceKey.create(Registries.DIMENSION, dimension), BlockPos.of(pos));
    }

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }
}
