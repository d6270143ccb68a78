/*
 * Wraps another density function and passes each of its values, together with the block's x and z,
 * through WhaleIsland.apply for the stored channel. compute does this for one point, while
 * fillArray lets the argument fill the whole array first and then rewrites each entry in place
 * using the context for that index. The codec stores the channel as its lower-case enum name and
 * reads it back by upper-casing, so any letter case is accepted and unknown names make valueOf
 * throw.
 */
package com.belrezo.hxhmod.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/** Density function applying one {@link WhaleIsland} channel to the value
 *  of its argument. */
public record WhaleIslandDensity(DensityFunction argument, WhaleIsland.Channel channel)
        implements DensityFunction {

    private static final Codec<WhaleIsland.Channel> CHANNEL_CODEC = Codec.STRING.xmap(
        s -> WhaleIsland.Channel.valueOf(s.toUpperCase(Locale.ROOT)),
        c -> c.name().toLowerCase(Locale.ROOT));

    public static final MapCodec<WhaleIslandDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
        .group(
            DensityFunction.CODEC.fieldOf("argument").forGetter(WhaleIslandDensity::argument),
            CHANNEL_CODEC.fieldOf("channel").forGetter(WhaleIslandDensity::channel))
        .apply(i, WhaleIslandDensity::new));

    public static final KeyDispatchDataCodec<WhaleIslandDensity> CODEC = KeyDispatchDataCodec.of(MAP_CODEC);

    @Override
    public double compute(FunctionContext context) {
        return WhaleIsland.apply(channel, context.blockX(), context.blockZ(), argument.compute(context));
    }

    @Override
    public void fillArray(double[] output, ContextProvider contextProvider) {
        argument.fillArray(output, contextProvider);
        for (int i = 0; i < output.length; i++) {
            FunctionContext c = contextProvider.forIndex(i);
            output[i] = WhaleIsland.apply(channel, c.blockX(), c.blockZ(), output[i]);
        }
    }

    @Override
    public DensityFunction mapChildren(Visitor visitor) {
        // Keeps the channel and replaces only the argument with the visited copy.
        return new WhaleIslandDensity(visitor.apply(argument), channel);
    }

    @Override
    public double minValue() {
        // The declared bounds are the argument's range widened to include -1 and 1.
        return Math.min(argument.minValue(), -1.0);
    }

    @Override
    public double maxValue() {
        return Math.max(argument.maxValue(), 1.0);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
